/*
 * Shows the detail screen for one home function item: a cover image, an info text and a grid of
 * buttons for calling, video calling, messaging and triggering actuators. newInstance packs the
 * item's type, id, name and flags into arguments; onCreate reads them back and builds the fixed
 * buttons. onViewCreated then fills the toolbar, takes the mobile or phone-book path by item type,
 * and loads any stored cover. Both paths resolve the SIP id that the call buttons dial and rebuild
 * mActuatorButtons, fixed buttons first, before attaching an adapter.
 */
package com.pelmeto.functions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.aviadmini.quickimagepick.PickCallback;
import com.aviadmini.quickimagepick.PickSource;
import com.aviadmini.quickimagepick.QiPick;
import com.pelmeto.R;
import com.pelmeto.descriptors.PelmetoButtonDescriptor;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.home.HomeFuncDTO;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.persist.BitmapResolvMap;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.rx.RxLoadPictureCacheFirst;
import com.pelmeto.sql.ActuatorItem;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.sql.FuncItemDetailsDescriptor;
import com.pelmeto.sql.PhoneBookItem;
import com.pelmeto.util.ActuationsUtil;
import com.pelmeto.util.BitmapUtil;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.PelmetoButtonAdapter;
import com.pelmeto.util.MiscUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.SimplePickCallback;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FunctionDetailsFragment extends Fragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_ITEM_ID = "FunctionsDetails$$HomeFuncDtoId";
    private static final String ARG_ITEM_TYPE = "FunctionsDetails$$HomeFuncDtoType";
    private static final String ARG_ITEM_NAME = "FunctionsDetails$$HomeFuncDtoName";
    private static final String ARG_ITEM_IS_TARGA = "FunctionsDetails$$ItemIsTarga";
    private static final String ARG_ITEM_IS_PORT = "FunctionsDetails$$ItemIsPort";

    // HomeFuncDTO.getObjectId()
    private int mItemId = -1;

    // HomeFuncDTO.getObjectType()
    private Class mItemType = null;

    // HomeFuncDTO.getName()
    private String mItemName = null;

    // HomeFuncDTO.isTarga()
    private boolean mIsTarga = false;

    // HomeFuncDTO.isPort()
    private boolean mIsPort = false;

    // Sip ID
    private int mSipId = -1;
    /**
     * Read in onCreate before populateFixedUiButtons, which needs its cloud domain and flags; it
     * also scopes the stored cover bitmaps and supplies the gid for actuator lookup.
     */
    private RegisterSipResult sip;

    private DatabaseHelper mDatabase = new DatabaseHelper();
    /**
     * Set only by loadCover; onDestroyView recycles it.
     */
    private Bitmap mCoverBitmap;
    private PelmetoButtonAdapter mAdapter;
    /**
     * Call, video call and, when allowed, message buttons built once in onCreate; each setup path
     * copies them to the front of mActuatorButtons.
     */
    private List<PelmetoButtonDescriptor> mFixedUiButtons = new ArrayList<>();
    /**
     * The list the adapter displays; it is cleared and refilled on every setup, fixed buttons
     * first.
     */
    private List<PelmetoButtonDescriptor> mActuatorButtons = new ArrayList<>();
    /**
     * Package-visible so the generated view binder can assign them; the toolbar views stay null
     * when the layout lacks them.
     */
    ImageView mDetailsImageView;
    TextView mInfoTextView;
    RecyclerView mRecyclerView;
    TextView mToolbarTitle;
    View mToolbarBack;
    ImageView mToolbarInfoBtn;

    void onToolbarBackClicked() {
        getActivity().onBackPressed();
    }

    void onToolbarInfoBtnClicked() {
        toggleInfo();
    }

    /**
     * From Marshmallow on, the storage read permission must be granted at runtime before the
     * picker opens; older versions open it directly.
     */
    void onChangeCoverBtnClick() {
        if (DeviceUtil.isMarshmallowOrLater()) {
            requestPermissionsM();
        } else {
            startImagePicker();
        }
    }

    public static FunctionDetailsFragment newInstance(HomeFuncDTO dto) {
        return newInstance(dto.getObjectType(), dto.getObjectId(), dto.getName(), dto.isTarga(), dto.isPort());
    }

    /**
     * The class is stored by name because a Bundle holds strings, not Class objects; onCreate
     * restores it with Class.forName.
     */
    public static FunctionDetailsFragment newInstance(Class objectType, int objectId, String name, boolean isTarga, boolean isPort) {
        FunctionDetailsFragment fragment = new FunctionDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ITEM_ID, objectId);
        bundle.putString(ARG_ITEM_TYPE, objectType.getName());
        bundle.putString(ARG_ITEM_NAME, name);
        bundle.putBoolean(ARG_ITEM_IS_TARGA, isTarga);
        bundle.putBoolean(ARG_ITEM_IS_PORT, isPort);
        fragment.setArguments(bundle);
        return fragment;
    }

    public FunctionDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must run before populateFixedUiButtons below, which reads the cloud domain and flags
        // from sip.
        sip = SipHelper.Companion.sipData_v2();

        if (getArguments() != null) {
            try {
                mItemId = getArguments().getInt(ARG_ITEM_ID);
                // An unknown class name ends the hosting activity; mItemId is already read by
                // then, while the other fields keep their defaults.
                mItemType = Class.forName(getArguments().getString(ARG_ITEM_TYPE));
                mItemName = getArguments().getString(ARG_ITEM_NAME);
                mIsTarga = getArguments().getBoolean(ARG_ITEM_IS_TARGA, false);
                mIsPort = getArguments().getBoolean(ARG_ITEM_IS_PORT, false);
            } catch (ClassNotFoundException e) {
                Log.e("Functions", FunctionDetailsFragment.class.getSimpleName() + ": Could not parse params: " + e.getMessage());
                getActivity().finish();
            }
        }

        // Runs even without arguments, so the fixed buttons are always built; the message button
        // depends on mIsTarga, which has to be read before this call.
        populateFixedUiButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_function_details, container, false);
        // Assigns the view fields through the generated binder; every use of those fields below
        // depends on this.
        ButterKnife.bind(this, view);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mInfoTextView);

        return view;
    }

    /**
     * If the permission is missing and a rationale should be shown, only a dialog appears and the
     * picker stays closed; otherwise the system request is made with code 0, answered in
     * onRequestPermissionsResult. With the permission held, the picker opens at once.
     */
    private void requestPermissionsM() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                MiscUtil.showImagePickerPermissionDialog(getContext(), null);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        } else {
            startImagePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the picker only for request code 0 with a granted first result; a denial or an
        // empty result array leaves it closed.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startImagePicker();
        }
    }

    /**
     * Offers camera or gallery, restricted to local JPEG content; the chosen image comes back
     * through onActivityResult.
     */
    private void startImagePicker() {
        QiPick.in(this)
                .allowOnlyLocalContent(true)
                .withAllowedMimeTypes("image/jpeg")
                .fromMultipleSources(ResourcesUtil.getString(R.string.image_picker_source),
                        PickSource.CAMERA,
                        PickSource.GALLERY
                );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        QiPick.handleActivityResult(this, requestCode, resultCode, data, new SimplePickCallback() {

            @Override
            public void onImagePicked(PickCallback pickCallback, Uri resultUri) {
                super.onImagePicked(pickCallback, resultUri);

                // Removes the stored cover under this item's key before the new picture is loaded
                // under that same key.
                BitmapResolvMap.deleteFromRealm(getPersistenceCoverKey(), sip);

                // Loading runs on a computation thread and the image view is updated on the main
                // thread; an error is logged and then replaced by an empty stream, so a failed
                // load ends without calling setImageBitmap.
                RxLoadPictureCacheFirst.makeObservable(resultUri.toString(), mDetailsImageView, getPersistenceCoverKey(), sip)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<Bitmap>() {
                            @Override
                            public void call(final Bitmap bitmap) {
                                mDetailsImageView.setImageBitmap(bitmap);
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.d("Functions", "Error loading picture from URI: " + throwable.getMessage());
                            }
                        })
                        .onErrorResumeNext(Observable.<Bitmap>empty())
                        .subscribe();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the bitmap decoded in loadCover lives in mCoverBitmap; a picture set through the
        // picker is not kept here.
        if (mCoverBitmap != null) {
            BitmapUtil.recycleBitmap(mCoverBitmap);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar views come from optional bindings, so they are set up only when the title
        // was found; the back button is handled only when DeviceUtil reports a non-tablet device.
        if (mToolbarTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText(mItemName);
            ViewUtil.setShowViewGone(true, mToolbarInfoBtn);
            mToolbarInfoBtn.setImageResource(R.drawable.ic_menu_info);

            if (!DeviceUtil.isTablet()) {
                ViewUtil.setShowViewGone(true, mToolbarBack);
            }
        }

        // Nickname items take the mobile path; every other type goes through setup, which acts
        // only for phone-book items.
        if (isMobileDevice()) {
            setupMobile();
        } else {
            setup();
        }

        // Runs on each view creation, so a recreated view shows the stored cover again.
        loadCover();
    }

    /**
     * Searches the stored nicknames plus the own-home nickname for the first whose extension
     * equals sipId, then loads the details for that id and writes them, labelled with the
     * nickname's name, into the info text; a null descriptor falls back to the item name. Example:
     * sipId 12 matches a nickname with ext "12".
     */
    private void setSipIdMobile(final int sipId) {
        mSipId = sipId;

        Persistence.rxGetNicknamesAsync()
            .mergeWith(Observable.just(NicknameItem.getMyHomeNicknameItem()))
            .filter(new Func1<NicknameItem, Boolean>() {
                @Override
                public Boolean call(NicknameItem nicknameItem) {
                    return nicknameItem.getExt().equals(String.valueOf(sipId));
                }
            })
            .first()
            .doOnNext(new Action1<NicknameItem>() {
                @Override
                public void call(final NicknameItem nicknameItem) {
                    mDatabase.rxGetFuncItemDetails(mSipId)
                            .doOnNext(new Action1<FuncItemDetailsDescriptor>() {
                                @Override
                                public void call(FuncItemDetailsDescriptor funcItemDetailsDescriptor) {
                                    mInfoTextView.setText(funcItemDetailsDescriptor != null
                                            ? funcItemDetailsDescriptor.describeContent(nicknameItem.getName(), mIsPort)
                                            : mItemName);
                                }
                            })
                            .subscribe();
                }
            })
            .subscribe();
    }

    /**
     * Looks up details by SIP id and item id; a null descriptor empties the info text, and
     * describeContent gets no nickname name here.
     */
    private void setSipId(int sipId) {
        mSipId = sipId;

        mDatabase.rxGetFuncItemDetailList(sipId, mItemId)
                .doOnNext(new Action1<FuncItemDetailsDescriptor>() {
                    @Override
                    public void call(FuncItemDetailsDescriptor funcItemDetailsDescriptor) {

                        mInfoTextView.setText(funcItemDetailsDescriptor == null
                                ? ""
                                : funcItemDetailsDescriptor.describeContent(null, mIsPort));
                    }
                })
                .subscribe();
    }

    private boolean isTarga() {
        return mIsTarga;
    }

    private boolean isPort() {
        return mIsPort;
    }

    /**
     * isAssignableFrom is true when mItemType is NicknameItem or one of its supertypes, for
     * example Object; a null type counts as not mobile.
     */
    private boolean isMobileDevice() {
        return (mItemType != null) && mItemType.isAssignableFrom(NicknameItem.class);
    }

    /**
     * For mobile items the item id itself serves as the SIP id, and only the fixed buttons are
     * shown, four per grid row.
     */
    private void setupMobile() {
        setSipIdMobile(mItemId);

        mActuatorButtons.clear();
        mActuatorButtons.addAll(mFixedUiButtons);

        mAdapter = new PelmetoButtonAdapter(getActivity(), mActuatorButtons);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Scans the whole phone book for the entry with the item id and uses its gid as the SIP id;
     * take(1) stops at the first match, and with no match neither the SIP id nor the buttons are
     * set.
     */
    private void setup() {
        if (mItemType == PhoneBookItem.class) {
            mDatabase.rxGetPhoneBookList()
                    .flatMap(new Func1<List<PhoneBookItem>, Observable<PhoneBookItem>>() {
                        @Override
                        public Observable<PhoneBookItem> call(List<PhoneBookItem> phoneBookItems) {
                            return Observable.from(phoneBookItems);
                        }
                    })
                    .filter(new Func1<PhoneBookItem, Boolean>() {
                        @Override
                        public Boolean call(PhoneBookItem phoneBookItem) {
                            return (phoneBookItem.getId() == mItemId);
                        }
                    })
                    .take(1)
                    .doOnNext(new Action1<PhoneBookItem>() {
                        @Override
                        public void call(PhoneBookItem phoneBookItem) {
                            setSipId(phoneBookItem.getGid());
                            populateActuators();
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * Builds one button per actuator returned for the account gid and the SIP id, appended after
     * the fixed buttons; each triggers its own actuator on click. sip.getGid() must hold a decimal
     * integer, or parseInt throws.
     */
    private void populateActuators() {
        mActuatorButtons.clear();
        mActuatorButtons.addAll(mFixedUiButtons);

        mDatabase.rxGetActuatorListForItem(Integer.parseInt(sip.getGid()), mSipId)
                .forEach(new Action1<ActuatorItem>() {
                    @Override
                    public void call(final ActuatorItem actuator) {
                        PelmetoButtonDescriptor button = new PelmetoButtonDescriptor();
                        button.setText(actuator.getName());
                        button.setIconResourceId(actuator.getButtonIconResource());
                        button.setTextColorResourceId(R.color.almost_black);
                        button.setmCloudDomain(sip.getCloudDomain());
                        button.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActuationsUtil.triggerActuation(actuator);
                            }
                        });

                        mActuatorButtons.add(button);
                    }
                });

        mAdapter = new PelmetoButtonAdapter(getActivity(), mActuatorButtons);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Both call buttons do nothing while mSipId is still -1 and differ only in the video flag;
     * their last argument is true for non-Targa items. The message button is added only for
     * non-Targa items when neither 2Fili flag is set, so the list holds two or three buttons.
     */
    private void populateFixedUiButtons() {
        PelmetoButtonDescriptor callButton = new PelmetoButtonDescriptor();
        PelmetoButtonDescriptor videoCallButton = new PelmetoButtonDescriptor();
        PelmetoButtonDescriptor messageButton = new PelmetoButtonDescriptor();

        callButton.setText(ResourcesUtil.getString(R.string.home_func_details_call));
        callButton.setmCloudDomain(sip.getCloudDomain());
        callButton.setIconResourceId(R.drawable.ic_func_btn_call);

        callButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSipId != -1) {
                    Log.d("Functions", "Sending SIP Invite to " + mSipId);

                    InCallActivity.startCallInvite(getActivity(), String.valueOf(mSipId), false, !mIsTarga);
                }
            }
        });

        videoCallButton.setText(ResourcesUtil.getString(R.string.home_func_details_videocall));
        videoCallButton.setmCloudDomain(sip.getCloudDomain());
        videoCallButton.setIconResourceId(R.drawable.ic_call_vivavoice);
        videoCallButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSipId != -1) {
                    Log.d("Functions", "Sending SIP Invite to " + mSipId);

                    InCallActivity.startCallInvite(getActivity(), String.valueOf(mSipId), true, !mIsTarga);
                }
            }
        });

        messageButton.setText(ResourcesUtil.getString(R.string.home_func_details_send_message));
        messageButton.setmCloudDomain(sip.getCloudDomain());
        messageButton.setIconResourceId(R.drawable.ic_func_btn_message);
        messageButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Functions", "Starting compose activity for id: " + mSipId);
                // Unlike the call buttons, this one sends without checking mSipId, so it passes -1
                // if no SIP id was resolved yet.
                FunctionsFragment.sendMessage(mSipId, isPort());
            }
        });

        mFixedUiButtons.add(callButton);
        mFixedUiButtons.add(videoCallButton);

        if (!isTarga() && !sip.is2Fili() && !sip.is2FiliVersione2()) {
            mFixedUiButtons.add(messageButton);
        }
    }

    /**
     * Example: a PhoneBookItem with id 7 gives "PhoneBookItem:7", the number formatted with the
     * default locale; mItemType must be non-null here.
     */
    private String getPersistenceCoverKey() {
        return String.format(Locale.getDefault(), "%s:%d", mItemType.getSimpleName(), mItemId);
    }

    /**
     * Uses a stored cover only when one exists for this key and account; otherwise the image view
     * keeps what the layout gave it.
     */
    private void loadCover() {
        BitmapResolvMap bitmapResolvMap = BitmapResolvMap.get(getPersistenceCoverKey(), sip);

        if (bitmapResolvMap != null) {
            mCoverBitmap = BitmapUtil.getBitmapFromByteArray(bitmapResolvMap.getBytes());

            mDetailsImageView.setImageBitmap(mCoverBitmap);
        }
    }

    private void toggleInfo() {
        // Any state other than VISIBLE, whether invisible or gone, counts as hidden, so the toggle
        // then shows the text.
        boolean show = !(mInfoTextView.getVisibility() == View.VISIBLE);
        ViewUtil.setShowView(show, mInfoTextView);
    }
}
