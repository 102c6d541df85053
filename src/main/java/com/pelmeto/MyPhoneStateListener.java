package com.pelmeto;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelmeto.incall.InCallActivity;

public class MyPhoneStateListener extends PhoneStateListener {

    /**
     * Static flag shared by every listener instance. RINGING sets it; IDLE or a handled OFFHOOK
     * clears it.
     */
    public static Boolean phoneRinging = false;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d("MyPhoneStateListener", "IDLE");
                phoneRinging = false;
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d("MyPhoneStateListener", "OFFHOOK");


                //A call is dialing, active or on hold
                if (phoneRinging) {
                    // finisci chiamata videodoor
                    if (InCallActivity.getAppContext() != null) {
                        // The value returned by getAppContext is cast to InCallActivity here.
                        InCallActivity mInCallActivity = (InCallActivity) InCallActivity.getAppContext();


                        mInCallActivity.doTerminateCallDueToStandardCall();
                    }

                    phoneRinging = false;

                }

                break;

            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("MyPhoneStateListener", "RINGING");
                phoneRinging = true;
                break;
        }
    }
}
