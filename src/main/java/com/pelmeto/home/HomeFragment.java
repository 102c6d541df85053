/*
 * Drives the home screen: a grid of bookmark buttons, silent, DND, voicemail and call-home
 * buttons, a cover picture, and a toolbar dropdown for choosing and editing plants. onCreateView
 * binds the views and reads the SIP data (rsr) and the plant container, then shows the stored
 * cover. onViewCreated wires every button and the toolbar on top of that state. Bookmarks from
 * BookmarkManager become button descriptors in mNonDefaultUiButtons, which a single draggable
 * adapter displays, and drag-mode changes return through onDragModeStatusChanged. Picking a new
 * cover deletes the stored one and loads the chosen image in the background. The host activity
 * must implement ManagerPlantInterface, which receives plant switches and add-plant requests.
 */
package com.pelmeto.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.aviadmini.quickimagepick.PickCallback;
import com.aviadmini.quickimagepick.PickSource;
import com.aviadmini.quickimagepick.QiPick;
import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.bookmark.BookmarkItemDescriptor;
import com.pelmeto.bookmark.BookmarkManager;
import com.pelmeto.descriptors.PelmetoButtonDescriptor;
import com.pelmeto.dialog.EditPlantNameDialog;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.persist.BitmapResolvMap;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.rx.RxLoadPictureCacheFirst;
import com.pelmeto.sql.ActuatorItem;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.ActuationsUtil;
import com.pelmeto.util.BitmapUtil;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.DividerPlantDecorator;
import com.pelmeto.util.DraggablePelmetoButtonAdapter;
import com.pelmeto.util.PelmetoButtonAdapter;
import com.pelmeto.util.FlexiUtil;
import com.pelmeto.util.MiscUtil;
import com.pelmeto.util.PlantsAdapter;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.RxUtil;
import com.pelmeto.util.SimpleItemTouchHelperCallback;
import com.pelmeto.util.SimplePickCallback;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.UtilityKt;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;
import com.pelmeto.view.CheckablePelmetoButton;
import com.pelmeto.view.PelmetoButton;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import me.grantland.widget.AutofitTextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeFragment extends Fragment implements PelmetoButtonAdapter.DragModeListener {
    /**
     * Cap on plants. The dropdown appends a blank PlantModel only while the active list is shorter
     * than this. For example, 4 active plants give 5 rows (the last one blank), while 5 active
     * plants give 5 rows and no blank entry.
     */
    public static final int MAX_PLANT_FOR_APP = 5;
    /**
     * Key under which the cover bitmap is stored. It is always looked up, deleted and written
     * together with rsr.
     */
    private static final String COVER_KEY = "Pelmeto$$Home$$CoverKey";
    /**
     * SIP registration data, read from SipHelper in onCreateView and again in onLoadBookmarks. The
     * cover, the silent flag, the bookmarks, the database init and the DND/voicemail domain all
     * depend on it, so it must be loaded before any of them.
     */
    private RegisterSipResult rsr;

    /**
     * Plant list and current selection, read from preferences. Every edit made through the
     * dropdown is written back with saveToPreference right away.
     */
    private MultiPlantContainer multiPlantContainer;

    /**
     * Button descriptors built from bookmarks. This same list instance is handed to the adapter,
     * so it is cleared and refilled in place, which is what lets the one adapter show new
     * bookmarks.
     */
    private final List<PelmetoButtonDescriptor> mNonDefaultUiButtons = new ArrayList<>();

    /**
     * The view fields below are filled by HomeFragment$$ViewBinder during ButterKnife.bind. Those
     * bound as optional (mScrollView, mDimmerable, mToolbarTitle, mToolbarBack, mToolbarInfoBtn)
     * can be null on some layouts.
     */
    CheckablePelmetoButton mBtnSilent;
    CheckablePelmetoButton mBtnDnd;
    CheckablePelmetoButton mBtnVoicemail;
    PelmetoButton mBtnCallHome;

    RecyclerView mRecyclerView;
    ScrollView mScrollView;
    View mDimmerable;

    ConstraintLayout mFakeActionBarBaseHome;

    ConstraintLayout mFakeActionBarDragMode;
    View mDragModeSaveBtn;

    ImageView mHomeBackgroundImageView;

    View mChangePicBtn;

    /////////////////////////////////////
    // Toolbar
    /////////////////////////////////////
    TextView mToolbarTitle;
    ImageView mImg_dropdown_plant;
    ImageView mImg_icon_plant_selected;
    View mToolbarBack;
    ImageView mToolbarInfoBtn;

    ConstraintLayout mContainerDropboxMultiPlant;
    RecyclerView mRecyclerPlants;
    /////////////////////////////////////

    private DraggablePelmetoButtonAdapter mAdapter;

    /**
     * Created only on phones in onViewCreated. onDestroyView unregisters it when present and
     * resets it to null.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefChangeListener;

    /**
     * Decoded cover held so onDestroyView can recycle it. While it is set, loadCover does not read
     * storage again.
     */
    private Bitmap mCover;
    private Context mContext;
    /**
     * The attached activity, cast in onAttach. It is used without null checks for plant switching
     * and for adding plants.
     */
    private ManagerPlantInterface mListener;

    /**
     * Last rename dialog opened from the dropdown, kept so onResume can dismiss it.
     */
    private EditPlantNameDialog editPlantNameDialog;

    private String TAG = "HomeFragment";

    public static HomeFragment newInstance() {
        final HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    public RegisterSipResult getReferenceRegister() {
        return rsr;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes hidden while in drag mode, drag mode is turned off. The
        // isInDragMode check matters because toggleDragMode is called to disable it, so calling it
        // outside drag mode would not do that.
        if (!isVisibleToUser && mAdapter != null) {
            if (mAdapter.isInDragMode())
                mAdapter.toggleDragMode(); // disable drag mode
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time if the host cannot receive plant callbacks, since mListener is
        // later used without null checks.
        if (context instanceof ManagerPlantInterface) {
            mContext = context;
            mListener = (ManagerPlantInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSwitchPlantListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must come first: loadCover below writes into mHomeBackgroundImageView, which is
        // set only by this call.
        ButterKnife.bind(this, view);

        UtilityKt.logdebug(TAG, "onCreateView(..)");
        // Both rsr and multiPlantContainer must be loaded here, before loadCover and before
        // onViewCreated, which use them.
        rsr = SipHelper.Companion.sipData_v2();
        multiPlantContainer = MultiPlantContainer.Companion.getFromPreference();

        // Reads the stored cover synchronously on the main thread and shows it at once.
        loadCover();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UtilityKt.logdebug(TAG, "onViewCreated(..)");
        // Initialises the database with rsr before the button handlers, which query DatabaseHelper
        // when tapped.
        DatabaseManager.init(rsr);

        setupSilentBtn();
        setupVoicemailButton();
        setupDndButton();
        setupCallHomeButton();
        // Limit the title width to the display width minus the toolbar side margins
        if (mToolbarTitle != null) {
            mToolbarTitle.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after layout, when the activity and context can be read.
                    // For example, a 1080 px wide display at density 3 gives 1080 - 2 * 300 = 480
                    // px.
                    mToolbarTitle.setMaxWidth((int) (UtilityKt.getDisplayWidth(getActivity()) - (2 * UtilityKt.convertDpToPixel(100f, getContext()))));
                }
            });
        }

        if (PreferenceUtil.isLocaleUpdated()) {
            PreferenceUtil.setLocaleUpdated(false);
        }

        setupNonDefaultUIButtons();
        // Bookmarks load only if the manager instance exists. Otherwise the grid and mAdapter stay
        // unset until a later onLoadBookmarks call.
        if (BookmarkManager.getInstance() != null) {
            onLoadBookmarks();
        }

        if (DeviceUtil.isTablet()) {
            // Set only required fonts
            AutofitTextView tipView = (AutofitTextView) view.findViewById(R.id.bookmark_tip);
            TextView coverSmallTextView = (TextView) view.findViewById(R.id.cover_small_text);

            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), tipView);
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), coverSmallTextView);
        } else {
            // on phones, show the connection type info button and keep its icon updated
            ViewUtil.setShowViewGone(true, mToolbarInfoBtn);
            FlexiUtil.loadConnectionTypeIconInUI(mToolbarInfoBtn);
            // Reloads the icon only when the changed key is the last-connection-mode preference;
            // other preference changes are ignored.
            mPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (ResourcesUtil.getString(R.string.pref_key_last_connection_mode).equals(key)) {
                        FlexiUtil.loadConnectionTypeIconInUI(mToolbarInfoBtn);
                    }
                }
            };

            PreferenceUtil.addPreferenceChangeListener(mPrefChangeListener);
        }

        // The plant dropdown is wired only when the layout has a title view. The other toolbar
        // views used below are required bindings, so they are non-null here.
        if (mToolbarTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);

            mToolbarTitle.setText(multiPlantContainer.getSelectedPlant().getNameOfPlant());
            mImg_icon_plant_selected.setImageDrawable(getAppropriatePlantIcon(getContext(), multiPlantContainer.getSelectedPlant().getIconOfPlant()));

            mImg_dropdown_plant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Arrow and plant-icon taps are forwarded to the toolbar container, so all
                    // three share the one open/close toggle below.
                    mFakeActionBarBaseHome.callOnClick();
                }
            });
            mImg_icon_plant_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFakeActionBarBaseHome.callOnClick();
                }
            });

            mFakeActionBarBaseHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early once the fragment is detached, because opening the list needs
                    // the activity for its layout manager and divider.
                    if (getActivity() == null) {
                        return;
                    }
                    // Each opening rebuilds the plant adapter from the current active plants, so
                    // changes saved earlier show up. Closing only hides the container.
                    if (mContainerDropboxMultiPlant.getVisibility() == View.GONE) {
                        showHideContainerElement(View.VISIBLE);

                        ArrayList<PlantModel> tmpList = new ArrayList<>(multiPlantContainer.getActivePlantList());
                        if (tmpList.size() < MAX_PLANT_FOR_APP) {
                            tmpList.add(new PlantModel());
                        }
                        mRecyclerPlants.setAdapter(new PlantsAdapter(tmpList, true, new PlantsAdapter.IplantsAdapter() {
                            @Override
                            public void onClickIconPlant(PlantModel plantModel) {
                                // Cycles to the next icon and saves it. If this is the selected
                                // plant, the toolbar title and icon are refreshed too.
                                plantModel.nextIcon();
                                multiPlantContainer.addOrUpdateToActivePlantList(plantModel, plantModel.isActualPlant());
                                MultiPlantContainer.Companion.saveToPreference(multiPlantContainer);
                                if (mRecyclerPlants.getAdapter() != null) {
                                    mRecyclerPlants.getAdapter().notifyDataSetChanged();
                                }
                                if (plantModel.isActualPlant()) {
                                    mToolbarTitle.setText(plantModel.getNameOfPlant());
                                    mImg_icon_plant_selected.setImageDrawable(getAppropriatePlantIcon(getContext(), plantModel.getIconOfPlant()));
                                }
                            }

                            @Override
                            public void onClickAddPlant() {
                                mListener.startAddingPlant();
                            }

                            @Override
                            public void onEditPlant(final PlantModel plantModel) {
                                editPlantNameDialog = EditPlantNameDialog.Companion.newInstance(plantModel, new EditPlantNameDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(PlantModel mPlantModel) {
                                        // A confirmed edit is saved, the dropdown closes, and the
                                        // toolbar is refreshed only if the edited plant is the
                                        // selected one.
                                        multiPlantContainer.addOrUpdateToActivePlantList(mPlantModel, mPlantModel.isActualPlant());
                                        MultiPlantContainer.Companion.saveToPreference(multiPlantContainer);
                                        showHideContainerElement(View.GONE);
                                        if (mPlantModel.isActualPlant()) {
                                            mToolbarTitle.setText(mPlantModel.getNameOfPlant());
                                            mImg_icon_plant_selected.setImageDrawable(getAppropriatePlantIcon(getContext(), mPlantModel.getIconOfPlant()));
                                        }
                                    }
                                });
                                editPlantNameDialog.show(getChildFragmentManager(), EditPlantNameDialog.TAG);
                            }

                            @Override
                            public void onClickPlant(final PlantModel plantModel) {
                                // Marks the tapped plant as selected and saves it before telling
                                // the host, so what is persisted matches the plant passed to
                                // onSwitchPlant.
                                multiPlantContainer.addOrUpdateToActivePlantList(plantModel, true);
                                MultiPlantContainer.Companion.saveToPreference(multiPlantContainer);

                                mListener.onSwitchPlant(multiPlantContainer.getSelectedPlant());
                            }
                        }));
                        mRecyclerPlants.setLayoutManager(new LinearLayoutManager(getActivity()));
                        mRecyclerPlants.setHasFixedSize(false);
                        mRecyclerPlants.addItemDecoration(new DividerPlantDecorator(ContextCompat.getDrawable(getActivity(), R.drawable.item_separator)));
                        // Tapping the container outside the list closes the dropdown.
                        mContainerDropboxMultiPlant.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showHideContainerElement(View.GONE);
                            }
                        });
                    } else {
                        showHideContainerElement(View.GONE);
                    }
                }
            });
        }

        invalidateHomeTabs();
    }

    /**
     * View.VISIBLE opens the dropdown; any other value hides it. The arrow animates over 200 ms to
     * -180 degrees when open and back to 0 when closed. On tablets the plant list takes the given
     * visibility value, and the toolbar background switches between its open and closed drawables.
     */
    private void showHideContainerElement(int visible) {
        if (visible == View.VISIBLE) {
            mContainerDropboxMultiPlant.setVisibility(View.VISIBLE);
            mImg_dropdown_plant.animate().setDuration(200).rotation(-180);
        } else {
            mContainerDropboxMultiPlant.setVisibility(View.GONE);
            mImg_dropdown_plant.animate().setDuration(200).rotation(-0);
        }

        if (DeviceUtil.isTablet()) {
            mRecyclerPlants.setVisibility(visible);
            if (visible == View.VISIBLE) {
                mFakeActionBarBaseHome.setBackground(ContextCompat.getDrawable(mContext, R.drawable.toolbar_v2_open_bg_tablet));
            } else {
                mFakeActionBarBaseHome.setBackground(ContextCompat.getDrawable(mContext, R.drawable.toolbar_v2_close_bg_tablet));
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        UtilityKt.logdebug(TAG, "onResume()");

        // Closes a rename dialog opened earlier, whenever the fragment resumes.
        if (editPlantNameDialog != null) {
            editPlantNameDialog.dismiss();
        }
    }

    /**
     * Maps the five icon types to their white circle drawables. A value not listed returns null,
     * and a null plantIcon throws NullPointerException at the switch.
     */
    private Drawable getAppropriatePlantIcon(Context ctx, PlantModel.PlantIconType plantIcon) {
        Drawable drawable = null;
        switch (plantIcon) {
            case PLANT_1:
                drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_plant_1_circle_white);
                break;
            case PLANT_2:
                drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_plant_2_circle_white);
                break;
            case PLANT_3:
                drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_plant_3_circle_white);
                break;
            case PLANT_4:
                drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_plant_4_circle_white);
                break;
            case PLANT_5:
                drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_plant_5_circle_white);
                break;
        }
        return drawable;
    }

    /**
     * Reads storage only when no cover is held yet.
     */
    private void loadCover() {
        if (mCover == null) {
            loadCoverBlocking();
        }
    }

    /**
     * Reads the cover stored under COVER_KEY for rsr on the calling thread. If no entry exists,
     * mCover stays null and the image view is left as it was.
     */
    private void loadCoverBlocking() {
        BitmapResolvMap resolvMap = BitmapResolvMap.get(COVER_KEY, rsr);

        if (resolvMap != null) {
            mCover = BitmapUtil.getBitmapFromByteArray(resolvMap.getBytes());
            mHomeBackgroundImageView.setImageBitmap(mCover);
        }
    }

    private void invalidateHomeTabs() {
        // Only tablets ask the activity to refresh the tab bar badge.
        if (DeviceUtil.isTablet()) {
            HomeActivity.requesInvalidateTabBarBadge();
        }
    }

    /**
     * Same lookup as loadCoverBlocking, wrapped in an Observable. Unlike it, this does not set
     * mCover, so onDestroyView would not recycle the bitmap.
     */
    private void loadCoverAsync() {
        Observable
                .just(COVER_KEY)
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        BitmapResolvMap resolvMap = BitmapResolvMap.get(COVER_KEY, rsr);

                        return resolvMap != null ? BitmapUtil.getBitmapFromByteArray(resolvMap.getBytes()) : null;
                    }
                })
                .doOnNext(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // called on UI Thread
                        if (bitmap != null) {
                            mHomeBackgroundImageView.setImageBitmap(bitmap);
                        }
                    }
                })
                .observeOn(Schedulers.computation())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void setupSilentBtn() {
        // The initial state comes from the silent flag saved for rsr, and it is set before the
        // listener is attached.
        mBtnSilent.setChecked(PreferenceUtil.isDeviceSilentOfSpecificPlant(rsr));
        mBtnSilent.addCheckedChangedListener(new CheckablePelmetoButton.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(CheckablePelmetoButton button, boolean isChecked, boolean fromUser) {
                // Set the new state of silent mode and show notification
                if (fromUser) {
                    // Only user taps save the flag and show the notification. Checking shows the
                    // silent-on image, unchecking the silent-off image, both with the same check
                    // mark and message.
                    showHomeNotification(isChecked ? R.drawable.ic_btn_silent_noti_on : R.drawable.ic_btn_silent_noti_off, R.drawable.ic_check_ok, R.string.home_notification_msg_silent);
                    PreferenceUtil.setDeviceSilentOfSpecificPlant(isChecked, rsr);
                }
            }
        });
    }

    private void setupDndButton() {
        // DND gets no stored initial state here. Its checked state is set from outside through
        // setDndEnabledInUi.
        mBtnDnd.addCheckedChangedListener(new CheckablePelmetoButton.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(CheckablePelmetoButton button, final boolean checked, boolean fromUser) {
                // Set the new state of DND mode
                if (fromUser) {
                    // Use RX to call the intercom, so we must wait for results
                    final String domain = (FlexiUtil.isCurrentlyInCloudMode() && rsr.getCloudDomain() != null)?rsr.getCloudDomain():rsr.getDomain();
                    // Each emitted apartment intercom address produces one setDndEnabled call,
                    // with the address as a string, the captured domain and the new checked value.
                    new DatabaseHelper().rxGetMagicAptIntercomSipAddress()
                            .doOnNext(new Action1<Integer>() {
                                @Override
                                public void call(Integer aptAddress) {
                                    // Set DND Enabled
                                    LinphoneManager.getInstance().setDndEnabled(String.valueOf(aptAddress), domain, checked);
                                }
                            })
                            .subscribe();
                }
            }
        });
    }

    private void setupVoicemailButton() {
        mBtnVoicemail.addCheckedChangedListener(new CheckablePelmetoButton.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(CheckablePelmetoButton button, final boolean checked, boolean fromUser) {
                // Set the new state of voicemail
                if (fromUser) {
                    // Use RX to call the intercom, so we must wait for results
                    final String domain = (FlexiUtil.isCurrentlyInCloudMode() && rsr.getCloudDomain() != null)?rsr.getCloudDomain():rsr.getDomain();
                    // Same flow as DND: fetch the apartment intercom address, then send the
                    // voicemail state for it to the chosen domain.
                    new DatabaseHelper().rxGetMagicAptIntercomSipAddress()
                            .doOnNext(new Action1<Integer>() {
                                @Override
                                public void call(Integer aptAddress) {
                                    // Set voicemail enabled
                                    LinphoneManager.getInstance().setVoicemailEnabled(String.valueOf(aptAddress), domain, checked);
                                }
                            })
                            .subscribe();
                }
            }
        });
    }

    private void setupCallHomeButton() {
        mBtnCallHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Home", "Call home requested...");
                // Starts the call screen from the current activity.
                InCallActivity.startCallHome(getActivity());
            }
        });
    }

    /**
     * Only empties the descriptor list; setupBookmarksCompat refills it.
     */
    private void setupNonDefaultUIButtons() {
        mNonDefaultUiButtons.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mCover != null) {
            // The bitmap is recycled and the field cleared, so a recreated view loads the cover
            // again through loadCover.
            BitmapUtil.recycleBitmap(mCover);
            mCover = null;
        }

        if (mPrefChangeListener != null) {
            // Removes the listener added on phones, so it no longer updates the info button once
            // the view is gone.
            PreferenceUtil.removePreferenceChangeListener(mPrefChangeListener);
            mPrefChangeListener = null;
        }
    }

    /**
     * Reads rsr and the plant container again so the buttons match the current plant, then
     * rebuilds them. BookmarkManager.getInstance() must not be null here.
     */
    public void onLoadBookmarks() {
        rsr = SipHelper.Companion.sipData_v2();
        multiPlantContainer = MultiPlantContainer.Companion.getFromPreference();
        setupBookmarksCompat();
    }

    /**
     * Rebuilds mNonDefaultUiButtons from the bookmarks for rsr and gives actuator and call
     * bookmarks their click actions. Other bookmark kinds keep whatever listener their descriptor
     * already had.
     */
    private void setupBookmarksCompat() {
        mNonDefaultUiButtons.clear();
        List<BookmarkItemDescriptor> bookmarks = BookmarkManager.getInstance().getAllBookmarksBySpecificPlant(rsr);

        for (final BookmarkItemDescriptor bookmark : bookmarks) {
            // Add listener to the bookmark
            PelmetoButtonDescriptor desc = bookmark.asButtonDescriptor();
            if (bookmark.getAction() == BookmarkItemDescriptor.ACTION_ACTUATOR) {
                // Set click listener to the bookmark
                desc.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Use RX to get the actuator data for this bookmark
                        new DatabaseHelper().rxGetActuatorById(Integer.parseInt(rsr.getGid()), bookmark.getActionId())
                                .doOnNext(new Action1<ActuatorItem>() {
                                    @Override
                                    public void call(ActuatorItem actuatorItem) {
                                        // Trigger the previous loaded actuation
                                        ActuationsUtil.triggerActuation(actuatorItem);
                                    }
                                })
                                .subscribe();
                    }
                });
            } else if (bookmark.getAction() == BookmarkItemDescriptor.ACTION_CALL) {
                // Set click listener to the bookmark
                desc.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Call with no video capability
                        InCallActivity.startCallInvite(Pelmeto.getAppContext(), String.valueOf(bookmark.getActionId()), false, false);
                    }
                });
            }

            // Descriptors that are equal to one already in the list are skipped.
            if (!mNonDefaultUiButtons.contains(desc)) {
                mNonDefaultUiButtons.add(desc);
            }

            if (mAdapter != null) {
                // An existing adapter is notified after each addition, because it shares this
                // list.
                mAdapter.notifyDataSetChanged();
            }
        }

        // Create a new adapter only the first time
        if (mAdapter == null) {
            // Built once over the shared list; later rebuilds reuse it and rely on the
            // notifications above.
            mAdapter = createAdapter();
        }
        // The recycler is set up only when it does not already show this adapter, so refreshes do
        // not attach another layout manager or touch helper.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != mAdapter) {
            setupRecyclerWithAdapter(mAdapter);
        }
    }

    private DraggablePelmetoButtonAdapter createAdapter() {
        // In drag mode the action click deletes that bookmark from persistence. When the deletion
        // calls back and the fragment still has an activity, the row is removed on the UI thread.
        DraggablePelmetoButtonAdapter adapter = new DraggablePelmetoButtonAdapter(getContext(), mNonDefaultUiButtons) {
            @Override
            public void onDragModeActionClickRequest(final int position) {
                // Delete from persistence also
                try {
                    BookmarkManager.getInstance().deleteBookmarkFromPersistence(getItems().get(position), new Action0() {

                        @Override
                        public void call() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removes the item at the position captured at click time
                                        // from the adapter's list and animates only that row.
                                        getItems().remove(position);
                                        notifyItemRemoved(position);
                                    }
                                });
                            }
                        }
                    });

                } catch (Exception ignored) {
                }
            }
        };

        // Drag-mode changes reach this fragment through onDragModeStatusChanged.
        adapter.setDragModeListener(this);
        return adapter;
    }

    private void setupRecyclerWithAdapter(DraggablePelmetoButtonAdapter adapter) {
        if (mRecyclerView == null) {
            return;
        }

        // Four-column grid. On tablets it is reversed, so items are laid out from the end.
        final GridLayoutManager mgr = new GridLayoutManager(getContext(), 4);

        if (DeviceUtil.isTablet()) {
            // reverse the grid layout on tablets
            mgr.setReverseLayout(true);
        }
        mRecyclerView.setLayoutManager(mgr);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setScrollContainer(false);

        // The same touch helper is attached to the recycler and handed to the adapter.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);
        adapter.setTouchHelper(touchHelper);

        // On phones the outer scroll view, if present, is reset to the top. The reset is posted so
        // it runs after the recycler has laid out.
        if (!DeviceUtil.isTablet() && mScrollView != null) {
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Does nothing while the button is not bound.
     */
    void setDndEnabledInUi(boolean enabled) {
        if (mBtnDnd != null) {
            mBtnDnd.setChecked(enabled);
        }
    }

    /**
     * Does nothing while the button is not bound.
     */
    void setVoicemailEnabledInUi(boolean enabled) {
        if (mBtnVoicemail != null) {
            mBtnVoicemail.setChecked(enabled);
        }
    }

    private void showHomeNotification(int bottomImageResId, int topImageResId, int txtResId) {
        // Needs the host to be HomeActivity. A failed cast or a null activity is caught and only
        // logged.
        try {
            ((HomeActivity) getActivity()).doShowNotification(bottomImageResId, topImageResId, txtResId);
        } catch (Exception e) {
            Log.e("Home", "Could not show notification view: " + e.getMessage());
        }
    }

    public void onRefreshNonDefaultUiButtons() {
        UtilityKt.logdebug(TAG, "onRefreshNonDefaultUiButtons()");
        // Returns at once when there is no SIP data or no BookmarkManager instance.
        if (rsr == null || BookmarkManager.getInstance() == null) {
            return;
        }
        /// reload all bookmarks on the next message loop pass
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UtilityKt.logdebug(TAG, "onRefreshNonDefaultUiButtons() -> run");
                setupNonDefaultUIButtons();
                setupBookmarksCompat();
            }
        }, 0);
    }

    public void onDragModeSaveBntClick() {
        // Bound to the drag-mode save button. Outside drag mode a tap does nothing.
        if (mAdapter != null && mAdapter.isInDragMode()) {
            mAdapter.toggleDragMode(); // disable drag mode
        }
    }

    public void onChangePicBtnClick() {
        // On Marshmallow and later, storage read permission is checked first; earlier versions
        // open the picker directly.
        if (DeviceUtil.isMarshmallowOrLater()) {
            requestPermissionsM();
        } else {
            startImagePicker();
        }
    }

    private void requestPermissionsM() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //may ask more than one time, so all time check the permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //show a dialog explaining permission
                MiscUtil.showImagePickerPermissionDialog(getContext(), null);
            } else {
                //just request without showing explanation
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        } else {
            //already granted, do the work
            startImagePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the request in requestPermissionsM. Only a granted first result
        // opens the picker; a denial does nothing.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startImagePicker();
        }
    }

    private void startImagePicker() {
        // Offers camera and gallery, JPEG only, with non-local content allowed. The result comes
        // back through onActivityResult.
        QiPick.in(this)
                .allowOnlyLocalContent(false)
                .withAllowedMimeTypes("image/jpeg")
                .fromMultipleSources(ResourcesUtil.getString(R.string.image_picker_source),
                        PickSource.CAMERA, PickSource.GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //handle the result of picking image
        QiPick.handleActivityResult(this, requestCode, resultCode, data, new SimplePickCallback() {
            @Override
            public void onImagePicked(PickCallback callback, Uri imageUri) {
                super.onImagePicked(callback, imageUri);
                onNewImagePicked(imageUri);
            }
        });
    }

    private void onNewImagePicked(Uri imageUri) {
        // First delete old cover
        // The old cover is removed before loading, so a failed load leaves no cover stored rather
        // than the previous one.
        BitmapResolvMap.deleteFromRealm(COVER_KEY, rsr);

        // Now load the new cover
        rxLoadPictureFromUriAsync(imageUri);
    }

    private void rxLoadPictureFromUriAsync(final Uri imageUri) {
        // The loader receives the image view, COVER_KEY and rsr, and is run on the computation
        // scheduler with results delivered on the main thread.
        final RxLoadPictureCacheFirst action = new RxLoadPictureCacheFirst(
                getContext(),
                imageUri.toString(),
                mHomeBackgroundImageView,
                COVER_KEY,
                rsr
        );

        RxUtil.makeObservable(action)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Home", "Error loading bitmap " + imageUri + ": " + e.getMessage());
                        // delete cache && view
                        BitmapResolvMap.deleteFromRealm(COVER_KEY, rsr);
                        Realm db = Persistence.getRealm();
                        db.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm
                                        .where(BitmapResolvMap.class)
                                        .equalTo("key", imageUri.toString())
                                        .findAll()
                                        .deleteAllFromRealm();
                            }
                        });
                        db.close();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // Called on UI thread
                        if (bitmap != null) {
                            // A null bitmap leaves the current image unchanged.
                            mHomeBackgroundImageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }



    public void showHideDragModeUI(boolean show) {
        // The drag-mode toolbar is hidden as gone. The dimmer uses setShowView instead, and it is
        // skipped when the layout has none.
        ViewUtil.setShowViewGone(show, mFakeActionBarDragMode);
        if (mDimmerable != null) {
            ViewUtil.setShowView(show, mDimmerable);
        }
    }

    //region PelmetoButtonAdapter.DragModeListener
    @Override
    public void onDragModeStatusChanged(PelmetoButtonAdapter adapter, boolean isInDragMode) {
        // The UI changes only while the fragment is added and visible. Callbacks that arrive when
        // it is off screen or detached do nothing.
        if (isAdded() && isVisible()) {
            showHideDragModeUI(isInDragMode);
        }
    }
    //endregion
}
