/*
 * Full-screen launch screen that decides where the app starts. On creation, if the flexi flag in
 * preferences is false, it clears the preferences and starts an asynchronous wipe of the Realm
 * data and then the databases. It then waits briefly before routing to the walkthrough or to home.
 * Before going home it makes sure a multi-plant container is saved in preferences and records the
 * selected plant's last SIP registration result.
 */
package com.pelmeto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.pelmeto.helper.SipHelper;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.persist.Persistence;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.UtilityKt;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.walkthrough.WalkthroughActivity;

import io.realm.Realm;

public class SplashActivity extends PelmetoActivity {

    /**
     * Routing runs this many milliseconds after onCreate has returned, not inside it.
     */
    private static final int SPLASH_DELAY_MILLIS = 100;

    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity, and the
     * posted routing runs there.
     */
    private final Handler mHandler = new Handler();

    private String TAG = "SplashActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so both window changes come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // The reset does not block routing: the delayed doStuff is posted anyway and may run
        // before the asynchronous deletion finishes.
        boolean currentAppFlexi = PreferenceUtil.isFlexiApp();
        if (!currentAppFlexi){
            Log.d("Pelmeto", "Current app flexi is " + true + " but last install was " + currentAppFlexi + ", so resetting config");
            resetApp();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doStuff();
            }
        }, SPLASH_DELAY_MILLIS);
    }

    /**
     * Preferences are cleared at once, Realm's deleteAll runs in a background transaction, and
     * only its success callback deletes the databases; no error callback is given, so a failed
     * transaction skips that step.
     */
    private void resetApp(){
        PreferenceUtil.clearAll();
        Persistence.getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.deleteAll();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                //realm.deleteAll called async, then deleting databases via manager
                DatabaseManager.deleteAllDatabases_v2();
            }
        });


    }

    /**
     * Either starts the walkthrough (if the app wasn't already configured) or goes to Home.
     */
    private void doStuff() {

        UtilityKt.logdebug(TAG, "doStuff()");

        if (!isConfigured()) {
            UtilityKt.logdebug(TAG, "doStuff() -> Device NON configurato -> avvio il wizard");
            openWalkthrough();
        } else {
            UtilityKt.logdebug(TAG, "doStuff() -> Device già configurato precedentemente -> vado in home");

            // When preferences hold no container, one is built from the SIP data and saved, so
            // later launches reuse it.
            MultiPlantContainer multiPlantContainer = MultiPlantContainer.Companion.getFromPreference();
            if (multiPlantContainer == null) {
                multiPlantContainer = MultiPlantContainer.Companion.initializeWith(this, SipHelper.Companion.sipData_v2());
                MultiPlantContainer.Companion.saveToPreference(multiPlantContainer);
            }
            // Requires the container to have a selected plant.
            PreferenceUtil.setLastConnectedRegisterSipResult(multiPlantContainer.getSelectedPlant().registerSipResult);

            goHome();
        }
    }

    private void openWalkthrough() {
        Intent next = new Intent(SplashActivity.this, WalkthroughActivity.class);
        // CLEAR_TASK with NEW_TASK drops this screen and any earlier activities from the back
        // stack.
        next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(next);
        finish();
    }

    private void goHome() {
        Intent next_home = new Intent(SplashActivity.this, HomeActivity.class);
        next_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(next_home);
        finish();
    }

    private boolean isConfigured() {
        return PreferenceUtil.isDeviceConfigured();
    }

}
