/*
 * Shows one video message (sender, time and a preview bitmap from the database) and plays it by
 * placing a call through LinphoneManager to the message's call id, rendering into a SurfaceView.
 * newInstance packs the message data into arguments, which onCreate reads back; onCreateView binds
 * the views and builds the video window, and onViewCreated fills in the content and registers the
 * core listener. The play button toggles between starting and stopping that call, and the listener
 * reacts to its state changes: Connected marks the message read, while CallEnd and Error clear it,
 * and an incoming call ends playback. A static weak reference to the latest created instance lets
 * getCurrentPreviewCallId report the call in progress.
 */
package com.pelmeto.inbox;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.linphone.LpSipMessenger;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.DateTimeUtil;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.FlexiUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoMessageDetailsFragment extends Fragment {

  /**
   * Argument keys written by newInstance and read in onCreate; both sides must use the same
   * constants.
   */
  private static final String ARG_MESSAGE_ID    = "TextMessageDto$Id";
  private static final String ARG_CALL_ID       = "TextMessageDto$CallId";
  private static final String ARG_FROM          = "TextMessageDto$From";
  private static final String ARG_TIMESTAMP     = "TextMessageDto$OrigTime";
  private static final String ARG_HASH          = "TextMessageDto$HashCode";
  private static final String ARG_CALLER        = "TextMessageDto$CallerId";

  /**
   * Points to the most recently created instance; set in onCreate and cleared in onDestroy. Being
   * weak, it does not keep a destroyed fragment in memory.
   */
  private static WeakReference<VideoMessageDetailsFragment> weakRef;

  private String  mMessageId;
  private int     mCallerId;
  private String  mCallId;
  private String  mFrom;
  private long    mTimestamp;
  /**
   * Guards setAsRead so each instance flags the message and notifies the server at most once.
   */
  private int     mMessageHash;
  private boolean mMessageRead;

  private DatabaseHelper mDatabase  = new DatabaseHelper();

  @BindView(R.id.messageFrom)     TextView  mTitle;
  @BindView(R.id.videoPreviewImage)
  ImageView mPreviewImage;
  @BindView(R.id.messageTimestamp)
  TextView  mDate;
  @BindView(R.id.playBtn)
  ImageView mPlayBtn;
  @BindView(R.id.previewSurface)
  SurfaceView mMessageDisplaySurface;
  @BindView(R.id.surfaceView)
  SurfaceView mCameraPreviewSurface;
  @Nullable @BindView(R.id.toolbar_title)
  TextView  mToolbarTitle;
  @Nullable @BindView(R.id.back)
  View mToolbarBack;
  @Nullable @BindView(R.id.action1)
  ImageView  mToolbarComposeBtn;

  /**
   * Message data travels in the arguments bundle, which the framework keeps when it recreates the
   * fragment, rather than in constructor parameters.
   */
  public static VideoMessageDetailsFragment newInstance(String messageId,
                                                        String callId,
                                                        String from,
                                                        int    caller,
                                                        long   origTime,
                                                        int    messageHash) {
    VideoMessageDetailsFragment fragment = new VideoMessageDetailsFragment();

    Bundle args = new Bundle();
    args.putString(VideoMessageDetailsFragment.ARG_MESSAGE_ID, messageId);
    args.putString(VideoMessageDetailsFragment.ARG_CALL_ID, callId);
    args.putString(VideoMessageDetailsFragment.ARG_FROM, from);
    args.putLong(VideoMessageDetailsFragment.ARG_TIMESTAMP, origTime);
    args.putInt(VideoMessageDetailsFragment.ARG_HASH, messageHash);
    args.putInt(VideoMessageDetailsFragment.ARG_CALLER, caller);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Returns null when no instance is registered, the instance has been collected, or nothing is
   * playing. The id comes from the live call's log, not from mCallId.
   */
  public static synchronized String getCurrentPreviewCallId() {
    if (weakRef != null && weakRef.get() != null) {
      LinphoneCall previewCall = weakRef.get().mPreviewCall;
      if (previewCall != null) {
        return previewCall.getCallLog().getCallId();
      }
    }
    return null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Assumes the fragment was created through newInstance; a missing timestamp defaults to now,
    // and a missing hash or caller defaults to 0.
    Bundle args = getArguments();
    mMessageId  = args.getString(VideoMessageDetailsFragment.ARG_MESSAGE_ID, null);
    mCallId     = args.getString(VideoMessageDetailsFragment.ARG_CALL_ID, null);
    mFrom       = args.getString(VideoMessageDetailsFragment.ARG_FROM, null);
    mTimestamp  = args.getLong(VideoMessageDetailsFragment.ARG_TIMESTAMP, System.currentTimeMillis());
    mMessageHash= args.getInt(VideoMessageDetailsFragment.ARG_HASH, 0);
    mCallerId   = args.getInt(VideoMessageDetailsFragment.ARG_CALLER, 0);

    // Replaces the reference to any earlier instance, so only the latest one is visible to
    // getCurrentPreviewCallId.
    weakRef = new WeakReference<>(VideoMessageDetailsFragment.this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.video_message_details, container, false);
    ButterKnife.bind(this, root);

    // Built after binding because the window needs both surfaces.
    mVideoWindow = initializeVideoWindow();

    // Tablets use the regular face for title and date, phones the semibold one.
    TypefaceUtil.setTypeface((DeviceUtil.isTablet()) ? TypefaceUtil.segoeUi() : TypefaceUtil.segoeUiSemibold(), mTitle, mDate);

    return root;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Without a message id the host activity is closed and the rest is skipped, including listener
    // registration and the integer parse of the id in setupMessageContent.
    if (TextUtils.isEmpty(mMessageId)) {
      getActivity().finish();
      return;
    }

    if (mToolbarTitle != null) {
      TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
      // Tablets show a fixed string as toolbar title; phones show the sender.
      mToolbarTitle.setText((DeviceUtil.isTablet())
          ? ResourcesUtil.getString(R.string.inbox_video_message_title)
          : mFrom);
    }

    if (mToolbarBack != null) {
      ViewUtil.setShowViewGone(DeviceUtil.isTablet() == false, mToolbarBack);
    }

    if (mToolbarComposeBtn != null) {
      ViewUtil.setShowViewGone(false, mToolbarComposeBtn);
      mToolbarComposeBtn.setImageResource(R.drawable.ic_menu_compose);
    }

    setupMessageContent();
    // The listener is a per-instance field removed only in onDestroy, while this method can run
    // again after onDestroyView; removing before adding keeps it from being registered twice.
    LinphoneManager.getInstance()
        .getLinphoneCore()
        .removeListener(mLinphoneListener);
    LinphoneManager.getInstance()
        .getLinphoneCore()
        .addListener(mLinphoneListener);

    setPreviewAspectRatio();
  }

  @Optional @OnClick(R.id.back)
  void onToolbarBackBtnClick() {
    getActivity().onBackPressed();
  }

  @Optional @OnClick(R.id.action1)
  void onToolbarComposeBtnClick() {
    InboxMainFragment.composeMessage();
  }

  /**
   * Sets the message surface height to 4/3 of its width.
   */
  private void setPreviewAspectRatio() {
    // Integer arithmetic truncates: a width of 600 gives 800, a width of 500 gives 2000 / 3 = 666.
    ViewGroup.LayoutParams layoutParams = mMessageDisplaySurface.getLayoutParams();
    layoutParams.height = layoutParams.width * 4 / 3;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Playback is stopped before the window is released; nulling mVideoWindow keeps the Connected
    // handler from passing a released window to the core.
    if (mPreviewCall != null) {
      stopVideoPlayback();
    }

    if (mVideoWindow != null) {
      mVideoWindow.release();
      mVideoWindow = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Pairs with the add in onViewCreated; clearing weakRef makes getCurrentPreviewCallId return
    // null from now on.
    LinphoneManager.getInstance()
        .getLinphoneCore()
        .removeListener(mLinphoneListener);

    weakRef = null;
  }

  private AndroidVideoWindowImpl initializeVideoWindow() {
    // When the rendering surface is ready, the window itself is given to the core; when the camera
    // surface is ready, that surface becomes the core's preview window. The destroyed callbacks do
    // nothing.
    return new AndroidVideoWindowImpl(mMessageDisplaySurface, mCameraPreviewSurface, new AndroidVideoWindowImpl.VideoWindowListener() {
      @Override
      public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl videoWindow, SurfaceView surface) {
        mMessageDisplaySurface = surface;
        LinphoneCore linPhoneCore = LinphoneManager.getInstance().getLinphoneCore();
        linPhoneCore.setVideoWindow(videoWindow);
      }

      @Override
      public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl videoWindow) {
      }

      @Override
      public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl videoWindow, SurfaceView surface) {
        mCameraPreviewSurface = surface;
        LinphoneCore linPhoneCore = LinphoneManager.getInstance().getLinphoneCore();
        linPhoneCore.setPreviewWindow(mCameraPreviewSurface);
      }

      @Override
      public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl videoWindow) {
      }
    });
  }

  private void setupMessageContent() {
    mTitle.setText(mFrom);
    mDate.setText(DateTimeUtil.Companion.getFormattedDateTime(new Date(mTimestamp)));

    // mMessageId must be a decimal integer string or parseInt throws. The bitmap is loaded on the
    // computation scheduler and set on the main thread; a null bitmap leaves the image unchanged.
    mDatabase.rxGetVideoMessagePreviewImage(Integer.parseInt(mMessageId))
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Bitmap>() {
          @Override
          public void call(Bitmap bmp) {
            if (bmp != null) {
              mPreviewImage.setImageBitmap(bmp);
            }
          }
        });
  }

  /**
   * Called when the playback call connects. The flag request goes to the DatabaseManager for the
   * current SIP registration; only a true result sends the read notification and refreshes the
   * inbox.
   */
  private void setAsRead() {
    if (mMessageRead == false) {
      final RegisterSipResult sipData = SipHelper.Companion.sipData_v2();
      final DatabaseManager manager = DatabaseManager.getManager(sipData);

      manager.flagVideoMessageAsRead(Integer.parseInt(mMessageId),
          new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
              if (result == true) {
                // Notify the server that the message was read
                LpSipMessenger messenger = LpSipMessenger.getCurrentInstance();
                if (messenger != null) {
                  // Timestamp and caller are sent as decimal strings, e.g. 1500 becomes "1500".
                  messenger.sendVideoMessageReadNotification(mMessageId, "" + mTimestamp, "" + mCallerId);
                }

                // Refresh the inbox list
                InboxMainFragment.refreshInboxAdapterData();
              }
            }
          });

      // Set as soon as the request is issued, not when the result arrives, so a false result is
      // not retried by this instance.
      mMessageRead = true;
    }
  }

  private String getFormattedDateTimeString(Date date) {
    int         flags       = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
    String      timeString  = DateUtils.formatDateTime(Pelmeto.getAppContext(), date.getTime(), flags);

    return timeString;
  }

  //
  // Playback
  //

  @OnClick(R.id.playBtn)
  void onPlayBtnClick() {
    // A non-null mPreviewCall means a playback call exists, so a tap stops it. stopVideoPlayback
    // does not clear the field; the listener does that on CallEnd or Error.
    if (mPreviewCall == null) {
      startVideoPlayback();
    } else {
      stopVideoPlayback();
    }
  }

  @OnClick(R.id.deleteBtn)
  void onDeleteBtnClick() {
    deleteMessageAndBack();
  }

  private boolean mShouldTerminateCall;
  private LinphoneCall mPreviewCall;
  private AndroidVideoWindowImpl mVideoWindow;
  private final Handler mHandler = new Handler();

  /**
   * The call targets the cloud domain or the regular domain depending on the current mode. The raw
   * surface is set as the video window until Connected swaps in mVideoWindow, and the speaker is
   * switched on for the message audio.
   */
  private void startVideoPlayback() {
    RegisterSipResult sipData = SipHelper.Companion.sipData_v2();
    boolean inCloudMode = FlexiUtil.isCurrentlyInCloudMode();

    LinphoneCore lc = LinphoneManager.getInstance().getLinphoneCore();
    mPreviewCall = LinphoneManager.getInstance()
        .placeCall(mCallId, (inCloudMode) ? sipData.getCloudDomain() : sipData.getDomain(), false, false);
    lc.setVideoWindow(mMessageDisplaySurface);
    lc.enableSpeaker(true);

    showVideoUI(true);
  }

  private void stopVideoPlayback() {
    if (mPreviewCall != null) {
      LinphoneCore lc = LinphoneManager.getInstance().getLinphoneCore();

      // terminate the preview call if it is still active
      LinphoneCall.State state = mPreviewCall.getState();
      // Calls still being set up or live are terminated, and the speaker is turned off only then.
      // Otherwise just the video UI is hidden.
      if (state == LinphoneCall.State.Connected ||
          state == LinphoneCall.State.StreamsRunning ||
          state == LinphoneCall.State.OutgoingInit ||
          state == LinphoneCall.State.OutgoingProgress ||
          state == LinphoneCall.State.OutgoingEarlyMedia ||
          state == LinphoneCall.State.OutgoingRinging ||
          state == LinphoneCall.State.PausedByRemote) {
        lc.terminateCall(mPreviewCall);
        lc.enableSpeaker(false);
      }
    }

    // The surface is hidden even when no call exists or the call was not in a state that could be
    // terminated.
    showVideoUI(false);
  }

  private void showVideoUI(boolean showVideo) {
    ViewUtil.setShowView(showVideo, mMessageDisplaySurface);
  }

  /**
   * Leaves the screen first, then deletes after 500 ms on the main thread; the runnable still
   * reads this fragment's fields after the pop.
   */
  private void deleteMessageAndBack() {
    InboxMainFragment.performPopBackStack();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        InboxMainFragment.deleteVideoMessage(mMessageId, "" + mTimestamp, "" + mCallerId, mMessageHash);
      }
    }, 500);
  }

  /**
   * Reacts only to changes of mPreviewCall, compared by identity, apart from the incoming-call
   * case.
   */
  private LinphoneCoreListener mLinphoneListener = new LinphoneCoreListenerBase() {
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
      if (call == mPreviewCall) { // received state change for our video playback call
        // The core's video window moves from the raw surface to mVideoWindow if that has not yet
        // been released.
        if (state == LinphoneCall.State.Connected) {
          if (mVideoWindow != null) {
            lc.setVideoWindow(mVideoWindow);
          }
          mPlayBtn.setImageResource(R.drawable.ic_func_btn_stop);
          setAsRead();
          showVideoUI(true);
        } else if (state == LinphoneCall.State.CallEnd) {
          LinphoneCallLog.CallStatus callStatus = call.getCallLog().getStatus();
          mPlayBtn.setImageResource(R.drawable.ic_video_play);
          Log.e("@@@", "Video: received CallEnd state, status = " + callStatus);
          // A Success status only clears the call and hides the video; Aborted or Declined also
          // runs stopVideoPlayback and detaches the core's video window.
          if (callStatus == LinphoneCallLog.CallStatus.Success) {
            mPreviewCall = null;
            showVideoUI(false);
          } else if (callStatus == LinphoneCallLog.CallStatus.Aborted ||
              callStatus == LinphoneCallLog.CallStatus.Declined) {
            stopVideoPlayback();
            mPreviewCall = null;
            lc.setVideoWindow(null);
          }

          // Set only when an incoming call interrupted playback; it is reset before posting so a
          // later CallEnd does not repeat the handoff, and InCallActivity is told 1000 ms after
          // the end.
          if (mShouldTerminateCall) {
            mShouldTerminateCall = false;
            mHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                InCallActivity.handlePreviewStopped();
              }
            }, 1000);
          }
        } else if (state == LinphoneCall.State.Error) {
          // Same cleanup as an aborted call, plus a toast with the core's message; in cloud mode
          // the inbox selection is also invalidated.
          stopVideoPlayback();
          mPreviewCall = null;
          lc.setVideoWindow(null);

          Toast.makeText(getContext(), "Error while playing video: " + message, Toast.LENGTH_LONG).show();
          if (FlexiUtil.isCurrentlyInCloudMode()) {
            InboxMainFragment.invalidateSelection();
          }
        }
      } else if (state == LinphoneCall.State.IncomingReceived) {
        if (mPreviewCall != null) {
          if (state == LinphoneCall.State.IncomingReceived) {
            if (mPreviewCall != null) {
              Log.w("VideoMessagePlayback", "Should terminate current playback call: " + mPreviewCall.getCallLog().getCallId() + " because of new incoming call received");
              // Terminate video playback first; the CallEnd callback then closes the current UI
              mShouldTerminateCall = true;
              // The flag is set before terminating, so the CallEnd callback that follows knows to
              // hand control to InCallActivity.
              lc.terminateCall(mPreviewCall);
            }
          }
        }
      }
    }
  };
}
