package com.pelmeto.incall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.comm.SipService;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.incall.model.ExtraInfoCall;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.ActuatorItem;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.util.ActuationsUtil;
import com.pelmeto.util.FlexiUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.view.CheckablePelmetoButton;
import com.pelmeto.view.NotificationView;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.Reason;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import static com.pelmeto.util.UtilityKt.logdebug;

/**
 * The call screen for the current LinphoneCall: an incoming call started by SipService, or an
 * outgoing one started by startCallHome / startCallInvite. While it lives, the call id is stored
 * as the GUI call id (PreferenceUtil), which InCallUtil.isCurrentlyInCall, ForwardCallActivity and
 * the 2-wire watchdog read. It finishes when its call ends.
 */
public class InCallActivity extends PelmetoActivity {

    private static final String EXTRA_STOP_PREVIEW = "com.pelmeto.action.SipIncomingCallShowActivity#StopPreview";
    private static final String EXTRA_CALL_TO = "InCallActivity$CallTo";
    private static final String EXTRA_VIDEO = "InCallActivity$Video";
    private static final String EXTRA_AUDIO = "InCallActivity$Audio";

    private static final int REQUEST_FORWARD = 1;
    /**
     * Longer than ForwardCallActivity's confirmation (350 ms + 2000 ms), so a forward it made can
     * still return its result before the forward screen is closed.
     */
    private static final int FWD_UI_CLOSE_DELAY_MILLIS = 2500;

    /**
     * The live screen, or null. Set in onCreate and cleared in onDestroy.
     */
    private static InCallActivity sInstance;

    private GLSurfaceView mVideoSurface;
    private TextView mNameTextView;
    private TextView mStatusTextView;
    private RecyclerView mButtonsRecycler;
    private NotificationView mNotificationView;
    private AndroidVideoWindowImpl mVideoWindow;

    private LinphoneCall mCall;
    private String mCallId = "";
    private String mNickname = "";
    private boolean mOutgoing;
    private boolean mAnswered;
    private boolean mVideoShown;
    private boolean mMicMuted;
    private boolean mSpeakerOn;
    private boolean mWaitingPreviewStop;
    private boolean mResumed;
    private boolean mForwardUiOpen;
    private boolean mCallEnded;
    private final List<ActuatorItem> mActuators = new ArrayList<>();

    private final BroadcastReceiver mBcastRecvr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.pelmeto.action.HaveCallInfo".equals(action)) {
                onCallInfo(intent.getStringExtra("EXTRA_INFO_FOR_CALL"));
            } else if ("com.pelmeto.action.ForceEndOrBusyCurrentCall".equals(action)) {
                hangUp();
            }
        }
    };

    /**
     * Follows only the call this screen shows, matched by call id.
     */
    private final LinphoneCoreListener mCallListener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            if (mCall == null || !mCallId.equals(call.getCallLog().getCallId())) {
                return;
            }
            logdebug(InCallConstants.TAG, "callState(..) -> " + mCallId + ": " + state);
            if (state == LinphoneCall.State.Connected || state == LinphoneCall.State.StreamsRunning) {
                onCallConnected();
            } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
                onCallEnded();
            }
        }
    };

    //region statics called by the rest of the app

    public static Context getAppContext() {
        return sInstance;
    }

    public static boolean isAlive() {
        return sInstance != null && !sInstance.isFinishing();
    }

    /**
     * Shows the banner on the call screen when it is showing.
     *
     * @return false when there is no call screen in front, so the caller shows it elsewhere.
     */
    public static boolean showNotification(final int iconIdToBeCentred, final int iconIdLeft, final String text) {
        final InCallActivity activity = sInstance;
        if (activity == null || !activity.mResumed || activity.isFinishing()) {
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.mNotificationView.show(iconIdToBeCentred, iconIdLeft, text);
            }
        });
        return true;
    }

    /**
     * The call to the own apartment intercom.
     */
    public static void startCallHome(final Context context) {
        new DatabaseHelper().rxGetMagicAptIntercomSipAddress()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer aptAddress) {
                        if (aptAddress == null || aptAddress <= 0) {
                            Log.w(InCallConstants.TAG, "startCallHome(..) -> no apartment intercom in the phone book");
                            return;
                        }
                        startCallInvite(context, String.valueOf(aptAddress), false, true);
                    }
                });
    }

    /**
     * Opens the call screen, which sends the INVITE to sipId (LinphoneManager.placeCall): video
     * and audio choose SendRecv or RecvOnly for each stream.
     */
    public static void startCallInvite(Context context, String sipId, boolean video, boolean audio) {
        Intent intent = new Intent(context, InCallActivity.class);
        intent.putExtra(EXTRA_CALL_TO, sipId);
        intent.putExtra(EXTRA_VIDEO, video);
        intent.putExtra(EXTRA_AUDIO, audio);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void handleCallReplaced(String oldCallId, String newCallId) {
        InCallActivity activity = sInstance;
        if (activity != null && activity.mCallId.equals(oldCallId)) {
            LinphoneCall newCall = activity.findCall(newCallId);
            if (newCall != null) {
                Log.d(InCallConstants.TAG, "Call " + oldCallId + " replaced by " + newCallId);
                activity.bindCall(newCall);
            }
        }
    }

    /**
     * The video-message preview that held the core has ended: go on with the incoming call.
     */
    public static void handlePreviewStopped() {
        InCallActivity activity = sInstance;
        if (activity != null && activity.mWaitingPreviewStop) {
            activity.mWaitingPreviewStop = false;
            activity.setupIncomingCall();
        }
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incall);

        mVideoSurface = (GLSurfaceView) findViewById(R.id.incall_video_surface);
        mNameTextView = (TextView) findViewById(R.id.incall_name);
        mStatusTextView = (TextView) findViewById(R.id.incall_status);
        mButtonsRecycler = (RecyclerView) findViewById(R.id.incall_buttons);
        mNotificationView = (NotificationView) findViewById(R.id.incall_notification_view);
        mButtonsRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        ViewUtil.setShowView(false, mVideoSurface);

        sInstance = this;

        final LinphoneCore lc = LinphoneManager.getInstance().getLinphoneCore();
        mVideoWindow = new AndroidVideoWindowImpl(mVideoSurface, (SurfaceView) findViewById(R.id.incall_preview_surface),
                new AndroidVideoWindowImpl.VideoWindowListener() {
                    @Override
                    public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl androidVideoWindow, SurfaceView surfaceView) {
                        if (mVideoShown) {
                            lc.setVideoWindow(mVideoWindow);
                        }
                    }

                    @Override
                    public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl androidVideoWindow) {
                    }

                    @Override
                    public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl androidVideoWindow, SurfaceView surfaceView) {
                        lc.setPreviewWindow(surfaceView);
                    }

                    @Override
                    public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl androidVideoWindow) {
                    }
                });
        lc.addListener(mCallListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelmeto.action.HaveCallInfo");
        filter.addAction("com.pelmeto.action.ForceEndOrBusyCurrentCall");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastRecvr, filter);

        final Intent intent = getIntent();
        LinphoneCall current = findCall(PreferenceUtil.getGUICurrentVoipCallId());
        if (current != null) {
            // back to a call this screen already showed (notification tap, re-creation)
            mOutgoing = current.getDirection() == CallDirection.Outgoing;
            bindCall(current);
            setVideoShown(mOutgoing || InCallUtil.callShouldHaveVideo(current));
            if (current.getState() == LinphoneCall.State.IncomingReceived) {
                mStatusTextView.setText(R.string.activity_incall_status_incoming);
                LinphoneManager.getInstance().startRinging();
            } else if (current.getState() == LinphoneCall.State.OutgoingRinging) {
                mStatusTextView.setText(R.string.activity_incall_status_outgoing);
            } else {
                onCallConnected();
            }
        } else if (intent.hasExtra(EXTRA_CALL_TO) && savedInstanceState == null) {
            placeOutgoingCall(intent.getStringExtra(EXTRA_CALL_TO),
                    intent.getBooleanExtra(EXTRA_VIDEO, false), intent.getBooleanExtra(EXTRA_AUDIO, true));
        } else if (intent.getBooleanExtra(EXTRA_STOP_PREVIEW, false)) {
            // the preview call still holds audio and video: wait for handlePreviewStopped
            mWaitingPreviewStop = true;
        } else {
            setupIncomingCall();
        }
    }

    private void setupWindow() {
        final Window window = getWindow();
        // An incoming call shows over the lock screen and turns the screen on.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sInstance == this) {
            sInstance = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastRecvr);
        LinphoneManager lm = LinphoneManager.getInstance();
        if (lm != null && lm.getLinphoneCore() != null) {
            lm.getLinphoneCore().removeListener(mCallListener);
            lm.getLinphoneCore().setPreviewWindow(null);
            if (mVideoShown) {
                lm.getLinphoneCore().setVideoWindow(null);
            }
            if (!mAnswered && !mOutgoing) {
                lm.stopRinging();
            }
        }
        mVideoWindow.release();
    }

    //region call setup

    private void placeOutgoingCall(String sipId, boolean video, boolean audio) {
        RegisterSipResult sipData = SipHelper.Companion.sipData_v2();
        String domain = FlexiUtil.isCurrentlyInCloudMode() ? sipData.getCloudDomain() : sipData.getDomain();
        LinphoneManager lm = LinphoneManager.getInstance();

        mOutgoing = true;
        lm.setAudioManagerInCallMode();
        lm.requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
        LinphoneCall call = lm.placeCall(sipId, domain, video, audio);
        if (call == null) {
            Log.w(InCallConstants.TAG, "Could not call " + sipId);
            lm.requestAudioFocusEndCall();
            finish();
            return;
        }
        bindCall(call);
        if (video) {
            setVideoShown(true);
        }
        mStatusTextView.setText(R.string.activity_incall_status_outgoing);
        rebuildButtons();
    }

    /**
     * Takes the call the core is ringing for, or closes when there is none.
     */
    private void setupIncomingCall() {
        LinphoneCall incoming = null;
        for (LinphoneCall call : LinphoneManager.getInstance().getLinphoneCore().getCalls()) {
            if (call.getState() == LinphoneCall.State.IncomingReceived) {
                incoming = call;
            }
        }
        if (incoming == null) {
            Log.w(InCallConstants.TAG, "No incoming call to show");
            finish();
            return;
        }
        mOutgoing = false;
        bindCall(incoming);
        setVideoShown(InCallUtil.callShouldHaveVideo(incoming));
        mStatusTextView.setText(R.string.activity_incall_status_incoming);
        LinphoneManager.getInstance().startRinging();
        rebuildButtons();
    }

    /**
     * Makes call the one this screen shows: stores its id as the GUI call id, shows the caller's
     * name and loads the door actuators of the caller.
     */
    private void bindCall(LinphoneCall call) {
        mCall = call;
        mCallId = call.getCallLog().getCallId();
        PreferenceUtil.setGUICurrentVoipCallId(mCallId);

        RegisterSipResult sipData = SipHelper.Companion.sipData_v2();
        try {
            CallNicknameFetcher fetcher = new CallNicknameFetcher(call);
            mNickname = mOutgoing || InCallUtil.isCallFromP(call)
                    ? fetcher.huntNicknameForOutgoingOrPortineria(sipData)
                    : fetcher.huntNickname(sipData);
        } catch (Exception e) {
            // a caller name that is not a number
            mNickname = call.getRemoteAddress().getUserName();
        }
        mNameTextView.setText(mNickname);

        mActuators.clear();
        try {
            new DatabaseHelper().rxGetActuatorListForItem(Integer.parseInt(sipData.getGid()), InCallUtil.getGidForIncomingCall(call))
                    .subscribe(new Action1<ActuatorItem>() {
                        @Override
                        public void call(ActuatorItem actuatorItem) {
                            mActuators.add(actuatorItem);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.w(InCallConstants.TAG, "No actuators for this call: " + throwable.getMessage());
                        }
                    });
        } catch (NumberFormatException e) {
            Log.w(InCallConstants.TAG, "Plant gid is not a number: " + sipData.getGid());
        }
        rebuildButtons();
    }

    private LinphoneCall findCall(String callId) {
        if (TextUtils.isEmpty(callId)) {
            return null;
        }
        for (LinphoneCall call : LinphoneManager.getInstance().getLinphoneCore().getCalls()) {
            if (callId.equals(call.getCallLog().getCallId())) {
                return call;
            }
        }
        return null;
    }

    //endregion

    //region call states

    private void onCallConnected() {
        LinphoneManager lm = LinphoneManager.getInstance();
        lm.stopRinging();
        lm.setAudioManagerInCallMode();
        lm.requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
        lm.setSpeakerEnabled(mSpeakerOn);
        lm.getLinphoneCore().muteMic(mMicMuted);
        lm.setPresenceActivityOnThePhone(SipHelper.Companion.sipData_v2());
        mAnswered = true;
        mStatusTextView.setText(R.string.running_call);
        rebuildButtons();
    }

    private void onCallEnded() {
        if (mCallEnded) {
            return;
        }
        mCallEnded = true;
        RegisterSipResult sipData = SipHelper.Companion.sipData_v2();
        LinphoneManager lm = LinphoneManager.getInstance();
        lm.stopRinging();
        lm.requestAudioFocusEndCall();
        lm.setPresenceActivityOnline(sipData);
        InCallUtil.persistCallLogStatus(mCall.getCallLog(), !mOutgoing, mNickname, sipData);
        PreferenceUtil.setGUICurrentVoipCallId("");
        SipService.removeNotification();

        if (mForwardUiOpen) {
            // The forward screen may be showing its confirmation; close it if it does not return.
            mButtonsRecycler.postDelayed(mCloseForwardUi, FWD_UI_CLOSE_DELAY_MILLIS);
        } else {
            closeForwardUiAndFinish();
        }
    }

    private final Runnable mCloseForwardUi = new Runnable() {
        @Override
        public void run() {
            closeForwardUiAndFinish();
        }
    };

    private void closeForwardUiAndFinish() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelmeto.action.CloseFwdCallUI"));
        finish();
    }

    //endregion

    //region user actions

    private void answer() {
        if (mCall == null || mAnswered) {
            return;
        }
        LinphoneManager lm = LinphoneManager.getInstance();
        lm.stopRinging();
        try {
            lm.getLinphoneCore().acceptCall(mCall);
        } catch (Exception e) {
            Log.e(InCallConstants.TAG, "Could not answer " + mCallId + ": " + e.getMessage());
            return;
        }
        lm.notifyCallAnswered(mCall, SipHelper.Companion.sipData_v2());
    }

    /**
     * Hangs up the call, or declines it as busy while it is still ringing here.
     */
    private void hangUp() {
        if (mCall == null) {
            finish();
            return;
        }
        LinphoneCore lc = LinphoneManager.getInstance().getLinphoneCore();
        if (!mOutgoing && !mAnswered) {
            lc.declineCall(mCall, Reason.Busy);
        } else {
            lc.terminateCall(mCall);
        }
    }

    /**
     * A GSM call went off-hook (MyPhoneStateListener): the intercom call is dropped.
     */
    public void doTerminateCallDueToStandardCall() {
        Log.w(InCallConstants.TAG, "Standard call answered, dropping " + mCallId);
        hangUp();
    }

    private void setVideoShown(boolean show) {
        mVideoShown = show;
        ViewUtil.setShowView(show, mVideoSurface);
        LinphoneManager.getInstance().getLinphoneCore().setVideoWindow(show ? mVideoWindow : null);
    }

    private void onCallInfo(String json) {
        try {
            ExtraInfoCall info = new ExtraInfoCall(json);
            if (info.hasCallType()) {
                setVideoShown(info.isCallType_Video());
                rebuildButtons();
            }
        } catch (Exception e) {
            Log.w(InCallConstants.TAG, "Bad call info: " + json);
        }
    }

    private void startForward() {
        Intent intent = new Intent(this, ForwardCallActivity.class);
        intent.putExtra(ForwardCallActivity.ARG_CALL_ID, mCallId);
        intent.putExtra(ForwardCallActivity.ARG_SRC_SIP_ID, InCallUtil.getGidForIncomingCall(mCall));
        mForwardUiOpen = true;
        startActivityForResult(intent, REQUEST_FORWARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FORWARD) {
            mForwardUiOpen = false;
            if (resultCode == RESULT_OK && data != null) {
                Log.d(InCallConstants.TAG, "Call forwarded to " + data.getStringExtra(ForwardCallActivity.ARG_RETURN_FWD_USERNAME));
            }
            if (mCallEnded) {
                mButtonsRecycler.removeCallbacks(mCloseForwardUi);
                finish();
            }
        }
    }

    //endregion

    /**
     * Ringing: answer and decline. Outgoing or answered: hang up, microphone, speaker, video and,
     * once answered, forward. The caller's door actuators follow.
     */
    private void rebuildButtons() {
        List<InCallButton> buttons = new ArrayList<>();

        if (!mOutgoing && !mAnswered) {
            buttons.add(makeButton(R.string.activity_incall_btn_answer, R.drawable.ic_func_btn_call, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer();
                }
            }));
        }
        buttons.add(makeButton(R.string.activity_incall_btn_hangup, R.drawable.ic_close_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        }));
        if (mOutgoing || mAnswered) {
            buttons.add(makeCheckable(R.string.activity_incall_btn_mute, R.drawable.ic_incall_mic, mMicMuted,
                    new CheckablePelmetoButton.OnCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(CheckablePelmetoButton button, boolean checked, boolean isUserInteraction) {
                            if (isUserInteraction) {
                                mMicMuted = checked;
                                LinphoneManager.getInstance().getLinphoneCore().muteMic(checked);
                            }
                        }
                    }));
            buttons.add(makeCheckable(R.string.activity_incall_btn_speaker, R.drawable.ic_call_vivavoice, mSpeakerOn,
                    new CheckablePelmetoButton.OnCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(CheckablePelmetoButton button, boolean checked, boolean isUserInteraction) {
                            if (isUserInteraction) {
                                mSpeakerOn = checked;
                                LinphoneManager.getInstance().setSpeakerEnabled(checked);
                            }
                        }
                    }));
            buttons.add(makeCheckable(R.string.activity_incall_btn_video, R.drawable.ic_func_btn_video, mVideoShown,
                    new CheckablePelmetoButton.OnCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(CheckablePelmetoButton button, boolean checked, boolean isUserInteraction) {
                            if (isUserInteraction) {
                                setVideoShown(checked);
                            }
                        }
                    }));
        }
        if (mAnswered) {
            buttons.add(makeButton(R.string.activity_incall_btn_forward, R.drawable.ic_call_out, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startForward();
                }
            }));
        }
        for (final ActuatorItem actuator : mActuators) {
            InCallButton door = new InCallButton();
            door.setActuator(true);
            door.setActuatorName(actuator.getName());
            door.setIconRes(actuator.getButtonIconResource());
            door.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActuationsUtil.triggerActuation(actuator);
                }
            });
            buttons.add(door);
        }

        // A new adapter each time: the checkable holders keep every listener they were bound with.
        mButtonsRecycler.setAdapter(new InCallButtonsAdapter(this, buttons));
    }

    private InCallButton makeButton(int titleRes, int iconRes, View.OnClickListener listener) {
        InCallButton button = new InCallButton();
        button.setTitleRes(titleRes);
        button.setIconRes(iconRes);
        button.setClickListener(listener);
        return button;
    }

    private InCallButton makeCheckable(int titleRes, int iconRes, boolean checked,
                                       CheckablePelmetoButton.OnCheckedChangedListener listener) {
        InCallButton button = new InCallButton();
        button.setTitleRes(titleRes);
        button.setIconRes(iconRes);
        button.setCheckable(true);
        button.setChecked(checked);
        button.setCheckedChangedListener(listener);
        return button;
    }
}
