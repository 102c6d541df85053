package com.pelmeto;

import android.app.Application;
import android.content.Context;

import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.persist.Persistence;
import com.pelmeto.util.PreferenceUtil;

/**
 * The application. It keeps the application context for the static helpers and sets up the
 * preferences and the Realm configuration once per process.
 */
public class Pelmeto extends Application {

    private static Context sAppContext;

    /**
     * Set by SipService; only held here.
     */
    public static LinphoneManager lpman;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // First: ResourcesUtil reads the context's resources when its class is loaded, and both
        // inits below read it.
        sAppContext = getApplicationContext();

        PreferenceUtil.init();
        Persistence.init();
    }
}
