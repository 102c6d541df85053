package com.pelmeto.incall;

import android.app.Application;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.util.PreferenceUtil;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.linphone.core.MemoryLinphoneCore;
import org.linphone.core.Reason;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Call home and a video call to a contact, placed from the call screen, answered by the far end and ended. */
public class OutgoingCallTest extends PlantTestBase.Configured {

    @Test
    public void callHomeAndVideoCallArePlacedAnsweredAndEnded() throws Exception {
        MemoryLinphoneCore core = TestPlant.core();
        String domain = mPlant.sip().getDomain();
        Application app = RuntimeEnvironment.getApplication();

        // call home: the apartment intercom of the phone book (MAGIC_APT_INTERCOM 1005), audio only
        InCallActivity.startCallHome(app);
        InCallActivity home = CallScreen.open(shadowOf(app).getNextStartedActivity()).get();
        MemoryLinphoneCore.Call call = core.lastOutgoingCall();
        assertEquals("sip:1005@" + domain, call.getRemoteAddress().asString());
        assertEquals(LinphoneCore.MediaDirection.RecvOnly, call.getParams().getVideoDirection());
        assertEquals(LinphoneCore.MediaDirection.SendRecv, call.getParams().getAudioDirection());
        assertEquals("Phone", call.getParams().getCustomHeader("MyName"));
        TestPlant.waitFor(() -> call.getState() == LinphoneCall.State.OutgoingRinging);
        core.answerOutgoing(call);
        TestPlant.waitFor(() -> call.getState() == LinphoneCall.State.StreamsRunning);
        assertEquals(call.getCallLog().getCallId(), PreferenceUtil.getGUICurrentVoipCallId());
        core.endCall(call);
        TestPlant.waitFor(home::isFinishing);
        assertEquals("ic_call_out", app.getResources().getResourceEntryName(
                CallScreen.history(call.getCallLog().getCallId()).getIconRes2()));

        // a video call to the neighbour (FunctionDetailsFragment's video button), hung up here
        InCallActivity.startCallInvite(app, "6", true, true);
        InCallActivity video = CallScreen.open(shadowOf(app).getNextStartedActivity()).get();
        MemoryLinphoneCore.Call videoCall = core.lastOutgoingCall();
        assertEquals("sip:6@" + domain, videoCall.getRemoteAddress().asString());
        assertEquals(LinphoneCore.MediaDirection.SendRecv, videoCall.getParams().getVideoDirection());
        core.answerOutgoing(videoCall);
        TestPlant.waitFor(() -> videoCall.getState() == LinphoneCall.State.StreamsRunning);
        CallScreen.press(video, R.string.activity_incall_btn_hangup);
        TestPlant.waitFor(video::isFinishing);
        assertEquals(LinphoneCallLog.CallStatus.Success, videoCall.getCallLog().getStatus());
    }

    @Test
    public void refusedOrUnplaceableCallClosesTheScreen() throws Exception {
        MemoryLinphoneCore core = TestPlant.core();
        Application app = RuntimeEnvironment.getApplication();

        InCallActivity.startCallInvite(app, "6", false, true);
        InCallActivity busy = CallScreen.open(shadowOf(app).getNextStartedActivity()).get();
        MemoryLinphoneCore.Call call = core.lastOutgoingCall();
        core.refuseOutgoing(call, Reason.Busy);
        TestPlant.waitFor(busy::isFinishing);
        assertEquals("ic_call_out", app.getResources().getResourceEntryName(
                CallScreen.history(call.getCallLog().getCallId()).getIconRes2()));

        // no network: the INVITE cannot be sent, the screen closes at once
        core.setNetworkReachable(false);
        InCallActivity.startCallInvite(app, "6", false, true);
        InCallActivity none = CallScreen.open(shadowOf(app).getNextStartedActivity()).get();
        assertTrue(none.isFinishing());
        assertEquals(call, core.lastOutgoingCall());
    }
}
