/*
 * Hosts the main screen: a non-swipeable pager of four tab fragments built by TabsPagerAdapter,
 * which also gives the tab layout its icons, badges and drag callbacks. onCreate first checks for
 * a pending plant switch and, if one is found, restarts before any view is bound. Otherwise it
 * binds views and sets up the tabs, the worker fragment or a cloud registration, a local receiver,
 * a Realm listener and finally the static soft reference. Static methods reach the live instance
 * through that reference under LOCK. HomeBroadcastReceiver turns app events into fragment calls
 * and runs the sync spinner with a 10-second timeout.
 */
package com.pelmeto.home;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.pelmeto.Pelmeto;
import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.bookmark.BookmarkManager;
import com.pelmeto.comm.IntentFilterFactory;
import com.pelmeto.comm.SipService;
import com.pelmeto.dialog.SimplePopupDialog;
import com.pelmeto.functions.FunctionsFragment;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.inbox.InboxMainFragment;
import com.pelmeto.inbox.InboxUtil;
import com.pelmeto.inbox.NotificationHelper;
import com.pelmeto.information.InformationActivity;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.rx.RxRegisterSip;
import com.pelmeto.settings.SettingsFragment;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.util.BroadcastFacility;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.FlexiUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.UtilityKt;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;
import com.pelmeto.view.ConnectionType;
import com.pelmeto.view.NoSwipeViewPager;
import com.pelmeto.view.NotificationView;
import com.pelmeto.walkthrough.WalkthroughActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeActivity extends PelmetoActivity implements ManagerPlantInterface {

    /**
     * Page positions shared by getItem, getPageTitle, getIcon and the badge methods; TAB_COUNT is
     * what getCount reports, so adding a tab means updating every switch and this count together.
     */
    public static final int TAB_FUNCTIONS = 0;
    public static final int TAB_HOME = 1;
    public static final int TAB_INBOX = 2;
    public static final int TAB_SETTINGS = 3;
    public static final int TAB_COUNT = 4;

    /**
     * Tag of the headless WorkerFragment; setupWorkerFragment adds it under this tag, and
     * forceGoToCloud and the receiver look it up by it, getting null when it was never added.
     */
    public static final String WORKERTAG = "workerTag";

    private String TAG = "HomeActivity";

    /**
     * Extra keys of the in-app badge broadcast; the receiver reads them with defaults 0, 0 and
     * null and shows nothing unless all three are set.
     */
    public static final String TEXTBADGE = "TEXTBADGE";
    public static final String ICON1BADGE = "ICON1BADGE";
    public static final String ICON2BADGE = "ICON2BADGE";

    /**
     * Guards the writes to weakRef in onCreate and onDestroy and the static methods that
     * dereference it.
     */
    private static final Object LOCK = new Object();

    /**
     * Last created instance, set at the end of onCreate and cleared in onDestroy. A soft reference
     * can also be cleared by the garbage collector, so readers check both the reference and get()
     * for null.
     */
    private static SoftReference<HomeActivity> weakRef;

    private TabsPagerAdapter mSectionsPagerAdapter;

    NoSwipeViewPager mViewPager;
    SlidingTabLayout mTabLayout;
    NotificationView mNotificationView;
    View mHighlight;
    ImageView mSyncIcon;
    ImageView mConnectionIcon;

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * True between onResume and onPause; isHomeActivityResumed reports it for the referenced
     * instance.
     */
    private boolean mActivityResumed;

    /**
     * Added to the shared Realm in onCreate and removed in onDestroy and deregisterPlant. On any
     * change to persisted data it asks the tab layout to recompute its badge and refreshes the
     * inbox list.
     */
    private RealmChangeListener<Realm> mInboxChangeListener = new RealmChangeListener<Realm>() {
        @Override
        public void onChange(Realm realm) {
            Log.d("Home", "Persistence data has changed, should we show the badge in tabs?");
            if (mTabLayout != null) {
                mTabLayout.requestInvalidateBadge();
            }
            InboxMainFragment.refreshInboxAdapterData();
        }
    };

    /**
     * Created while the activity is constructed, so its callbacks run on the main thread; it
     * carries only the sync spinner timeout, which is why removeCallbacksAndMessages(null) may
     * clear everything queued on it.
     */
    private final Handler mSyncHandler = new Handler();
    /**
     * Set only when the layout has a connection icon; onDestroy unregisters it and sets it back to
     * null.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener;

    /**
     * Stored in preferences: FOREGROUND in onResume, BACKGROUND in onPause.
     */
    public static enum HomeActivityState {
        BACKGROUND,
        FOREGROUND;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Holds LOCK only while handing the intent to BroadcastFacility; the receiver later shows the
     * badge only when both icon ids are non-zero and the text is non-null, so showNotification(0,
     * icon, "text") displays nothing.
     */
    public static void showNotification(int iconIdToBeCentred, int iconIdLeft, String text) {
        synchronized (HomeActivity.LOCK) {
            sendBcastForShowBadgeInsideApp(iconIdToBeCentred, iconIdLeft, text);
        }
    }

    /**
     * Uses the same action string that HomeBroadcastReceiver matches in its badge branch.
     */
    public static void sendBcastForShowBadgeInsideApp(int iconIdToBeCentred, int iconIdLeft, String text) {
        Intent intent = new Intent("com.pelmeto.action.ShowBadgeInsideApp");
        intent.putExtra(ICON1BADGE, iconIdToBeCentred);
        intent.putExtra(ICON2BADGE, iconIdLeft);
        intent.putExtra(TEXTBADGE, text);
        BroadcastFacility.Companion.broadcast(intent);
    }

    /**
     * Read without LOCK; callers that need a consistent value take LOCK themselves, as the methods
     * below do.
     */
    public static SoftReference<HomeActivity> getWeakReference() {
        return weakRef;
    }

    /**
     * Returns false both when no instance has been created yet and when the reference was cleared.
     */
    public static boolean isHomeActivityResumed() {
        synchronized (LOCK) {
            if (null != getWeakReference() && null != getWeakReference().get()) {
                return getWeakReference().get().mActivityResumed;
            }
            return false;
        }
    }

    /**
     * Does nothing when no instance is alive; otherwise the badge refresh runs on the caller's
     * thread while LOCK is held.
     */
    public static void requesInvalidateTabBarBadge() {
        synchronized (LOCK) {
            if (null != getWeakReference() && null != getWeakReference().get()) {
                HomeActivity obj = getWeakReference().get();
                obj.doRequestInvalidateTabBarBadge();
            }
        }
    }

    /**
     * Same pattern: a no-op without a live instance, else the home fragment reloads bookmarks on
     * the caller's thread under LOCK.
     */
    public static void loadBookmarks() {
        synchronized (LOCK) {
            if (null != getWeakReference() && null != getWeakReference().get()) {
                HomeActivity obj = getWeakReference().get();
                obj.doLoadBookmarks();
            }
        }
    }

    /**
     * Reload phone book entries and bookmarks.
     * When no HomeActivity is alive, a reload request is broadcast instead.
     */
    public static void reloadPhoneBooks(RegisterSipResult returnedRegisterSipResult) {
        synchronized (LOCK) {
            UtilityKt.logdebug("HomeActivity", "reloadPhoneBooks(..)");
            if (null != getWeakReference() && null != getWeakReference().get()) {
                HomeActivity obj = getWeakReference().get();
                obj.doReloadBookmarksAndPhoneBooks(returnedRegisterSipResult);
            } else {
                // The passed result is not put in the intent; the receiver's reload branch reads
                // the current data from SipHelper instead and skips the reload when that is null.
                final Intent reloadIntent = new Intent("ACTION_RELOAD_PHONEBOOKS_AND_BOOKMARKS");
                BroadcastFacility.Companion.broadcast(reloadIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        UtilityKt.logdebug(TAG, "onCreate()");

        // A pending plant switch has already called finish and restarted; returning here leaves
        // the view fields and adapter unset and registers no receiver or listeners, which the null
        // checks on the receiver and preference listener in onDestroy allow for.
        if (mustSwitchPlant()) {
            return;
        }

        // Lets the first onStart after creation skip the re-sync or registration refresh.
        mJustCreated = true;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Must come before any use of the view fields, because it assigns them through
        // HomeActivity$$ViewBinder.
        ButterKnife.bind(this);

        // Setup view pages
        mSectionsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        // With four pages and a limit of 3, every page stays in range of any current page (from
        // page 1, pages 0 to 3 are kept), so later instantiateItem calls return the attached
        // fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Runs after the adapter exists, because the tab layout takes the adapter as its icon,
        // badge and drag provider.
        setupTabs();

        // Opens on the home tab, position 1, between functions and inbox.
        mViewPager.setCurrentItem(TAB_HOME);

        // check whether we were started for a call coming from a push
        boolean fromCall = getIntent().getBooleanExtra("EXTRA_INTENT_FOR_CALL_FROM_PUSH", false);
        // The extra is removed so that onSwitchPlant, which restarts with getIntent(), doesn't
        // repeat the push-call path.
        if (fromCall) {
            getIntent().removeExtra("EXTRA_INTENT_FOR_CALL_FROM_PUSH");
            // A push-started call skips setupWorkerFragment; forceGoToCloud only uses a worker
            // fragment that already exists, such as one restored by the FragmentManager.
            forceGoToCloud();
        } else {
            setupWorkerFragment();
        }

        // The local receiver and the Realm listener are both removed in onDestroy, and the Realm
        // listener also in deregisterPlant.
        registerReceiver();

        Persistence.getRealm().addChangeListener(mInboxChangeListener);

        // mConnectionIcon is an optional view; when present, its icon is loaded now and reloaded
        // each time the last-connection-mode preference key changes.
        if (mConnectionIcon != null) {
            FlexiUtil.loadConnectionTypeIconInUI(mConnectionIcon);
            mPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
                    if (ResourcesUtil.getString(R.string.pref_key_last_connection_mode).equals(key)) {
                        FlexiUtil.loadConnectionTypeIconInUI(mConnectionIcon);
                    }
                }
            };
            PreferenceUtil.addPreferenceChangeListener(mPreferenceChangeListener);
        }

        // Keep a static soft reference to this activity
        synchronized (HomeActivity.LOCK) {
            // Stored last, so the static methods only reach an instance whose views and adapter
            // are already set up.
            weakRef = new SoftReference<>(this);
        }

        // Ask once to ignore battery optimizations, so the app can keep running
        SharedPreferences sharedPreferences = Pelmeto.getAppContext().getSharedPreferences("auto_restart", Context.MODE_PRIVATE);
        // A one-time flag, under its own key: "auto_restart" in this file is the advanced
        // settings' auto-restart switch. Any non-null value stops future prompts. It is written
        // before the settings screen opens, on ActivityNotFoundException, and when the app
        // already ignores optimizations. Below M, or when PowerManager is null, nothing is written, so the check
        // runs again on the next create.
        String batteryPromptShown = sharedPreferences.getString("battery_prompt_shown", null);
        if (batteryPromptShown == null) {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = Pelmeto.getAppContext().getPackageName();
                PowerManager pm = (PowerManager) Pelmeto.getAppContext().getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
                    if (!isIgnoringBatteryOptimizations) {
                        try {
                            SharedPreferences.Editor editor = Pelmeto.getAppContext().getSharedPreferences("auto_restart", Context.MODE_PRIVATE).edit();
                            editor.putString("battery_prompt_shown", "true");
                            editor.apply();
                            intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + packageName));
                            startActivityForResult(intent, 99);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                            //scrivo nelle preferenze per la richiesta di auto_restart
                            SharedPreferences.Editor editor = Pelmeto.getAppContext().getSharedPreferences("auto_restart", Context.MODE_PRIVATE).edit();
                            editor.putString("battery_prompt_shown", "true");
                            editor.apply();
                            // The analytics value joins the SDK number and the release string with
                            // no separator, so SDK 29 with release "10" is logged as "2910".
                            String release = Build.VERSION.RELEASE;
                            int sdk = Build.VERSION.SDK_INT;
                            Bundle bundle = new Bundle();
                            bundle.putString("invalid_start_activity", sdk + release);
                            mFirebaseAnalytics.logEvent("invalid_start_activity", bundle);
                        }
                    } else {
                        //scrivo nelle preferenze per la richiesta di auto_restart
                        SharedPreferences.Editor editor = Pelmeto.getAppContext().getSharedPreferences("auto_restart", Context.MODE_PRIVATE).edit();
                        editor.putString("battery_prompt_shown", "true");
                        editor.apply();
                    }
                }
            }
        }

        //Codice che permette di richiedere permesso per la ACCESS_BACKGROUND_LOCATION
        checkPermissionDoToUpgradeBuildTarget();
        // Opens InformationActivity above home whenever the preference helper reports it is due
        // for this key; home stays underneath.
        if (PreferenceUtil.mustShowInformationActivity("informativa_Tab7sUp")) {
            startActivity(new Intent(this, InformationActivity.class));
        }
    }

    private void showBatteryOptimizationsPermissions() {
        //---->>> START MIUI GESTIONE PERMESSO BATTERY SAVED
        //per lasciare l'app sempre running senza altri permessi
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.BRAND.equalsIgnoreCase("xiaomi")) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null && !pm.isIgnoringBatteryOptimizations(getPackageName())) {
                StringBuilder sb = new StringBuilder();
                sb.append("Please allow ");
                sb.append(getString(R.string.app_name));
                sb.append(" to always run in the" +
                        " background, else our services can't be accessed when you are in distress.");
                String message = sb.toString();
                AlertDialog.Builder ad = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", getPackageName());
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null);
                ad.create().show();
            }
        }
        //end
    }

    private void checkPermissionDoToUpgradeBuildTarget() {
        // Requests when either background or fine location is not granted; the literal 0 is the
        // value of PERMISSION_GRANTED.
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(Pelmeto.getAppContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                || ContextCompat.checkSelfPermission(Pelmeto.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            // Fine location is always asked for; background location joins the list only from
            // Android 10 (Q), and both go in one request with code 123.
            List<String> perms = new ArrayList<>(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                perms.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }

            ActivityCompat.requestPermissions(this, perms.toArray(new String[0]), 123);
        }
    }

    private void forceGoToCloud() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(WORKERTAG);
        if (fragment != null) {
            ((WorkerFragment) fragment).showSpinnerDialog(false);
        }
        // The connection mode is set to Cloud before registering. Only a successful registration
        // also records Cloud as the last connection mode and sets the change-mode flag; a failure
        // is only logged.
        PreferenceUtil.setRegisterConnectionMode(ConnectionType.Cloud);
        // Registration runs on a new thread and its result is delivered on the main thread.
        RxRegisterSip.makeObservable(this, SipHelper.Companion.sipData_v2())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<RegisterSipResult>() {

                    @Override
                    public void onSuccess(RegisterSipResult value) {
                        UtilityKt.logdebug(TAG, "SIP registration success");
                        PreferenceUtil.setChangeMode(true);
                        PreferenceUtil.setLastConnectionMode(ConnectionType.Cloud);
                    }

                    @Override
                    public void onError(Throwable error) {
                        UtilityKt.logdebug(TAG, "SIP registration fail");
                    }
                });
    }

    private boolean mustSwitchPlant() {
        // The extra holds the cloud domain of the plant to make active; it is removed at once so
        // the restart in onSwitchPlant does not run this switch again.
        String domainNamePlantToDisconnect = getIntent().getStringExtra("EXTRA_CLOUD_DOMAIN_OF_DIFFERENT_PLANT");
        if (domainNamePlantToDisconnect != null) {
            getIntent().removeExtra("EXTRA_CLOUD_DOMAIN_OF_DIFFERENT_PLANT");

            MultiPlantContainer container = MultiPlantContainer.Companion.getFromPreference();
            if (container != null) {
                // Switches only when a container is saved, the selected plant has a registration
                // result, that result's domain differs from the extra, and a plant with that
                // domain is stored. For example, selected "A" with extra "B" and a stored B makes
                // B active, saves the container, restarts and returns true. Every other case
                // returns false and onCreate continues.
                if (container.getSelectedPlant().getRegisterSipResult() != null) {
                    if (!container.getSelectedPlant().getRegisterSipResult().getCloudDomain().equals(domainNamePlantToDisconnect)) {
                        PlantModel lastDisconnectedPlant = container.retrievePlant(domainNamePlantToDisconnect);
                        if (lastDisconnectedPlant != null) {
                            container.addOrUpdateToActivePlantList(lastDisconnectedPlant, true);
                            MultiPlantContainer.Companion.saveToPreference(container);

                            onSwitchPlant(lastDisconnectedPlant);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void setupTabs() {
        // The indicator uses the teal color for every tab; a divider color of 0 is fully
        // transparent in ARGB.
        mTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ResourcesUtil.getColor(R.color.teal);
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        mTabLayout.setCustomTabView(R.layout.home_tab_view, R.id.home_tab_title, R.id.home_tab_icon);
        mTabLayout.setIconProvider(mSectionsPagerAdapter);
        mTabLayout.setBadgeProvider(mSectionsPagerAdapter);
        mTabLayout.setDragAndDropCallbacks(mSectionsPagerAdapter);
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title is looked up and the result discarded; page selection has no other
                // effect here.
                getPageTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Null before the adapter exists, and for positions outside the four tabs.
     */
    private CharSequence getPageTitle(int position) {
        if (mSectionsPagerAdapter != null) {
            return mSectionsPagerAdapter.getPageTitle(position);
        }
        return null;
    }

    private void setupWorkerFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment workerFragment = fm.findFragmentByTag(WORKERTAG);
        // After recreation the FragmentManager restores the worker fragment under its tag, so it
        // is only added when missing; commit is asynchronous, so a lookup right after may still
        // return null.
        if (workerFragment == null) {
            workerFragment = new WorkerFragment();
            fm.beginTransaction().add(workerFragment, WORKERTAG).commit();
        }
    }

    private boolean mJustCreated;

    @Override
    protected void onStart() {
        super.onStart();

        UtilityKt.logdebug(TAG, "onStart()");

        // Later starts take one of two paths: a sync request when a previous sync failed,
        // otherwise a refresh of the SIP registrations.
        if (mJustCreated) {
            // Skip on the first start right after creation
            mJustCreated = false;
        } else if (PreferenceUtil.getSyncFailedOnce()) {
            Log.d(TAG, "Home UI restarted from background, execute sync procedure due to RegistrationFailed status...");
            Intent intent = new Intent("com.pelmeto.action.SipRegistrationStateFwd");
            intent.putExtra("com.pelmeto.action.ForceBootstrap#SyncLite", false);
            intent.putExtra("com.pelmeto.action.SipRegistrationDoSync?", true);
            // Sent as a system-wide broadcast to manifest receivers, not through
            // LocalBroadcastManager, so HomeBroadcastReceiver does not receive it.
            sendImplicitBroadcast(Pelmeto.getAppContext(), intent);
        } else {
            Log.d(TAG, "Home UI restarted from background, refreshing SIP registrations...");
            LinphoneManager.getInstance().refreshSipRegistration();
        }
    }

    /**
     * Turns an implicit broadcast into one explicit broadcast per manifest receiver that
     * PackageManager resolves for it, since from Android 8 implicit broadcasts no longer reach
     * most manifest-declared receivers. Receivers registered only at runtime are not returned by
     * the query, and an empty result sends nothing.
     */
    public static void sendImplicitBroadcast(Context ctxt, Intent i) {
        PackageManager pm = ctxt.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            // Copying the intent keeps the action and extras; only the component differs for each
            // receiver.
            Intent explicit = new Intent(i);
            ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
            explicit.setComponent(cn);
            ctxt.sendBroadcast(explicit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        UtilityKt.logdebug(TAG, "onResume()");

        mActivityResumed = true;

        NotificationHelper.cancelNotifications_v2(false);

        PreferenceUtil.setStateOfHomeActivity(HomeActivityState.FOREGROUND);

        // Runs on each resume, so a plant selected elsewhere while home was paused triggers a
        // restart here.
        checkCurrentPlantOtherwiseSwitch();
    }

    private void checkCurrentPlantOtherwiseSwitch() {
        // Compares the plant shown by the home fragment with the selected plant. The fragment's
        // reference register gives a domain, that domain finds a stored plant, and if the selected
        // plant's domain differs (home shows A while B is selected) the activity restarts on B.
        // Nothing happens when any piece is missing.
        HomeFragment homeFragment = (HomeFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_HOME);
        if (homeFragment != null && (homeFragment.getReferenceRegister() != null)) {
            MultiPlantContainer container = MultiPlantContainer.Companion.getFromPreference();
            if (container != null) {
                PlantModel plantModel = container.retrievePlant(homeFragment.getReferenceRegister().getCloudDomain());
                if (plantModel != null && plantModel.getRegisterSipResult() != null) {
                    if (container.getSelectedPlant().getRegisterSipResult() != null && !plantModel.getRegisterSipResult().getCloudDomain().equals(container.getSelectedPlant().getRegisterSipResult().getCloudDomain())) {
                        onSwitchPlant(container.getSelectedPlant());
                    }
                }
            }
        }
    }

    void doShowNotification(final int iconIdToBeCentred, final int iconIdLeft, final String text) {
        UtilityKt.logdebug(TAG, "doShowNotification");
        // runOnUiThread runs the update at once when already on the main thread and posts it
        // otherwise, so this overload may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNotificationView.show(iconIdToBeCentred, iconIdLeft, text);
            }
        });
    }

    void doShowNotification(int iconIdToBeCentred, int iconIdLeft, int textId) {
        // Calls the view directly, so this overload must be called on the main thread.
        mNotificationView.show(iconIdToBeCentred, iconIdLeft, textId);
    }

    private void registerReceiver() {
        mBroadcastReceiver = new HomeBroadcastReceiver();
        // Registered on the local broadcast bus only, with the filter built by
        // IntentFilterFactory; unregisterReceiver clears the field so a second call does nothing.
        LocalBroadcastManager.getInstance(Pelmeto.getAppContext()).registerReceiver(mBroadcastReceiver, IntentFilterFactory.Companion.getForegroundIntentFilter());
    }

    private void unregisterReceiver() {
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(Pelmeto.getAppContext()).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        UtilityKt.logdebug(TAG, "onPause()");

        // Both the resumed flag and the stored state are reset, mirroring onResume.
        mActivityResumed = false;

        PreferenceUtil.setStateOfHomeActivity(HomeActivityState.BACKGROUND);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        UtilityKt.logdebug(TAG, "onDestroy()");

        // A newer instance (plant switch) may already have stored itself: clear only our own.
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() == this) weakRef = null;
        }

        unregisterReceiver();

        // Removing the listener stops badge and inbox refreshes from reaching a destroyed
        // activity.
        Persistence.getRealm().removeChangeListener(mInboxChangeListener);

        if (null != mPreferenceChangeListener) {
            PreferenceUtil.removePreferenceChangeListener(mPreferenceChangeListener);
            mPreferenceChangeListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        // BEG - Customization needed to have a real hierarchical back navigation on the two sub fragment showed inside
        // a Tab
        if (mViewPager.getCurrentItem() == TAB_FUNCTIONS) {
            FunctionsFragment functionsFragment =
                    (FunctionsFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_FUNCTIONS);
            if (functionsFragment != null) {
                boolean noMoreLevels = functionsFragment.popStack();
                if (noMoreLevels == true) {
                    functionsFragment.setUserVisibleHint(true);
                    return;
                }
            }
        } else if (mViewPager.getCurrentItem() == TAB_SETTINGS) {
            SettingsFragment settingsFragment =
                    (SettingsFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_SETTINGS);
            if (settingsFragment != null) {
                boolean noMoreLevels = settingsFragment.popStack();
                if (noMoreLevels == true) {
                    settingsFragment.setUserVisibleHint(true);
                    return;
                }
            }
        } else if (mViewPager.getCurrentItem() == TAB_INBOX) {
            InboxMainFragment inboxMainFragment =
                    (InboxMainFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_INBOX);
            if (inboxMainFragment != null) {
                // The inbox checks canPopStack first and, after popping, sets the visibility hint
                // to true only when it is back at its root level.
                if (inboxMainFragment.canPopStack()) {
                    inboxMainFragment.popStack();
                    inboxMainFragment.setUserVisibleHint(!inboxMainFragment.canPopStack());
                    return;
                }
            }
        }
        // END - Customization needed to have a real hierarchical back navigation on the two sub fragment showed inside
        // a Tab
        super.onBackPressed();
    }

    private void invalidateHomeFragmentBookmarks() {
        // instantiateItem returns the fragment already attached for that page, creating it through
        // getItem only if none exists.
        HomeFragment homeFragment = (HomeFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_HOME);
        if (homeFragment != null) {
            UtilityKt.logdebug(TAG, "invalidateHomeFragmentBookmarks()");
            homeFragment.onRefreshNonDefaultUiButtons();
        }
    }

    private void doLoadBookmarks() {
        UtilityKt.logdebug(TAG, "doLoadBookmarks()");
        HomeFragment homeFragment = (HomeFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_HOME);
        if (homeFragment != null) {
            homeFragment.onLoadBookmarks();
        }
    }

    /**
     * Reload phone book entries and bookmarks
     */
    private void doReloadBookmarksAndPhoneBooks(RegisterSipResult returnedRegisterSipResult) {
        UtilityKt.logdebug(TAG, "doReloadBookmarksAndPhoneBooks(..)");

        //resetto il dataBaseHelper per fargli fare il refresh dei dati
        DatabaseHelper.forceToRecreateDatabaseManager(returnedRegisterSipResult);
        // The database manager and BookmarkManager are set up again with the new result before the
        // functions list and bookmarks reload, so the fragments read the new plant's data.
        BookmarkManager.init(returnedRegisterSipResult);

        FunctionsFragment functionsFragment =
                (FunctionsFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_FUNCTIONS);
        if (functionsFragment != null) {
            functionsFragment.reloadFunctionsListFragment();
        }
        doLoadBookmarks();
    }

    private void doRequestInvalidateTabBarBadge() {
        if (mTabLayout != null) {
            mTabLayout.requestInvalidateBadge();
        }
    }

    /**
     * Removes the selected plant, whose registration result is captured first because later steps
     * need it to unregister and to clear its data. The register task stops before anything else,
     * and if removal fails nothing more happens. With no plants left, everything is cleared and a
     * popup leads to the walkthrough. Otherwise the first remaining plant is enabled and saved,
     * the SIP client switches to it, the old plant's data is cleared and the activity restarts.
     */
    @Override
    public void deregisterPlant() {
        UtilityKt.logdebug(TAG, "deregisterPlant()");
        MultiPlantContainer multiPlantContainer = MultiPlantContainer.Companion.getFromPreference();
        if (multiPlantContainer == null) return;
        // questo registerSipResult viene usato per forzare la disconnessione
        RegisterSipResult lastRegisterSipResult = multiPlantContainer.getSelectedPlant().getRegisterSipResult();

        SipService.stopRegisterTask();

        if (multiPlantContainer.removeFromActivePlantList(lastRegisterSipResult)) {
            UtilityKt.logdebug(TAG, "deregisterPlant() -> impianto rimosso da multiPlantContainer");
            // The Realm listener is dropped before any data is cleared below, so the clearing does
            // not reach mInboxChangeListener.
            Persistence.getRealm().removeChangeListener(mInboxChangeListener);

            if (multiPlantContainer.getActivePlantList().isEmpty()) {
                UtilityKt.logdebug(TAG, "deregisterPlant() -> multiPlantContainer non ha altri impianti,  cancello tutto e porto alla inizializzazione");
                LinphoneManager.getInstance().doUnregisterThisRegisterSip(lastRegisterSipResult, null);

                //pulisco anche il DB
                Persistence.clearAllRealmAndAllDB();
                PreferenceUtil.clearAll();
                SipService.updateForegroundNotificationState(false);
                // Runs on its own thread, so the popup below shows without waiting for the token
                // reset.
                resetFirebaseToken();
                showInfoPopupOnAccountDeleted();
            } else {
                UtilityKt.logdebug(TAG, "deregisterPlant() -> abilito il primo impianto disponibile in multiPlantContainer");
                //provo a riconnettermi con l'impianto successivo
                PlantModel nextPlant = multiPlantContainer.enableFirstPlant();
                // The container is saved with the enabled plant before the restart, which reads it
                // back from preferences.
                MultiPlantContainer.Companion.saveToPreference(multiPlantContainer);
                UtilityKt.logdebug(TAG, "deregisterPlant() -> mi deregistro da LinphoneManager e provo a connettermi con l'impianto appena abilitato");

                LinphoneManager.getInstance().doUnregisterThisRegisterSip(lastRegisterSipResult, nextPlant.getRegisterSipResult());

                PreferenceUtil.setSipMagic("");
                PreferenceUtil.setSyncFailedOnce(false);
                //ora pulisco il database dalle informazioni dell'impianto disatttivato
                Persistence.clearAllRealmAndDBofOldPlant(lastRegisterSipResult);
                // Restarting last makes the new instance start with the next plant's data already
                // in place.
                onSwitchPlant(nextPlant);
            }
        }
    }

    /**
     * Dismissing the popup clears the task and opens the walkthrough, then finishes this activity.
     */
    private void showInfoPopupOnAccountDeleted() {
        SimplePopupDialog.create(R.string.settings_disclaimer_header, R.string.account_delete_wait_next_step, true, false)
                .setOnDismissListener(new SimplePopupDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(SimplePopupDialog dialog) {
                        startActivity(new Intent(HomeActivity.this, WalkthroughActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                })
                .show(getSupportFragmentManager(), "delete-confirm");
    }

    /**
     * deleteInstanceId blocks and may throw IOException, so it runs on a background thread; the
     * following getToken call asks for a new token, and its value is not used here.
     */
    private void resetFirebaseToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    FirebaseInstanceId.getInstance().getToken();
                    Log.d("DeleteAccountFragment", "Getting new token");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Records the plant's device name and registration result, then finishes and starts a new
     * instance with the same intent; the push-call and plant-switch extras were removed earlier,
     * so the new instance takes neither path again.
     */
    @Override
    public void onSwitchPlant(PlantModel plantModel) {
        UtilityKt.logdebug(TAG, "onSwitchPlant(..)");
        PreferenceUtil.setDeviceName(plantModel.getNameOfDevice());
        //scrivo il registerSipResult dell'ultimo impianto
        PreferenceUtil.setLastConnectedRegisterSipResult(plantModel.getRegisterSipResult());
        //ricreare una istaza dell'app
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Opens the walkthrough in a cleared task, flagged for adding a plant, and finishes home.
     */
    @Override
    public void startAddingPlant() {
        startActivity(new Intent(this, WalkthroughActivity.class)
                .putExtra("ADDING_NEW_PLANT", true)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Always lets the menu be shown, without changing it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * One object serves both the pager and the tab layout, so page positions and tab positions are
     * the same indices.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter
            implements SlidingTabLayout.IconProvider, SlidingTabLayout.BadgeProvider,
            SlidingTabLayout.DragAndDropCallbacks {

        private TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int page) {
            switch (page) {
                case TAB_FUNCTIONS:
                    return FunctionsFragment.newInstance();
                case TAB_INBOX:
                    return InboxMainFragment.newInstance();
                case TAB_SETTINGS:
                    return SettingsFragment.newInstance();
                // TAB_HOME and any unknown index both give the home fragment.
                default:
                    return HomeFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_FUNCTIONS:
                    return ResourcesUtil.getString(R.string.activity_home_page_title_func);
                case TAB_HOME:
                    return ResourcesUtil.getString(R.string.activity_home_page_title_main);
                case TAB_SETTINGS:
                    return ResourcesUtil.getString(R.string.activity_home_page_title_settings);
                case TAB_INBOX:
                    return ResourcesUtil.getString(R.string.activity_home_page_title_inbox);
            }
            return null;
        }

        @Override
        public int getIcon(int position) {
            switch (position) {
                case TAB_FUNCTIONS:
                    return R.drawable.ic_btn_home_tab_func;
                case TAB_HOME:
                    return R.drawable.ic_btn_home_tab_home;
                case TAB_SETTINGS:
                    return R.drawable.ic_btn_home_tab_settings;
                case TAB_INBOX:
                    return R.drawable.ic_btn_home_tab_history;
                // 0 means no icon for positions outside the four tabs.
                default:
                    return 0;
            }
        }

        /**
         * Only the inbox tab can show a badge, visible while the current plant has unread items: 3
         * unread gives VISIBLE, 0 gives GONE. The count is read on each call.
         */
        @Override
        public int getBadgeVisibility(int position) {
            switch (position) {
                case TAB_INBOX:
                    RegisterSipResult registerSipResult = SipHelper.Companion.sipData_v2();
                    boolean visible = InboxUtil.getInboxUnreadCount(registerSipResult) > 0;
                    return visible ? View.VISIBLE : View.GONE;
                default:
                    return View.GONE;
            }
        }

        @Override
        public void onHighlightStatusUpdate(SlidingTabLayout tabs, boolean visible) {
            // The tab layout decides when the highlight shows; this only toggles mHighlight's
            // visibility.
            ViewUtil.setShowViewGone(visible, mHighlight);
        }

        /**
         * Drag-and-drop callback: only the home tab refreshes its buttons, and other positions are
         * ignored.
         */
        @Override
        public void refreshNonDefaultUiButtonsHome(int position) {
            switch (position) {
                case TAB_HOME:
                    invalidateHomeFragmentBookmarks();
                    break;
                default:
            }
        }

        @Override
        public boolean canDisplayBadge(int position) {
            switch (position) {
                case TAB_INBOX:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Handles local broadcasts by action string and keeps the sync spinner state, using the
     * enclosing activity's views, adapter and handler.
     */
    private class HomeBroadcastReceiver extends BroadcastReceiver {

        /**
         * Each flag is true while its kind of sync is running; the spinner shows while either is
         * set, and the timer clears both.
         */
        private volatile boolean mNicksSpinning = false;
        private volatile boolean mVoicemailSpinning = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UtilityKt.logdebug(TAG, "HomeBroadcastReceiver -> onReceive(..) -> action: " + action);
            if ("com.pelmeto.action.DndStatus".equals(action)) {
                boolean enabled = intent.getBooleanExtra("com.pelmeto.action.DndStatus#Enabled", false);
                HomeFragment homeFragment = (HomeFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_HOME);
                if (homeFragment != null) {
                    homeFragment.setDndEnabledInUi(enabled);
                }
            } else if ("com.pelmeto.action.ForceStopCCTVorVideoMess".equals(action)) {
                // On the functions tab, one nested level is popped and any exception from popStack
                // is ignored; on the inbox tab, one level is popped if one exists.
                if (mViewPager.getCurrentItem() == TAB_FUNCTIONS) {
                    FunctionsFragment functionsFragment =
                            (FunctionsFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_FUNCTIONS);
                    if (functionsFragment != null) {
                        try {
                            boolean noMoreLevels = functionsFragment.popStack();
                            if (noMoreLevels) {
                                UtilityKt.logdebug(TAG, "FunctionsFragment.popStack(..)");
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (mViewPager.getCurrentItem() == TAB_INBOX) {
                    InboxMainFragment inboxMainFragment =
                            (InboxMainFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_INBOX);
                    if (inboxMainFragment != null) {
                        if (inboxMainFragment.canPopStack()) {
                            inboxMainFragment.popStack();
                            return;
                        }
                    }
                }
            } else if ("com.pelmeto.action.ShowBadgeInsideApp".equals(action)) {

                int iconIdToBeCentred = intent.getIntExtra(ICON1BADGE, 0);
                int iconIdLeft = intent.getIntExtra(ICON2BADGE, 0);
                String text = intent.getStringExtra(TEXTBADGE);

                if (iconIdToBeCentred != 0 && iconIdLeft != 0 && text != null) {
                    doShowNotification(iconIdToBeCentred, iconIdLeft, text);
                }
            } else if ("ACTION_RELOAD_PHONEBOOKS_AND_BOOKMARKS".equals(action)) {
                RegisterSipResult receivedRegisterSipResult = SipHelper.Companion.sipData_v2();
                if (null != receivedRegisterSipResult) {
                    doReloadBookmarksAndPhoneBooks(receivedRegisterSipResult);
                }
            } else if ("com.pelmeto.action.VoiceMailStatus".equals(action)) {
                boolean enabled = intent.getBooleanExtra("com.pelmeto.action.VoiceMailStatus#Enabled", false);
                HomeFragment homeFragment = (HomeFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_HOME);
                if (homeFragment != null) {
                    homeFragment.setVoicemailEnabledInUi(enabled);
                }
            } else if ("com.pelmeto.action.ForceBootstrap".equals(action)) {

                // Both extras default to false. With or without an active connection, forceResync
                // is called on the worker fragment if it exists; connectivity only decides whether
                // the forced bootstrap is logged first.
                boolean doLite = intent.getBooleanExtra("com.pelmeto.action.ForceBootstrap#SyncLite", false);
                boolean forceCloud = intent.getBooleanExtra("com.pelmeto.action.ForceBootstrap#ForceCloud", false);

                boolean hasActiveNetworkTraffic = false;

                ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = null;
                if (null != connManager) {
                    networkInfo = connManager.getActiveNetworkInfo();
                }
                if (networkInfo != null && networkInfo.isConnected()) {
                    hasActiveNetworkTraffic = true;
                }

                if (hasActiveNetworkTraffic) {
                    Log.d("Home", "Forcing bootstrap.. LITE = " + doLite);
                    WorkerFragment workerFragment =
                            (WorkerFragment) getSupportFragmentManager().findFragmentByTag(WORKERTAG);
                    if (workerFragment != null) {
                        workerFragment.forceResync(doLite, forceCloud);
                    }
                } else {
                    WorkerFragment workerFragment =
                            (WorkerFragment) getSupportFragmentManager().findFragmentByTag(WORKERTAG);
                    if (workerFragment != null) {
                        workerFragment.forceResync(doLite, forceCloud);
                    }
                }
            } else if ("com.pelmeto.action.VoicemailFullStatusUpdate".equals(action)) {
                // The full/not-full value is only logged; the inbox fragment is asked to redraw
                // its badges.
                boolean voicemailFull = intent.getBooleanExtra("com.pelmeto.action.VoiceMailStatus#Value", false);
                Log.d("Home", "New VM status: " + (voicemailFull ? "full" : "not full"));
                InboxMainFragment inboxMainFragment
                        = (InboxMainFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, TAB_INBOX);
                if (inboxMainFragment != null) {
                    inboxMainFragment.doInvalidateBadges();
                }
            } else if ("com.pelmeto.action.NotifyStateForegroundNotification".equals(action)) {
                WorkerFragment workerFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag(WORKERTAG);
                if (workerFragment != null) {
                    boolean isForegroundNotificationOn = intent.getBooleanExtra("com.pelmeto.action.ForegroundNotificationState", false);
                    // With the foreground notification on, the worker's spinner is dismissed; with
                    // it off, the worker shows its no-connection state.
                    if (isForegroundNotificationOn) {
                        workerFragment.dismissSpinnerDialog();
                    } else {
                        workerFragment.showNoConnection();
                    }
                }
            } else if ("SyncAsync#Nicks".equals(action)) {
                // Both sync branches do nothing without a sync icon in the layout and ignore a
                // repeated state, so two start events in a row restart the timer only once.
                if (mSyncIcon == null) {
                    return;
                }

                boolean started = intent.getBooleanExtra("SyncAsync#Started", false);
                if (mNicksSpinning == started) {
                    return;
                }

                Log.d("Spinner", "SYNC NICKS UP, started=" + started);

                if (started) {
                    mNicksSpinning = true;
                    restartTimer();
                } else {
                    mNicksSpinning = false;
                }

                invalidateSyncIcon();
            } else if ("SyncAsync#PICG".equals(action)) {
                if (mSyncIcon == null) {
                    return;
                }

                boolean started = intent.getBooleanExtra("SyncAsync#Started", false);
                if (mVoicemailSpinning == started) {
                    return;
                }

                Log.d("Spinner", "SYNC PICG STATE UP, started=" + started);

                if (started) {
                    mVoicemailSpinning = true;
                    restartTimer();
                } else {
                    mVoicemailSpinning = false;
                }

                invalidateSyncIcon();
            }
        }

        private void restartTimer() {
            // Shared by both sync kinds: any start cancels the pending timeout and schedules a new
            // one 10 s later, which clears both flags. If nicks start at 0 s and PICG at 4 s, both
            // clear at 14 s unless stop events arrive first.
            mSyncHandler.removeCallbacksAndMessages(null);
            mSyncHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopTimer();
                }
            }, 10000);
        }

        /**
         * Ends spinning no matter which sync started it: both flags are cleared and the icon
         * updated.
         */
        private void stopTimer() {
            mSyncHandler.removeCallbacksAndMessages(null);

            mVoicemailSpinning = false;
            mNicksSpinning = false;

            invalidateSyncIcon();
        }

        /**
         * Returns the input unchanged on tablets, when the fragment is not resumed, or when its
         * child back stack is empty.
         */
        private boolean shouldShowSpinner(boolean show) {
            // on phones, hide the spinner while the current tab shows a nested fragment
            if (!DeviceUtil.isTablet()) {
                int tabPosition = mViewPager.getCurrentItem();
                Fragment fragment = (Fragment) mSectionsPagerAdapter.instantiateItem(mViewPager, tabPosition);
                if (fragment != null && fragment.isResumed()
                        && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    show = false;
                }
            }

            return show;
        }

        private void invalidateSyncIcon() {
            boolean voicemailSpinningOrNickSpinningOrBothBool = mNicksSpinning || mVoicemailSpinning;
            boolean show = shouldShowSpinner(voicemailSpinningOrNickSpinningOrBothBool);

            if (mSyncIcon != null) {
                ViewUtil.setShowView(show, mSyncIcon);
                // The icon's drawable must be an AnimationDrawable or this cast throws; the
                // animation is started or stopped to match the visibility.
                AnimationDrawable animation = (AnimationDrawable) mSyncIcon.getDrawable();
                if (animation != null) {
                    if (show) {
                        animation.start();
                    } else {
                        animation.stop();
                    }
                }
            }
        }
    }
}
