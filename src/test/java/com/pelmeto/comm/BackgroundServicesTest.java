package com.pelmeto.comm;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.pelmeto.AppTestBase;
import com.pelmeto.MyJobService;
import com.pelmeto.NotifyingDailyService;
import com.pelmeto.Pelmeto;
import com.pelmeto.util.PreferenceUtil;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyJobService through the job dispatcher and NotifyingDailyService, started by the host. */
public class BackgroundServicesTest extends AppTestBase {

    @Test
    public void jobServiceRunsTheDispatchedJob() throws Exception {
        Application app = (Application) Pelmeto.getAppContext();
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(app));
        dispatcher.schedule(dispatcher.newJobBuilder().setService(MyJobService.class).setTag("my-job-tag").build());
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());

        // The host starts the job: a JobParameters for its id, the other fields left empty.
        Constructor<?> ctor = null;
        for (Constructor<?> c : android.app.job.JobParameters.class.getDeclaredConstructors()) {
            if (!Arrays.asList(c.getParameterTypes()).contains(Parcel.class)) ctor = c;
        }
        Object[] args = new Object[ctor.getParameterCount()];
        Class<?>[] types = ctor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? (Object) job.getId() : types[i] == boolean.class ? (Object) false : null;
        }
        ctor.setAccessible(true);
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        assertTrue(service.onStartJob((android.app.job.JobParameters) ctor.newInstance(args)));
    }

    @Test
    public void dailyServiceRunsInForegroundAndRestartsSipAtBoot() {
        Application app = (Application) Pelmeto.getAppContext();
        NotifyingDailyService service = Robolectric.buildService(NotifyingDailyService.class).create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // on a channel that exists, which the system requires of a foreground notification
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        assertNotNull("channel id", channel);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));

        PreferenceUtil.setDeviceConfigured(true);
        app.getSharedPreferences("auto_restart", Context.MODE_PRIVATE).edit().putString("auto_restart", "true").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SipService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.pelmeto.action.SipRegistrationRefresh", started.getAction());
    }
}
