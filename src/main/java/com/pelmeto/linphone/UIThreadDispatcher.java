package com.pelmeto.linphone;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, where the Linphone core is iterated and its callbacks run.
 */
public class UIThreadDispatcher {

    public static void dispatch(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
