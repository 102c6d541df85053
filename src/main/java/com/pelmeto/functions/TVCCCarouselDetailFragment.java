/*
 * Shows a swipeable pager of TVCC camera items, read from the database and sorted by name. Each
 * page inflates a video view, loads a cover image through Rx and gets a VoipMediaPlayer bound to
 * its surfaces. A four-column grid of action buttons is rebuilt from three state flags (showing
 * video, paused, sequence started), and media player events update those flags through
 * VoipMediaPlayerEventListener. In sequence mode an Rx interval posts mShiftCameraRunner to the
 * main handler; each run stops the current camera, advances the pager cyclically and starts the
 * next one. A static weak reference to the most recently created instance lets other code read the
 * current call id or stop all streams, and on phones a stop may close the screen once the Stopped
 * event arrives.
 */
package com.pelmeto.functions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.aviadmini.quickimagepick.PickCallback;
import com.aviadmini.quickimagepick.PickSource;
import com.aviadmini.quickimagepick.QiPick;
import com.pelmeto.Pelmeto;
import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.descriptors.PelmetoButtonDescriptor;
import com.pelmeto.functions.tvcc.AbsMediaPlayer;
import com.pelmeto.functions.tvcc.MediaPlayerEvent;
import com.pelmeto.functions.tvcc.MediaPlayerEventListener;
import com.pelmeto.functions.tvcc.VoipMedia;
import com.pelmeto.functions.tvcc.VoipMediaPlayer;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.persist.BitmapResolvMap;
import com.pelmeto.persist.NameResolvMap;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.rx.RxLoadPictureCacheFirst;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.sql.TVCCItem;
import com.pelmeto.util.BitmapUtil;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.PelmetoButtonAdapter;
import com.pelmeto.util.MiscUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.RxUtil;
import com.pelmeto.util.SimplePickCallback;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.UtilityKt;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.view.NoSwipeViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TVCCCarouselDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TVCCCarouselDetailFragment extends Fragment {

    private static final String TAG = "TVCCCarouselDetailFragment";
    /**
     * Set in onCreate and cleared in onDestroy. While it is null or its referent is gone, the
     * static helpers below return null or do nothing.
     */
    private static WeakReference<TVCCCarouselDetailFragment> weakRef;

    /**
     * Returns null when no instance is held or no video is showing; otherwise returns the call id
     * of the primary page's player.
     */
    public static String getCurrentTVCCCallId() {
        return (weakRef != null && weakRef.get() != null) ? weakRef.get().getTVCCCallIdForCurrentItem() : null;
    }

    /**
     * A running sequence is stopped as a whole, which also stops its video; otherwise only a
     * showing video is stopped. Both paths pass shouldGoBack true, so on a phone the screen may
     * close after the Stopped event.
     */
    public static void stopAllTVCCStreams() {
        if (weakRef != null && weakRef.get() != null) {
            TVCCCarouselDetailFragment fragment = weakRef.get();
            if (fragment.mCarouselStarted) {
                fragment.doStopSequence();
            } else if (fragment.mIsShowingVideo) {
                fragment.doStopVideo();
            }
        }
    }

    private static final String ARG_ITEM_ID = "TVCCCarouselDetailFragment#ItemId";
    private static final String ARG_PAGE_TITLE = "TVCCCarouselDetailFragment#Title";

    private PelmetoButtonAdapter mAdapter;
    private DatabaseHelper mDatabase;
    private Handler mHandler;
    /**
     * Interval timer of the sequence. It is unsubscribed on stop, on switching to a single camera,
     * and in onDestroy.
     */
    private Subscription mTimerSubscription;

    /**
     * Id of the item to open. It stays -1 until parseArgs reads it, and checkArgs rejects a
     * negative value.
     */
    private int mItemId = -1;
    /**
     * Index of mItemId in the sorted list. parseArgs falls back to 0 when the id is not found.
     */
    private int mItemIndex = -1;
    private String mItemName = null;
    private TVCCPagerAdapter mPagerAdapter;
    /**
     * True from the play sequence click until a stop or switch. While true, the toolbar title gets
     * the sequence prefix.
     */
    private boolean mCarouselRequested;
    private List<TVCCItem> mTVCCItems;

    private TVCCPagerHelper mVideoHelper;
    /**
     * mCarouselStarted is set by the first timer tick. mIsShowingVideo and mPaused are changed
     * mostly through media player events; doStopVideo also clears mIsShowingVideo directly.
     */
    private boolean mCarouselStarted;
    private boolean mIsShowingVideo;
    private boolean mPaused;

    /**
     * True while the pager is dragged or settling. Play and stop clicks are ignored during that
     * time.
     */
    private boolean mPagerScrolling;
    /**
     * Set by doStopVideo(boolean) and consumed by checkShouldGoBack when a Stopped or error event
     * arrives.
     */
    private boolean mShouldGoBack;

    private RegisterSipResult registerSipResult;
    /**
     * Backing list of the grid adapter. setUiButtons replaces its contents in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<PelmetoButtonDescriptor> mFixedUiButtons;

    private PelmetoButtonDescriptor btnPlaySequence;
    private PelmetoButtonDescriptor btnStopSequence;
    private PelmetoButtonDescriptor btnPlayVideo;
    private PelmetoButtonDescriptor btnStopVideo;
    private PelmetoButtonDescriptor btnSwitchToCamera;
    private PelmetoButtonDescriptor btnPause;

    /**
     * Filled by the view binder and nulled on unbind. The title and back views may stay null on
     * layouts that lack them.
     */
    NoSwipeViewPager mViewPager;
    TextView mInfoTextView;
    RecyclerView mRecyclerView;
    CirclePageIndicator mPagerIndicator;
    TextView mToolbarTitle;
    View mToolbarBack;
    View mChangeCoverBtn;
    /**
     * Player of the page whose video was started last. Pause, resume and the paused replay in
     * doPlaySequence all go through it.
     */
    private AbsMediaPlayer mMediaPlayer;

    /**
     * Reads registerSipResult, so onCreate must fetch that first. Only icons, texts and the cloud
     * domain are set here; click listeners are attached in firstSetupUiButtons once the views
     * exist.
     */
    private void initializeButtons() {
        btnPlayVideo = new PelmetoButtonDescriptor();
        btnPlayVideo.setIconResourceId(R.drawable.ic_func_btn_video);
        btnPlayVideo.setText(ResourcesUtil.getString(R.string.home_func_tvcc_video));
        btnPlayVideo.setmCloudDomain(registerSipResult.getCloudDomain());


        btnPlaySequence = new PelmetoButtonDescriptor();
        btnPlaySequence.setIconResourceId(R.drawable.ic_func_btn_play);
        btnPlaySequence.setText(ResourcesUtil.getString(R.string.home_func_tvcc_play));
        btnPlaySequence.setmCloudDomain(registerSipResult.getCloudDomain());


        btnStopVideo = new PelmetoButtonDescriptor();
        btnStopVideo.setIconResourceId(R.drawable.ic_func_btn_stop);
        btnStopVideo.setText(ResourcesUtil.getString(R.string.home_func_tvcc_stop_video));
        btnStopVideo.setmCloudDomain(registerSipResult.getCloudDomain());


        btnStopSequence = new PelmetoButtonDescriptor();
        btnStopSequence.setIconResourceId(R.drawable.ic_func_btn_stop);
        btnStopSequence.setText(ResourcesUtil.getString(R.string.home_func_tvcc_stop_sequence));
        btnStopSequence.setmCloudDomain(registerSipResult.getCloudDomain());


        btnPause = new PelmetoButtonDescriptor();
        btnPause.setIconResourceId(R.drawable.ic_func_btn_pause);
        btnPause.setText(ResourcesUtil.getString(R.string.home_func_tvcc_pause));
        btnPause.setmCloudDomain(registerSipResult.getCloudDomain());


        btnSwitchToCamera = new PelmetoButtonDescriptor();
        btnSwitchToCamera.setIconResourceId(R.drawable.ic_func_btn_video);
        btnSwitchToCamera.setText(ResourcesUtil.getString(R.string.home_func_tvcc_switch_to_camera));
        btnSwitchToCamera.setmCloudDomain(registerSipResult.getCloudDomain());

    }

    /**
     * The id and title travel in the arguments bundle, so they are restored when the system
     * re-creates the fragment.
     */
    public static TVCCCarouselDetailFragment newInstance(int itemId, String itemName) {
        TVCCCarouselDetailFragment fragment = new TVCCCarouselDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ITEM_ID, itemId);
        args.putString(ARG_PAGE_TITLE, itemName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. registerSipResult feeds initializeButtons and populateTVCCList, and
        // the list must be filled before parseArgs searches it for the item index. Without
        // arguments mItemId stays -1, so checkArgs throws.
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mDatabase = new DatabaseHelper();
        mFixedUiButtons = new ArrayList<>();
        mTVCCItems = new ArrayList<>();
        mVideoHelper = new TVCCPagerHelper();
        registerSipResult = SipHelper.Companion.sipData_v2();
        initializeButtons();
        populateTVCCList();

        Bundle args = getArguments();
        if (args != null) {
            parseArgs(args);
        }
        checkArgs();
        weakRef = new WeakReference<>(this);
    }


    /**
     * Builds a player over the page's GL video surface and camera preview surface. If the page
     * view is not held, both surfaces are null.
     */
    private VoipMediaPlayer createMediaPlayerForPosition(int position) {
        View view = mVideoHelper.getVideoViewAtPosition(position);
        GLSurfaceView videoSurface = mVideoHelper.getVideoSurface(view);
        SurfaceView cameraSurface = mVideoHelper.getPreviewSurface(view);
        return new VoipMediaPlayer(LinphoneManager.getInstance().getLinphoneCore(), videoSurface, cameraSurface);
    }

    /**
     * Requires a player registered for position. The result may be null once the weak reference
     * has been cleared.
     */
    private VoipMediaPlayer getMediaPlayerForPosition(int position) {
        return mVideoHelper.getMediaPlayer(position).get();
    }

    /**
     * The title defaults to "TVCC". Example: items sorted as ids [7, 3, 9] with mItemId 3 give
     * mItemIndex 1, and an unknown id gives 0.
     */
    private void parseArgs(Bundle args) {
        mItemId = args.getInt(ARG_ITEM_ID, mItemId);
        mItemName = args.getString(ARG_PAGE_TITLE, "TVCC");

        mItemIndex = 0;
        for (int i = 0; i < mTVCCItems.size(); i++) {
            if (mTVCCItems.get(i).getId() == mItemId) {
                mItemIndex = i;
                break;
            }
        }
    }

    /**
     * parseArgs always sets the index to at least 0, so with arguments only a negative id fails
     * here. Without arguments both values are -1. The exception aborts fragment creation.
     */
    private void checkArgs() {
        if (mItemId < 0 || mItemIndex < 0) {
            String error = String.format(
                    Locale.getDefault(),
                    "Invalid arguments: Id=%d, Position=%d",
                    mItemId, mItemIndex);
            Log.e("Functions", error);
            throw new IllegalArgumentException(error);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilityKt.logdebug(TAG, "onCreateView(..)");
        View root = inflater.inflate(R.layout.fragment_tvcc_carousel_details, container, false);
        ButterKnife.bind(this, root);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mInfoTextView);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter holds mFixedUiButtons itself, so later setUiButtons calls only need
        // notifyDataSetChanged.
        mAdapter = new PelmetoButtonAdapter(getActivity(), mFixedUiButtons);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRecyclerView.setAdapter(mAdapter);
        // mAdapter is assigned just above, and the initial button setup below needs it.
        setupViewPager();
        firstSetupUiButtons();

        if (mToolbarTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText(getToolbarTitleForItem());
        }

        if (mToolbarBack != null) {
            ViewUtil.setShowViewGone(!DeviceUtil.isTablet(), mToolbarBack);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            doStopStreamsIfActiveOnNotVisibleToUser();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilityKt.logdebug(TAG, "onDestroy()");
        weakRef = null;
        if (mTimerSubscription != null && !mTimerSubscription.isUnsubscribed()) {
            mTimerSubscription.unsubscribe();
        }
        mHandler.removeCallbacks(mShiftCameraRunner);
    }

    private void setupViewPager() {
        mPagerAdapter = new TVCCPagerAdapter();
        mViewPager.setSwipeable(true);
        mViewPager.setAdapter(mPagerAdapter);
        // Opens at the index resolved from the item id.
        mViewPager.setCurrentItem(mItemIndex);
        mPagerIndicator.setViewPager(mViewPager);

        // The indicator forwards the pager's page events to this listener.
        mPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the toolbar title in step with the selected page.
                mItemName = mViewPager.getAdapter().getPageTitle(position).toString();
                if (mToolbarTitle != null) {
                    mToolbarTitle.setText(getToolbarTitleForItem());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // On tablets the selection holder learns the item id once the pager comes to
                    // rest.
                    case ViewPager.SCROLL_STATE_IDLE:
                        mPagerScrolling = false;
                        final int position = mViewPager.getCurrentItem();
                        if (DeviceUtil.isTablet()) {
                            // notify the selection holder about the item now shown
                            SelectionHolder.getInstance().onTVCCItemSelectedFromCarousel(mTVCCItems.get(position).getId());
                        }
                        break;
                    // Any drag stops the current video without closing the screen.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        mPagerScrolling = true;
                        doStopVideo(false);
                        break;
                    // Handled like dragging, then falls through to default, which only breaks.
                    case ViewPager.SCROLL_STATE_SETTLING:
                        mPagerScrolling = true;
                        doStopVideo(false);
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Example: with a sequence requested and item "Garden", the title is the sequence label, then
     * " - ", then "Garden".
     */
    private String getToolbarTitleForItem() {
        StringBuilder sb = new StringBuilder();
        if (mCarouselRequested) {
            sb.append(ResourcesUtil.getString(R.string.tvcc_total_sequence))
                    .append(" - ");
        }
        sb.append(mItemName);
        return sb.toString();
    }

    /**
     * Play sequence gets a listener only if it is enabled at this point. The grid starts with play
     * video and play sequence.
     */
    private void firstSetupUiButtons() {
        btnPlayVideo.setClickListener(mPlayVideoClickListener);
        btnStopVideo.setClickListener(mStopVideoClickListener);
        btnPlaySequence.setClickListener(btnPlaySequence.isEnabled() ? mPlaySequenceClickListener : null);
        btnStopSequence.setClickListener(mStopSequenceClickListener);
        btnSwitchToCamera.setClickListener(mSwitchCameraClickListener);
        btnPause.setClickListener(mPauseClickListener);
        setUiButtons(btnPlayVideo, btnPlaySequence);
    }

    /**
     * Whatever buttons are passed, play sequence is removed when is2Fili or is2FiliVersione2 is
     * true, and pause is also removed when is2FiliVersione2 is true.
     */
    private void setUiButtons(final PelmetoButtonDescriptor... buttons) {
        mFixedUiButtons.clear();
        mFixedUiButtons.addAll(Arrays.asList(buttons));
        if (registerSipResult.is2Fili() || registerSipResult.is2FiliVersione2())
            mFixedUiButtons.remove(btnPlaySequence);
        if (registerSipResult.is2FiliVersione2())
            mFixedUiButtons.remove(btnPause);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called from the view binder's debounced back click.
     */
    void onToolbarBackClicked() {
        getActivity().onBackPressed();
    }

    /**
     * From Marshmallow on, the runtime storage permission is needed before picking.
     */
    void onDrawerChangeCoverFromGalleryBtnClick() {
        if (DeviceUtil.isMarshmallowOrLater()) {
            requestPermissionsM();
        } else {
            startImagePicker();
        }
    }

    /**
     * Offers camera and gallery as sources. The result comes back through onActivityResult.
     */
    private void startImagePicker() {
        QiPick.in(this)
                .allowOnlyLocalContent(true)
                .fromMultipleSources(ResourcesUtil.getString(R.string.image_picker_source), new PickSource[]{
                        PickSource.CAMERA, PickSource.GALLERY
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to QiPick, and only a picked image reaches onNewImagePicked.
        QiPick.handleActivityResult(getActivity(), requestCode, resultCode, data, new SimplePickCallback() {
            @Override
            public void onImagePicked(final PickCallback callback, final Uri uri) {
                super.onImagePicked(callback, uri);
                onNewImagePicked(uri);
            }
        });
    }

    /**
     * The new cover belongs to the primary page's item, with "#" as the key when the page has no
     * item. The stored bitmap for the key is deleted before loading, and invalidate true applies
     * the result to every held page showing the same item. The subscription is kept at the active
     * position, so destroying that page cancels the load.
     */
    private void onNewImagePicked(Uri uri) {
        final int activePosition = mPagerAdapter.getPrimaryItem();
        View view = mVideoHelper.getVideoViewAtPosition(activePosition);
        ImageView image = mVideoHelper.getImageView(view);
        TVCCItem tvccItem = mVideoHelper.getTVCCItem(view);
        String key = tvccItem == null ? "#" : getTVCCItemKey(tvccItem);

        BitmapResolvMap.deleteFromRealm(key, registerSipResult);
        Subscription subscription = loadImageFromUri(
                uri,
                image,
                key,
                true,
                activePosition, registerSipResult);
        mVideoHelper.addRxSubscription(subscription, activePosition);
    }

    /**
     * Loads on a new thread and delivers on the main thread. With invalidate false the bitmap goes
     * only to target and is recorded for position, so it is recycled when that page is destroyed.
     * With invalidate true it goes to all held pages whose key matches. Errors are logged and then
     * swallowed by resuming with an empty stream, so subscribe without an error handler does not
     * throw.
     */
    private Subscription loadImageFromUri(final Uri uri,
                                          final ImageView target,
                                          final String key,
                                          final boolean invalidate,
                                          final int position,
                                          RegisterSipResult registerSipResult) {
        return RxUtil.makeObservable(
                new RxLoadPictureCacheFirst(
                        getContext(),
                        uri.toString(),
                        target,
                        key, registerSipResult))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "Could not load background image for item");
                    }
                }).doOnNext(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (bitmap != null) {
                            if (invalidate) {
                                mVideoHelper.reloadBitmapsForKey(key, bitmap);
                            } else {
                                target.setImageBitmap(bitmap);
                                mVideoHelper.addBitmapReference(bitmap, position);
                            }
                        }
                    }
                })
                .onErrorResumeNext(Observable.<Bitmap>empty())
                .subscribe();
    }

    @Override
    public void onStop() {
        // Stops any stream and lets a phone close the screen once playback has stopped.
        super.onStop();
        doStopStreamsIfActive();
    }

    /**
     * Posted to the main handler, so the stop runs after the current callback. A sequence is
     * stopped with its video; otherwise doStopVideo does nothing if no video is showing.
     */
    private void doStopStreamsIfActive() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCarouselStarted) {
                    doStopSequence();
                    mCarouselStarted = false;

                } else {
                    doStopVideo();
                }
            }
        });
    }

    /**
     * Same as doStopStreamsIfActive but with shouldGoBack false, so hiding the page never closes
     * the screen.
     */
    private void doStopStreamsIfActiveOnNotVisibleToUser() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCarouselStarted) {
                    doStopSequence(false);
                    mCarouselStarted = false;

                } else {
                    doStopVideo(false);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UtilityKt.logdebug(TAG, "onDestroyView()");
        // The stop passes shouldGoBack true. Clearing the listeners afterwards keeps the
        // descriptors in the grid from calling into this fragment's handlers.
        doStopVideo();
        for (PelmetoButtonDescriptor button : mFixedUiButtons) {
            button.setClickListener(null);
        }
    }

    /**
     * Starts video on the primary page, or resumes a paused one. Clearing mCarouselRequested drops
     * the sequence prefix from later titles.
     */
    private View.OnClickListener mPlayVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCarouselStarted) {
                // Ignore click if carousel is active
                return;
            }
            if (mPagerScrolling) {
                return;
            }
            mCarouselRequested = false;
            if (!mIsShowingVideo) {
                doShowVideo();
            } else if (mPaused) {
                doResume();
            }
        }
    };

    /**
     * Does nothing during a sequence or a pager scroll, or when no video is showing.
     */
    private View.OnClickListener mStopVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCarouselStarted) {
                // Ignore click if carousel is active
                return;
            }
            if (mPagerScrolling) {
                return;
            }
            if (mIsShowingVideo) {
                doStopVideo();
            }
        }
    };

    /**
     * While a sequence runs, this button doubles as resume when paused, since setPaused shows it
     * then. Otherwise it reads the carousel interval in seconds and starts the sequence.
     * doPlaySequence runs only for values emitted before the immediate unsubscribe.
     */
    private View.OnClickListener mPlaySequenceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCarouselStarted || mIsShowingVideo) {
                if (mCarouselStarted && mPaused) {
                    doResume();
                }
                return;
            }
            mCarouselRequested = true;
            mDatabase.rxGetMaxTvccCarouselTime()
                    .doOnNext(new Action1<Integer>() {
                        @Override
                        public void call(final Integer seconds) {
                            doPlaySequence(seconds);
                        }
                    })
                    .subscribe().unsubscribe();

        }
    };

    /**
     * mCarouselRequested is cleared after the stop, so the next title has no sequence prefix.
     */
    private View.OnClickListener mStopSequenceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (mCarouselStarted) {
                doStopSequence();
                mCarouselRequested = false;
            }
        }
    };

    /**
     * Only the player is asked to pause. The buttons change when the Paused event arrives.
     */
    private View.OnClickListener mPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsShowingVideo && !mPaused) {
                doPause();
            }
        }
    };

    /**
     * Valid only while a sequence is showing video. The current camera keeps playing alone.
     */
    private View.OnClickListener mSwitchCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCarouselStarted && mIsShowingVideo) {
                doSwitchToCameraMode();
                mCarouselRequested = false;
            }
        }
    };

    /**
     * Reads the call id from the primary page's player. Returns null when no video is showing or
     * the player has no call.
     */
    private String getTVCCCallIdForCurrentItem() {
        String callId = null;
        if (mIsShowingVideo) {
            final VoipMediaPlayer mediaPlayer = getMediaPlayerForPosition(mPagerAdapter.getPrimaryItem());
            callId = mediaPlayer.getCall() != null ? mediaPlayer.getCall().getCallLog().getCallId() : null;
        }
        return callId;
    }

    /**
     * A paused player is simply restarted. Otherwise any pending shift is removed and a timer with
     * initial delay 0 ticks every seconds seconds. Each tick posts mShiftCameraRunner to the main
     * handler, so camera shifts run on the UI thread. Example: seconds 10 shifts at 0 s, 10 s and
     * 20 s.
     */
    private void doPlaySequence(int seconds) {
        if (mPaused) {
            mMediaPlayer.play();
            return;
        }
        Log.d("Functions", "Play sequence..");
        mToolbarTitle.setText(getToolbarTitleForItem());
        mHandler.removeCallbacks(mShiftCameraRunner);

        mTimerSubscription = Observable.interval(0, seconds, TimeUnit.SECONDS)
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mHandler.post(mShiftCameraRunner);
                    }
                }).subscribe();
    }

    /**
     * Cancels the timer and queued shifts before stopping the video, so no tick restarts a camera.
     * Then it restores swiping and the idle buttons. doStopVideo() passes shouldGoBack true.
     */
    private void doStopSequence() {
        if (mCarouselStarted) {
            Log.d("Functions", "Stop sequence..");
            if (mTimerSubscription != null) {
                mTimerSubscription.unsubscribe();
                mTimerSubscription = null;
            }
            mHandler.removeCallbacks(mShiftCameraRunner);
            doStopVideo();
            mCarouselStarted = false;
            mViewPager.setSwipeable(true);
            setUiButtons(btnPlayVideo, btnPlaySequence);
        }
    }

    /**
     * Same as doStopSequence(), but the caller decides whether the screen may close after the
     * stop.
     */
    private void doStopSequence(boolean shouldGoBack) {
        if (mCarouselStarted) {
            Log.d("Functions", "Stop sequence..");
            if (mTimerSubscription != null) {
                mTimerSubscription.unsubscribe();
                mTimerSubscription = null;
            }
            mHandler.removeCallbacks(mShiftCameraRunner);
            doStopVideo(shouldGoBack);
            mCarouselStarted = false;
            mViewPager.setSwipeable(true);
            setUiButtons(btnPlayVideo, btnPlaySequence);
        }
    }

    /**
     * Runs on each timer tick and does nothing while paused. The first tick only marks the
     * sequence started, locks swiping and plays the current page; later ticks advance cyclically.
     * Example: with 3 items, position 2 wraps to 0.
     */
    private Runnable mShiftCameraRunner = new Runnable() {
        @Override
        public void run() {
            if (mPaused) {
                // When sequence is paused do not do anything
                return;
            }
            int position = mViewPager.getCurrentItem();
            // Stops by position, which leaves mShouldGoBack unchanged.
            doStopVideo(position);
            if (mCarouselStarted) {

                position = (position + 1) % mTVCCItems.size();
                mViewPager.setCurrentItem(position, true);
            } else {
                mCarouselStarted = true;
                mViewPager.setSwipeable(false);
                setUiButtons(btnPause, btnStopSequence, btnSwitchToCamera);
            }
            doShowVideo();
        }
    };

    /**
     * Starts only when nothing is showing and either the pager is still or a sequence drives it.
     * The sequence case is needed because the runner calls this right after a smooth
     * setCurrentItem, while the pager is settling. Otherwise a paused player is told to play. No
     * surface on the primary page means nothing starts.
     */
    private void doShowVideo() {

        if (!mIsShowingVideo && (!mPagerScrolling || mCarouselStarted)) {
            View view = mVideoHelper.getVideoViewAtPosition(mPagerAdapter.getPrimaryItem());
            SurfaceView surface = mVideoHelper.getVideoSurface(view);
            TVCCItem item = mVideoHelper.getTVCCItem(view);
            if (surface != null) {
                surface.setKeepScreenOn(true);
                playVideo(item.getSipIdLo());
            }
        } else if (isPaused()) {
            mMediaPlayer.play();
        }
    }


    /**
     * This default stop lets a phone close the screen afterwards.
     */
    private void doStopVideo() {
        doStopVideo(true);
    }

    /**
     * Tablets never close the screen after a stop. Phones keep the caller's choice, when a video
     * is showing, until the Stopped event is handled.
     */
    private void doStopVideo(boolean shouldGoBack) {
        if (DeviceUtil.isTablet()) {
            mShouldGoBack = false;
        } else {
            // Set before the stop so the Stopped event can read it. If no video is showing it
            // becomes false, because no Stopped event will follow.
            mShouldGoBack = shouldGoBack && mIsShowingVideo;
        }
        doStopVideo(mPagerAdapter.getPrimaryItem());
    }

    /**
     * Needs the view and player held for position. Video is marked off before the player stops, so
     * the buttons swap at once; the later Stopped event finds the flag already false and only runs
     * checkShouldGoBack.
     */
    private void doStopVideo(int position) {
        if (mIsShowingVideo) {
            Log.d(TAG, "Stopping video, position: " + position);
            View view = mVideoHelper.getVideoViewAtPosition(position);
            SurfaceView videoSurface = mVideoHelper.getVideoSurface(view);
            videoSurface.setKeepScreenOn(false);
            setIsShowingVideo(false);
            mVideoHelper.getMediaPlayer(position).get().stop();

        }
    }

    /**
     * Only the player is called here. mPaused changes when the Paused event arrives.
     */
    private void doPause() {
        if (mIsShowingVideo && !mPaused) {
            Log.d(TAG, "Pausing video...");
            mMediaPlayer.pause();
        }
    }

    /**
     * Only the player is called here. The pause state clears when the following Playing event
     * arrives.
     */
    private void doResume() {
        if (mIsShowingVideo && mPaused) {
            Log.d(TAG, "Resuming video...");
            mMediaPlayer.resume();
        }
    }

    /**
     * Stops the running sequence and keeps showing the current camera.
     */
    private void doSwitchToCameraMode() {
        if (mCarouselStarted) {
            mHandler.removeCallbacks(mShiftCameraRunner);
            // Only the timer and pending shifts are cancelled, so the video already playing is
            // untouched.
            mTimerSubscription.unsubscribe();
            mCarouselStarted = false;
            mCarouselRequested = false;
            mToolbarTitle.setText(getToolbarTitleForItem());
            // The buttons switch to the single-video set: pause and stop video.
            setUiButtons(btnPause, btnStopVideo);
        }
    }

    /**
     * Sorted by name so pager positions follow a fixed order. Any exception during compare, such
     * as a null name, returns -1.
     */
    private void populateTVCCList() {
        mTVCCItems.clear();
        mTVCCItems.addAll(DatabaseManager.getManager(registerSipResult).getTVCCList(registerSipResult));
        Collections.sort(mTVCCItems, new Comparator<TVCCItem>() {
            @Override
            public int compare(final TVCCItem lhs, final TVCCItem rhs) {
                try {
                    return lhs.getName().compareTo(rhs.getName());
                } catch (Exception e) {
                    return -1;
                }
            }
        });
    }

    /**
     * Example: a TVCCItem with id 12 gives "TVCCItem:12". reloadBitmapsForKey rebuilds the same
     * form to match pages.
     */
    private String getTVCCItemKey(TVCCItem item) {
        return String.format(Locale.getDefault(), "%s:%d", item.getClass().getSimpleName(), item.getId());
    }

    /**
     * Closes only while resumed, and resets the flag first so a second event cannot close twice.
     * If the fragment is not resumed, the flag stays set for a later event.
     */
    private void checkShouldGoBack() {
        if (mShouldGoBack && isResumed()) {
            mShouldGoBack = false;
            postFinishImmediate();
        }
    }

    /**
     * Repeated values are ignored. The cover button shows only while no video runs, a stop also
     * clears pause, and the buttons follow the new combination of flags.
     */
    private void setIsShowingVideo(boolean isShowingVideo) {
        if (mIsShowingVideo != isShowingVideo) {

            mIsShowingVideo = isShowingVideo;
            ViewUtil.setShowView(!isShowingVideo, mChangeCoverBtn);

            if (!mIsShowingVideo && mPaused) {
                mPaused = false;
            }

            if (mCarouselStarted && isShowingVideo) {
                setUiButtons(btnPause, btnStopSequence, btnSwitchToCamera);
            } else if (!mCarouselStarted && isShowingVideo) {
                setUiButtons(btnPause, btnStopVideo);
            } else {
                setUiButtons(btnPlayVideo, btnPlaySequence);
            }
        }
    }

    /**
     * Example: pausing during a sequence shows play sequence, whose listener then resumes,
     * together with stop sequence.
     */
    private void setPaused(boolean isPaused) {
        if (mPaused != isPaused) {
            mPaused = isPaused;
            if (mCarouselStarted && isPaused) {
                setUiButtons(btnPlaySequence, btnStopSequence);
            } else if (!mCarouselStarted && isPaused) {
                setUiButtons(btnPlayVideo, btnStopVideo);
            } else if (mCarouselStarted && !isPaused) {
                setUiButtons(btnPause, btnStopSequence);
            } else if (!mCarouselStarted && !isPaused) {
                setUiButtons(btnPause, btnStopVideo);
            }
        }
    }

    private boolean isPaused() {
        return mPaused;
    }

    /**
     * Returns null for positions out of range; getPageTitle turns that into a fallback title.
     */
    private TVCCItem getItemAtPosition(int position) {
        if (mTVCCItems != null && position >= 0 && position < mTVCCItems.size()) {
            return mTVCCItems.get(position);
        }
        return null;
    }

    /**
     * The primary page's player is reset, given a listener for this fragment, loaded with the SIP
     * id and started. The state flags change later through the listener's events.
     */
    private void playVideo(int sipId) {
        mMediaPlayer = getMediaPlayerForPosition(mPagerAdapter.getPrimaryItem());
        mMediaPlayer.reset();
        mMediaPlayer.setEventListener(new VoipMediaPlayerEventListener(this));
        VoipMedia media = new VoipMedia(sipId);
        mMediaPlayer.setMedia(media);
        mMediaPlayer.play();
        setMediaPlayerAsLinphoneCoreVideoWindow(mMediaPlayer);
    }

    /**
     * Only a VoipMediaPlayer is made the core's video window; other players are left as they are.
     */
    private void setMediaPlayerAsLinphoneCoreVideoWindow(AbsMediaPlayer mediaPlayer) {
        if (mediaPlayer instanceof VoipMediaPlayer) {
            ((VoipMediaPlayer) mediaPlayer).setAsLinphoneCoreVideoWindow();
        }
    }

    /**
     * Updates the fragment state on media player events.
     */
    private static class VoipMediaPlayerEventListener implements MediaPlayerEventListener {
        /**
         * Held weakly, so a player outliving the fragment does not keep it alive; events that
         * arrive after collection are dropped.
         */
        private WeakReference<TVCCCarouselDetailFragment> mOwner;

        VoipMediaPlayerEventListener(TVCCCarouselDetailFragment owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(AbsMediaPlayer mediaPlayer, MediaPlayerEvent event) {
            final TVCCCarouselDetailFragment thiz = mOwner.get();
            if (thiz == null) {
                return;
            }
            switch (event) {
                // End of stream only updates state, with no go-back check.
                case EndReached:
                    thiz.setIsShowingVideo(false);
                    break;
                case EncounteredError:
                    // During a sequence an error skips to the next item. Otherwise the screen may
                    // close if an earlier stop asked for that.
                    Toast.makeText(Pelmeto.getAppContext(), "Error playing video stream", Toast.LENGTH_LONG).show();
                    if (thiz.mCarouselStarted) {
                        thiz.setIsShowingVideo(false);
                        thiz.goToNextAvailableItem();

                    } else {
                        thiz.setIsShowingVideo(false);
                        thiz.checkShouldGoBack();
                    }
                    break;
                case Playing:
                    // A Playing event after a pause means a resume, so only the pause state
                    // changes.
                    if (thiz.isPaused()) {
                        thiz.setPaused(false);
                        break;
                    }
                    thiz.setIsShowingVideo(true);
                    break;
                case Paused:
                    thiz.setPaused(true);
                    break;
                case Stopped:
                    thiz.setIsShowingVideo(false);
                    thiz.checkShouldGoBack();
                    break;
            }
        }
    }

    /**
     * Pages map one to one onto mTVCCItems. Each page registers its view, cover load and player in
     * mVideoHelper, and destroyItem releases them.
     */
    private class TVCCPagerAdapter extends PagerAdapter {
        /**
         * Updated by setPrimaryItem. Every play, stop and cover change targets this position.
         */
        private int mPrimaryItem;

        private int getPrimaryItem() {
            return mPrimaryItem;
        }

        @Override
        public int getCount() {
            return mTVCCItems.size();
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
            // Drops the held view, cancels a pending cover load and recycles the cover bitmap. The
            // player entry stays and is replaced on the next instantiate.
            mVideoHelper.removeVideoViewAtPosition(position);
            mVideoHelper.removeRxSubscription(position);
            mVideoHelper.removeBitmapSoftReference(position);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.tvcc_item_video, container, false);
            TVCCItem item = mTVCCItems.get(position);
            // The tag carries the item, so helper lookups can get it back from the view.
            view.setTag(item);
            mVideoHelper.addVideoViewAtPosition(position, view);
            ImageView image = mVideoHelper.getImageView(view);
            final String key = getTVCCItemKey(item);
            // The item key also serves as the uri. invalidate false applies the bitmap only to
            // this page.
            Subscription subscription = loadImageFromUri(
                    Uri.parse(key),
                    image,
                    key,
                    false,
                    position, registerSipResult);
            mVideoHelper.addRxSubscription(subscription, position);
            mVideoHelper.addMediaPlayer(createMediaPlayerForPosition(position), position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Example: position 4 without an item gives "TVCC @ 4".
            String nameFallback = "TVCC @ " + position;
            TVCCItem item = getItemAtPosition(position);
            return item != null ? NameResolvMap.resolveName(item) : nameFallback;
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            super.setPrimaryItem(container, position, object);
            mPrimaryItem = position;
            Log.d(TAG, "PagerAdapter primary item is: " + mPrimaryItem);
        }
    }

    /**
     * Helper class to keep references of the views sitting inside the view pager.
     * References are added when the pager adapter instantiates an item and
     * removed when the pager adapter destroys it.
     * <p>
     * As we will need to play the video on a specific view, it's sensible to keep
     * references to the view which is being currently shown by the view pager.
     */
    private static class TVCCPagerHelper {
        /**
         * All maps are keyed by pager position. Views and players are held weakly and bitmaps
         * softly, so an entry may point at a cleared reference.
         */
        private SparseArray<WeakReference<View>> mVideoViews;
        private SparseArray<Subscription> mActiveSubscriptions;
        private SparseArray<SoftReference<Bitmap>> mBitmaps;
        private SparseArray<WeakReference<VoipMediaPlayer>> mPlayers;

        TVCCPagerHelper() {
            mVideoViews = new SparseArray<>();
            mActiveSubscriptions = new SparseArray<>();
            mBitmaps = new SparseArray<>();
            mPlayers = new SparseArray<>();
        }

        private void addVideoViewAtPosition(int position, View view) {
            // An existing entry is kept, so a position must be removed before it can be registered
            // with a new view.
            if (mVideoViews.indexOfKey(position) < 0) {
                Log.d(TAG, "DataHolder adding view " + view + " at position: " + position);
                mVideoViews.put(position, new WeakReference<>(view));
            }
        }

        private void removeVideoViewAtPosition(int position) {
            Log.d(TAG, "DataHolder remove view at position: " + position);
            mVideoViews.remove(position);
        }

        /**
         * Returns null when the position is not held or its view has been collected.
         */
        private View getVideoViewAtPosition(int position) {
            View view = null;
            if (mVideoViews.indexOfKey(position) >= 0) {
                view = mVideoViews.get(position).get();
            }
            return view;
        }

        /**
         * This and the following lookups return null for a null container, so asking about a
         * missing page yields null instead of throwing.
         */
        private SurfaceView getPreviewSurface(View container) {
            if (container != null) {
                return (SurfaceView) container.findViewById(R.id.cameraSurface);
            }
            return null;
        }

        private GLSurfaceView getVideoSurface(View container) {
            if (container != null) {
                return (GLSurfaceView) container.findViewById(R.id.videoSurface);
            }
            return null;
        }

        private ImageView getImageView(View container) {
            if (container != null) {
                return (ImageView) container.findViewById(R.id.videoImage);
            }
            return null;
        }

        private TVCCItem getTVCCItem(View container) {
            if (container != null) {
                return (TVCCItem) container.getTag();
            }
            return null;
        }

        private void addRxSubscription(Subscription subscription, int position) {
            mActiveSubscriptions.put(position, subscription);
        }

        private void addMediaPlayer(VoipMediaPlayer mediaPlayer, int position) {
            mPlayers.put(position, new WeakReference<>(mediaPlayer));
        }

        private void addBitmapReference(Bitmap bitmap, int position) {
            if (bitmap != null) {
                mBitmaps.put(position, new SoftReference<>(bitmap));
            }
        }

        private void removeBitmapSoftReference(int position) {
            if (mBitmaps.indexOfKey(position) >= 0) {
                // Recycles the held bitmap before dropping the entry.
                BitmapUtil.recycleBitmap(mBitmaps.get(position).get());
                mBitmaps.remove(position);
            }
        }

        private void removeRxSubscription(int position) {
            // Unsubscribing cancels a cover load still running for a page that is being destroyed.
            Subscription subscription = mActiveSubscriptions.get(position);
            if (subscription != null) {
                subscription.unsubscribe();
            }
            mActiveSubscriptions.remove(position);
        }

        /**
         * Returns null when no player was added for the position.
         */
        private WeakReference<VoipMediaPlayer> getMediaPlayer(int position) {
            if (mPlayers.indexOfKey(position) >= 0) {
                return mPlayers.get(position);
            }
            return null;
        }

        /**
         * Matches pages by rebuilding the "TVCCItem:id" key. A page whose view is gone throws
         * inside the try and is skipped, so the loop still reaches the other pages.
         */
        private void reloadBitmapsForKey(final String key, final Bitmap bitmap) {
            for (int i = 0; i < mVideoViews.size(); i++) {
                try {
                    int position = mVideoViews.keyAt(i);
                    View container = getVideoViewAtPosition(position);
                    String otherKey = TVCCItem.class.getSimpleName()
                            + ":" + getTVCCItem(container).getId();

                    if (key.equals(otherKey)) {
                        removeBitmapSoftReference(position);
                        ImageView image = getImageView(container);
                        image.setImageBitmap(bitmap);
                        addBitmapReference(bitmap, position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only during a sequence: it stops the sequence, moves to the next item cyclically and
     * restarts it through the play sequence listener, which rereads the interval. The restart's
     * first tick plays the new page without advancing again. Example: with 4 items, position 3
     * goes to 0.
     */
    private void goToNextAvailableItem() {
        int nextPosition = (mViewPager.getCurrentItem() + 1) % mTVCCItems.size();
        if (mCarouselStarted) {
            // The failed camera is already stopped: restarting must not close the screen.
            doStopSequence(false);
            mViewPager.setCurrentItem(nextPosition);
            btnPlaySequence.getClickListener().onClick(null);
        }
    }

    /**
     * Goes back through the activity after the delay, and does nothing if the fragment no longer
     * has an activity by then.
     */
    private void postFinishDelayed(final int delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PelmetoActivity activity = (PelmetoActivity) getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        }, delayMillis);
    }

    /**
     * Runs after 50 ms rather than inside the current event callback.
     */
    private void postFinishImmediate() {
        postFinishDelayed(50);
    }

    /**
     * If the user declined before, a dialog is shown instead of asking again. After a grant,
     * onRequestPermissionsResult opens the picker.
     */
    private void requestPermissionsM() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                MiscUtil.showImagePickerPermissionDialog(getContext(), null);
            } else {
                requestPermissions(new String[]
                        {
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 0);
            }
        } else {
            startImagePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches requestPermissionsM. An empty result, as from an interrupted
        // request, is ignored.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startImagePicker();
        }
    }

}
