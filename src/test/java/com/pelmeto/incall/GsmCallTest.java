package com.pelmeto.incall;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A GSM call answered during an intercom call ends the intercom call (ServiceReceiver, MyPhoneStateListener). */
public class GsmCallTest extends PlantTestBase.Configured {

    @Test
    public void answeredGsmCallEndsTheIntercomCall() throws Exception {
        MemoryLinphoneCore core = TestPlant.core();
        LinphoneCall call = core.receiveCall("10", mPlant.sip().getDomain(), null, null);
        InCallActivity screen = CallScreen.fromSipService();
        CallScreen.press(screen, R.string.activity_incall_btn_answer);
        TestPlant.waitFor(() -> call.getState() == LinphoneCall.State.StreamsRunning);

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+390212345678");
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+390212345678");

        TestPlant.waitFor(screen::isFinishing);
        assertEquals(LinphoneCall.State.CallEnd, call.getState());
    }
}
