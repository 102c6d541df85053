package com.pelmeto.home;

import android.content.Intent;
import android.view.View;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.view.CheckablePelmetoButton;

import org.junit.Test;
import org.linphone.core.MemoryLinphoneCore;
import org.linphone.core.Reason;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab's silent, DND and voicemail toggles and its call-home button. */
public class HomeTogglesTest extends PlantTestBase.Configured {

    private static MemoryLinphoneCore.Message last(MemoryLinphoneCore core) {
        List<MemoryLinphoneCore.Message> sent = core.sentMessages();
        return sent.get(sent.size() - 1);
    }

    private static String lastSent(MemoryLinphoneCore core) {
        return last(core).getTo().getUserName() + " " + last(core).getText();
    }

    @Test
    public void togglesFollowTheIntercomAndCallHomeCalls() throws Exception {
        HomeActivity home = HomeTestSupport.startHome().get();
        View view = HomeTestSupport.homeFragment(home).getView();
        MemoryLinphoneCore core = TestPlant.core();

        CheckablePelmetoButton silent = view.findViewById(R.id.btn_silent);
        silent.performClick();
        assertTrue(PreferenceUtil.isDeviceSilentOfSpecificPlant(mPlant.sip()));

        // DND: the message goes to the apartment intercom (MAGIC_APT_INTERCOM 1005); delivered, it stays on.
        CheckablePelmetoButton dnd = view.findViewById(R.id.btn_dnd);
        dnd.performClick();
        TestPlant.waitFor(() -> lastSent(core).equals("1005 DND;ON") && "Delivered".equals(String.valueOf(last(core).getState())));
        HomeTestSupport.idle();
        assertTrue(dnd.isChecked());

        // Voicemail: the intercom refuses, so the toggle falls back.
        CheckablePelmetoButton voicemail = view.findViewById(R.id.btn_voicemail);
        boolean before = voicemail.isChecked();
        core.setMessageAnswer(Reason.Declined);
        voicemail.performClick();
        assertEquals(!before, voicemail.isChecked());
        TestPlant.waitFor(() -> voicemail.isChecked() == before);
        assertEquals("1005 VOICEMAIL;" + (before ? "OFF" : "ON"), lastSent(core));

        // Call home: the call screen opens for the apartment intercom.
        view.findViewById(R.id.btn_call_home).performClick();
        HomeTestSupport.idle();
        Intent call = shadowOf(home).getNextStartedActivity();
        while (call != null && !InCallActivity.class.getName().equals(call.getComponent().getClassName())) {
            call = shadowOf(home).getNextStartedActivity();
        }
        assertEquals("1005", call.getStringExtra("InCallActivity$CallTo"));
        assertFalse(call.getBooleanExtra("InCallActivity$Video", true));
    }
}
