package com.pelmeto.comm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelmeto.MyFirebaseMessagingService;
import com.pelmeto.Pelmeto;
import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.incall.CallScreen;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes handed to MyFirebaseMessagingService.onMessageReceived, and their notifications tapped,
 * through SipService's SmartLaunchHome.
 */
public class PushMessageTest extends PlantTestBase {

    private MyFirebaseMessagingService mService;
    private NotificationManager mNotifications;

    @Before
    public void startService() {
        mService = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        mNotifications = (NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void push(String domain, String type, String panda, String text, String callId) {
        Map<String, String> data = new HashMap<>();
        data.put("domain-name", domain);
        data.put("loc-args", "sip:110@" + domain);
        data.put("push-type", type);
        data.put("call-id", callId);
        if (panda != null) data.put("panda", panda);
        if (text != null) data.put("text-message", text);
        mService.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
    }

    private Notification notificationTitled(String title) {
        for (Notification n : shadowOf(mNotifications).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    @Test
    public void informativeAndOldPushesWithoutPlant() {
        mService.onMessageReceived(new RemoteMessage.Builder("app")
                .setNotification(new RemoteMessage.Notification("News", "New firmware", null)).build());
        Notification informative = shadowOf(mNotifications).getNotification(374);
        assertEquals("New firmware", informative.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        mService.onMessageReceived(new RemoteMessage.Builder("app").setData(Collections.singletonMap("alert", "x")).build());
        assertNotNull(shadowOf(mNotifications).getNotification(274));
    }

    @Test
    public void callPushRegistersSelectedPlant() throws Exception {
        mPlant = TestPlant.configure(false);
        int registrations = TestPlant.core().registrations().size();
        push(mPlant.sip().getCloudDomain(), "call", null, null, "call-1");
        TestPlant.waitFor(() -> PreferenceUtil.getLastConnectionMode() == 2);
        assertTrue(TestPlant.core().registrations().size() > registrations);
    }

    /** A second plant, not selected, with no gateway of its own. */
    private String addOfficePlant() {
        PlantModel office = new PlantModel();
        office.setNameOfPlant("Office");
        office.setRegisterSipResult(TestPlant.create(false).sip());
        MultiPlantContainer container = MultiPlantContainer.Companion.getFromPreference();
        container.addOrUpdateToActivePlantList(office, false);
        MultiPlantContainer.Companion.saveToPreference(container);
        return office.getRegisterSipResult().getCloudDomain();
    }

    private Notification officeInboxNotification() {
        return notificationTitled(Pelmeto.getAppContext().getString(R.string.activity_home_page_title_inbox) + " - Office");
    }

    @Test
    public void alertPushForOtherPlantNotifiesOncePerCallId() throws Exception {
        mPlant = TestPlant.configure(false);
        String office = addOfficePlant();
        push(office, "message", "black", "Fire drill at 10", "msg-1");
        push(office, "message", "black", "Fire drill at 10", "msg-1");
        Notification n = officeInboxNotification();
        assertNotNull(n);
        assertEquals(1, n.number);
    }

    @Test
    public void tappedCallNotificationOfOtherPlantSwitchesHomeToIt() throws Exception {
        mPlant = TestPlant.configure(false);
        String office = addOfficePlant();
        PreferenceUtil.setStateOfHomeActivity(HomeActivity.HomeActivityState.FOREGROUND);
        push(office, "call", null, null, "call-2");

        Intent tap = shadowOf(officeInboxNotification().contentIntent).getSavedIntent();
        Robolectric.buildService(SipService.class, tap).create().startCommand(0, 1);
        Intent home = shadowOf((Application) Pelmeto.getAppContext()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("EXTRA_INTENT_FOR_CALL_FROM_PUSH", false));

        // Home selects the other plant and starts again on it
        HomeActivity switching = Robolectric.buildActivity(HomeActivity.class, home).create().get();
        assertTrue(switching.isFinishing());
        assertEquals(office, MultiPlantContainer.Companion.getFromPreference()
                .getSelectedPlant().getRegisterSipResult().getCloudDomain());
    }

    @Test
    public void tappedNotificationOfSelectedPlantDuringACallReturnsToTheCall() throws Exception {
        mPlant = TestPlant.configure(false);
        MemoryLinphoneCore core = TestPlant.core();
        core.receiveMessage("110", mPlant.sip().getDomain(), "Parcel at the door", Collections.singletonMap("Panda", "white"));
        TestPlant.waitFor(() -> shadowOf(mNotifications).getNotification(mPlant.plant().getNotificationId()) != null);
        Intent tap = shadowOf(shadowOf(mNotifications).getNotification(mPlant.plant().getNotificationId()).contentIntent).getSavedIntent();

        LinphoneCall call = core.receiveCall("10", mPlant.sip().getDomain(), null, null);
        InCallActivity screen = CallScreen.fromSipService();
        CallScreen.press(screen, R.string.activity_incall_btn_answer);
        TestPlant.waitFor(() -> call.getState() == LinphoneCall.State.StreamsRunning);

        Application app = (Application) Pelmeto.getAppContext();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Robolectric.buildService(SipService.class, tap).create().startCommand(0, 1);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), back.getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        assertFalse(screen.isFinishing());
    }
}
