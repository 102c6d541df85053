package com.pelmeto;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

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

        Notification note = new Notification();
        // startForeground with ID 1 and a bare Notification puts the service in the foreground as
        // soon as it is created.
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
