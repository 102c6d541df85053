package com.pelmeto.incall;

import android.os.Vibrator;
import android.view.View;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.inbox.CallHistoryDTO;
import com.pelmeto.util.PreferenceUtil;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.MemoryLinphoneCore;
import org.linphone.core.Reason;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An incoming intercom call reaches the call screen through GlobalLinphoneListener and SipService. */
public class IncomingCallTest extends PlantTestBase {

    @Test
    public void answeredOpensTheDoorRefusesASecondCallAndHangsUp() throws Exception {
        mPlant = TestPlant.create(false);
        // a lock on the main door (GID 10), for this apartment (GA 5)
        mPlant.gateway().rubricaRow("ACTUATOR_LIST", "ID", 2, "NAME", "Lock", "GID_PE", 10, "ATT_ID", 1, "ICON", 1, "MSG", "OPEN;1")
                .rubricaRow("ACTUATOR_RULES", "ID", 2, "ACTUATOR_ID", 2, "GA_GID", 5);
        mPlant.save();
        MemoryLinphoneCore core = TestPlant.core();
        String domain = mPlant.sip().getDomain();

        LinphoneCall call = core.receiveCall("10", domain, null, null);
        InCallActivity screen = CallScreen.fromSipService();
        assertEquals("Main door", CallScreen.name(screen));
        String callId = call.getCallLog().getCallId();

        CallScreen.press(screen, R.string.activity_incall_btn_answer);
        TestPlant.waitFor(() -> call.getState() == LinphoneCall.State.StreamsRunning);
        assertEquals(callId, PreferenceUtil.getGUICurrentVoipCallId());

        CallScreen.press(screen, "Lock");
        TestPlant.waitFor(() -> !core.sentMessages().isEmpty());
        MemoryLinphoneCore.Message open = core.sentMessages().get(0);
        assertEquals("OPEN;1", open.getText());
        assertEquals("command", open.getCustomHeader("Panda"));
        assertEquals("sip:10@" + domain, open.getTo().asString());

        // a second call while this one is live is refused Busy and kept in the call history
        LinphoneCall second = core.receiveCall("11", domain, null, null);
        assertEquals("ic_call_missed", screen.getResources().getResourceEntryName(CallScreen.history(second.getCallLog().getCallId()).getIconRes2()));
        assertEquals(Reason.Busy, ((MemoryLinphoneCore.Call) second).getReason());
        assertFalse(screen.isFinishing());
        // so is one from a caller whose SIP user name is not a number, recorded under that name
        LinphoneCall reception = core.receiveCall("reception", domain, null, null);
        assertEquals("reception", CallScreen.history(reception.getCallLog().getCallId()).getTitle());
        assertEquals(Reason.Busy, ((MemoryLinphoneCore.Call) reception).getReason());
        assertFalse(screen.isFinishing());

        CallScreen.press(screen, R.string.activity_incall_btn_hangup);
        TestPlant.waitFor(screen::isFinishing);
        assertEquals(LinphoneCallLog.CallStatus.Success, call.getCallLog().getStatus());
        assertEquals("", PreferenceUtil.getGUICurrentVoipCallId());
        CallHistoryDTO record = CallScreen.history(callId);
        assertEquals("Main door", record.getTitle());
        assertTrue(record.isRead());
    }

    @Test
    public void unansweredCallIsMissedAndUnreadWhileADeclinedOneIsRead() throws Exception {
        mPlant = TestPlant.configure(false);
        MemoryLinphoneCore core = TestPlant.core();

        // the intercom gives up: a missed call, unread in the inbox
        LinphoneCall missed = core.receiveCall("10", mPlant.sip().getDomain(), null, null);
        InCallActivity screen = CallScreen.fromSipService();
        core.endCall(missed);
        TestPlant.waitFor(screen::isFinishing);
        CallHistoryDTO record = CallScreen.history(missed.getCallLog().getCallId());
        assertEquals("ic_call_missed", screen.getResources().getResourceEntryName(record.getIconRes2()));
        assertFalse(record.isRead());

        // hung up here while ringing: refused Busy, kept as read
        LinphoneCall declined = core.receiveCall("10", mPlant.sip().getDomain(), null, null);
        InCallActivity second = CallScreen.fromSipService();
        CallScreen.press(second, R.string.activity_incall_btn_hangup);
        TestPlant.waitFor(second::isFinishing);
        assertEquals(Reason.Busy, ((MemoryLinphoneCore.Call) declined).getReason());
        assertEquals(LinphoneCallLog.CallStatus.Declined, declined.getCallLog().getStatus());
        assertTrue(CallScreen.history(declined.getCallLog().getCallId()).isRead());
    }

    /** The plant set silent while the phone rings: the call's vibration still stops when the call ends. */
    @Test
    public void vibrationStopsWhenTheCallEndsAfterThePlantIsSetSilent() throws Exception {
        mPlant = TestPlant.configure(false);
        MemoryLinphoneCore core = TestPlant.core();
        LinphoneCall call = core.receiveCall("10", mPlant.sip().getDomain(), null, null);
        InCallActivity screen = CallScreen.fromSipService();
        ShadowVibrator vibrator = shadowOf(screen.getApplication().getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());

        PreferenceUtil.setDeviceSilentOfSpecificPlant(true, mPlant.sip());
        core.endCall(call);
        TestPlant.waitFor(screen::isFinishing);
        assertFalse(vibrator.isVibrating());
    }

    /** A call that rings while Home is not in the foreground wakes the screen only until the call ends. */
    @Test
    public void screenWakeLockOfACallOutsideHomeIsReleasedWhenTheCallEnds() throws Exception {
        mPlant = TestPlant.configure(false);
        PreferenceUtil.setStateOfHomeActivity(HomeActivity.HomeActivityState.BACKGROUND);
        MemoryLinphoneCore core = TestPlant.core();
        LinphoneCall call = core.receiveCall("10", mPlant.sip().getDomain(), null, null);
        InCallActivity screen = CallScreen.fromSipService();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        core.endCall(call);
        TestPlant.waitFor(screen::isFinishing);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The intercom's call info (a system message) switches the live call screen's video. */
    @Test
    public void callInfoMessageSwitchesTheVideoOfTheLiveCall() throws Exception {
        mPlant = TestPlant.configure(false);
        MemoryLinphoneCore core = TestPlant.core();
        String domain = mPlant.sip().getDomain();
        LinphoneCall call = core.receiveCall("10", domain, null, null);
        InCallActivity screen = CallScreen.fromSipService();
        CallScreen.press(screen, R.string.activity_incall_btn_answer);
        TestPlant.waitFor(() -> call.getState() == LinphoneCall.State.StreamsRunning);
        View video = screen.findViewById(R.id.incall_video_surface);
        assertEquals(View.INVISIBLE, video.getVisibility());

        // a video call now (MEDIA_TYPE 1): the video is shown
        core.receiveMessage("10", domain, "CALL_INFO;{\"MEDIA_TYPE\":1,\"REASON\":3,\"SIP_ID\":1}",
                Collections.singletonMap("Panda", "blue"));
        TestPlant.waitFor(() -> video.getVisibility() == View.VISIBLE);
        assertFalse(screen.isFinishing());
    }
}
