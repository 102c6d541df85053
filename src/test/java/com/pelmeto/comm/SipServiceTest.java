package com.pelmeto.comm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelmeto.Pelmeto;
import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * SipService's 10-minute alarm re-registers and a network change re-registers; its foreground
 * notification follows the result, and a failed registration asks Home for a full sync.
 */
public class SipServiceTest extends PlantTestBase {

    private Application app() {
        return (Application) Pelmeto.getAppContext();
    }

    /** Hands every start of SipService the app asked for to the running service. */
    private void deliverStarts(ServiceController<SipService> service) {
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (SipService.class.getName().equals(started.getComponent().getClassName())) {
                service.withIntent(started).startCommand(0, 1);
            }
        }
    }

    private void waitForStatus(ServiceController<SipService> service, int text) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        TestPlant.waitFor(() -> {
            deliverStarts(service);
            Notification n = shadowOf(nm).getNotification(4675);
            return app().getString(text).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
    }

    @Test
    public void alarmAndNetworkChangeReRegisterAndNotificationFollows() throws Exception {
        // Built before Linphone starts, as when the service is the first part of the app to run.
        ServiceController<SipService> service = Robolectric.buildService(SipService.class);
        mPlant = TestPlant.configure(false);
        service.create();
        while (shadowOf(app()).getNextStartedService() != null) ; // the registration of the set-up
        List<Boolean> syncLite = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncLite.add(intent.getBooleanExtra("com.pelmeto.action.ForceBootstrap#SyncLite", true));
            }
        }, new IntentFilter("com.pelmeto.action.ForceBootstrap"));

        service.withIntent(new Intent(app(), SipService.class).setAction("com.pelmeto.action.PeriodicRefresh")).startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(10 * 60 * 1000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 2000);

        int registrations = TestPlant.core().registrations().size();
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 1);
        TestPlant.waitFor(() -> TestPlant.core().registrations().size() > registrations);
        waitForStatus(service, R.string.sip_service_status_registered);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm()); // the next alarm of the chain

        TestPlant.core().setRegistrarAnswer(403, "Forbidden");
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForStatus(service, R.string.sip_service_status_not_registered);
        TestPlant.waitFor(() -> syncLite.contains(false)); // a full sync after the failure
    }
}
