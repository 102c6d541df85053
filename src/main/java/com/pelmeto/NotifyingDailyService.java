package com.pelmeto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pelmeto.comm.SipService;
import com.pelmeto.comm.VideoDoorIpBcastReceiver;

public class NotifyingDailyService extends Service {

    private BroadcastReceiver mNetworkReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("NotifyingDailyService", "onCreate");

        // From O a foreground notification needs an existing channel; this is SipService's status
        // channel, with the same settings (creating it again changes nothing).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nc = new NotificationChannel(SipService.NOTIFICATION_CHANNEL_NAME, SipService.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            nc.enableVibration(false);
            nc.setShowBadge(false);
            nc.setSound(null, null);
            getSystemService(NotificationManager.class).createNotificationChannel(nc);
        }
        Notification note = new NotificationCompat.Builder(this, SipService.NOTIFICATION_CHANNEL_NAME)
                .setSmallIcon(R.drawable.ic_note_video_door2).build();
        // startForeground with ID 1 puts the service in the foreground as soon as it is created.
        startForeground(1, note);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {


        Log.i("bootbroadcastpoc", "NotifyingDailyService");
        // A new receiver instance is created on every start command.
        mNetworkReceiver = new VideoDoorIpBcastReceiver();
        registerNetworkBroadcastForNougat();
        Log.i("bootbroadcastpoc", "Started");

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * On API 24 and above both conditions hold and registerReceiver runs twice. On API 23 only the
     * second runs, and below that neither.
     */
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
            registerReceiver(mNetworkReceiver, mIntentFilter);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
            registerReceiver(mNetworkReceiver, mIntentFilter);
        }
    }
}
