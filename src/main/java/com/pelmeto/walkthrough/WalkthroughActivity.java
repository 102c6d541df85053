/*
 * Drives a step-by-step setup wizard that adds an intercom plant to the app. Each step is a
 * fragment in R.id.container. Fragments report their result through the WalkthroughCallbacks
 * methods, which choose the next fragment and push it onto the back stack. A PlantModel is created
 * at the first configuration step, filled in by the later steps, and saved into the
 * MultiPlantContainer in preferences before control passes to HomeActivity. The chosen intercom
 * code, the SIP-registration flag and the plant survive recreation through the saved-instance
 * Bundle. ErrorCodeWizard turns the wizard's "[Err. NN]" labels into user-facing messages.
 */
package com.pelmeto.walkthrough;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelmeto.Pelmeto;
import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.bookmark.BookmarkManager;
import com.pelmeto.dialog.SimplePopupDialog;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.qr.QRComputationResult;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.LanguageUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.QRUtils;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;
import com.google.gson.Gson;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import static com.pelmeto.util.UtilityKt.logdebug;

public class WalkthroughActivity extends PelmetoActivity implements WalkthroughCallbacks {
    private String TAG = "WalkthroughActivity";

    /**
     * Holds the spinning wheel pushed by the configuration QR step; it is reassigned each time
     * that step decodes a code.
     */
    SpinningWheelFragment spinningWheelFragment;

    /**
     * Intent extra key. When true, the wizard opens directly on ConfigurationStep0Fragment instead
     * of the language chooser, and pressing back on that step returns to home.
     */
    public static final String ADDING_NEW_PLANT_FROM_HOME = "ADDING_NEW_PLANT";
    //viene usata per capire se siamo in configurazione iniziale oppure se siamo in Configurazione da Home
    private boolean isForAddingAnotherPlant = false;
    /**
     * Number of the intercom model picked in onIntercomModelChosen. It is 0 until a model is
     * chosen, and fragments read it through getIntercomModelChoosen.
     */
    private int intercomModelChoosen = 0;
    /**
     * Set by onConnectionStep1Done. In onConfigurationStep4Done it decides the PICG-gateway
     * preference, which is stored as its negation, and whether step five runs or the wizard goes
     * straight home.
     */
    private boolean sipRegistration;
    /**
     * Plant under construction. It is created in onConfigurationStep0Done, then given the hotspot
     * QR result, the two-wire flags, the device name and the SIP data before it is saved.
     */
    private PlantModel nuovoPlantModel;
    /**
     * Loaded from preferences on every create, or left empty if nothing is stored. The finished
     * plant is added to it and written back in onConfigurationStep4Done.
     */
    private MultiPlantContainer multiPlantContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        // Read before setupFragments, because this flag chooses which fragment opens the wizard.
        isForAddingAnotherPlant = getIntent().getBooleanExtra(ADDING_NEW_PLANT_FROM_HOME, false);

        // Fragments are installed only on a fresh start. On recreate the FragmentManager has
        // already restored the current step, and running setupFragments again would replace that
        // step with the first one.
        if (savedInstanceState == null) {
            setupFragments();
        } else {
            // The FragmentManager restores the current step; the wizard's own state comes back here.
            nuovoPlantModel = new Gson().fromJson(savedInstanceState.getString("nuovoPlantModel"), PlantModel.class);
            intercomModelChoosen = savedInstanceState.getInt("intercomModelChoosen");
            sipRegistration = savedInstanceState.getBoolean("sipRegistration");
        }

        // Runs on both fresh start and recreate. onConfigurationStep4Done saves the container
        // right after changing it, so the stored copy is current here.
        multiPlantContainer = MultiPlantContainer.Companion.getFromPreference();
        if (multiPlantContainer == null) {
            multiPlantContainer = new MultiPlantContainer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The plant is stored as a JSON string. A null plant, which is the state before
        // configuration step 0, is written as the JSON literal null and comes back as null.
        outState.putString("nuovoPlantModel", new Gson().toJson(nuovoPlantModel));
        outState.putInt("intercomModelChoosen", intercomModelChoosen);
        outState.putBoolean("sipRegistration", sipRegistration);
    }

    private void setupFragments() {
        // On tablets, a master pane showing the step overview sits beside the container.
        if (DeviceUtil.isTablet()) {
            setupMasterFragment();
        }
        // No back-stack entry is added here, so this step is the root. Back from it reaches
        // onBackPressed with nothing to pop.
        if (isForAddingAnotherPlant) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, 0, R.anim.slide_in_left, 0)
                    .replace(R.id.container, ConfigurationStep0Fragment.Companion.create())
                    .commitAllowingStateLoss();
        } else {
            setupLanguageChooserFragment();
        }
    }

    /**
     * install the master view on tablets
     */
    private void setupMasterFragment() {
        OverviewFragment master = OverviewFragment.create();

        FragmentManager fm = getSupportFragmentManager();
        // Plain commit with no back-stack entry, so popping wizard steps never removes the master
        // pane.
        fm.beginTransaction()
                .replace(R.id.master, master)
                .commit();
    }

    /**
     * insert the language chooser on screen
     */
    private void setupLanguageChooserFragment() {
        FragmentManager fm = getSupportFragmentManager();

        // Runs only on a fresh start; after a recreate (e.g. LanguageUtil.restartActivity) the
        // FragmentManager restores the chooser.
        LanguageChooserFragment langchooser = LanguageChooserFragment.newInstance();
        // Not added to the back stack because it is the first step; back from it leaves the
        // activity.
        fm.beginTransaction()
                .replace(R.id.container, langchooser, "locale-chooser")
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*
            mostra un popup di cambio lingua dopo un cambio di lingua effettuato.
            rappresenta un indicazione visiva all'utente
         */

        if (PreferenceUtil.isLocaleUpdated()) {
            PreferenceUtil.setLocaleUpdated(false);
            SimplePopupDialog dialog = SimplePopupDialog
                    .create(PreferenceUtil.getCurrentApplicationLocaleName(),
                            getString(R.string.walkthrough_locale_changed_successfully)
                            , true, false)
                    .setOnDismissListener(new SimplePopupDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(SimplePopupDialog dialog) {
                            pushFragment(ConfigurationStep0Fragment.Companion.create());
                        }
                    });
            dialog.show(getSupportFragmentManager(), "locale");
        }
    }

    /**
     * shows the next fragment in wizard and stores it on the stack of navigation
     *
     * @param next the fragment that will be shown
     * @param id   the fragment on stack that can be reached back pushing 'back' button or calling
     *             the popBackStack(..)
     */
    private void pushFragment(Fragment next, String id) {
        // A null fragment commits nothing, and the current step stays on screen.
        if (next != null) {
            FragmentManager fm = getSupportFragmentManager();
            // Uses slide-in enter and pop-enter animations with no exit animations. Replace plus
            // addToBackStack lets back undo exactly this transaction and show the previous step.
            // commitAllowingStateLoss lets a push that arrives after onSaveInstanceState, for
            // example from an Rx or dialog callback, still run; such a transaction is not part of
            // the saved state.
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, 0, R.anim.slide_in_left, 0)
                    .replace(R.id.container, next)
                    .addToBackStack(id)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * shows the next fragment in wizard
     *
     * @param next the fragment that will be shown
     */
    private void pushFragment(Fragment next) {
        pushFragment(next, null);
    }

    /**
     * jumps to some fragment on stack and discards the inversed path
     *
     * @param id a tag that have been stored in backstack through addToBackStack(..) method
     */
    private void popBackStack(String id) {
        FragmentManager fm = getSupportFragmentManager();
        // With flags 0, the entry named id stays on top and only the entries pushed after it are
        // popped, so popBackStack("conn2") shows ConnectionStep2Fragment again. A name that is not
        // on the stack pops nothing.
        fm.popBackStack(id, 0);
    }

    @Override
    public int getIntercomModelChoosen() {
        return intercomModelChoosen;
    }

    @Override
    @Deprecated
    public void onLocaleSelected(LanguageChooserFragment fragment, final String locale, String description) {
        // The dialog only asks for confirmation. Only on confirm is the locale stored and applied
        // and the activity restarted. The locale-updated flag set there makes onResume after the
        // restart show the success popup and move on to ConfigurationStep0Fragment.
        SimplePopupDialog dialog = SimplePopupDialog
                .create(description, LanguageUtil.getLocaleDescriptionForChanging(locale), true, true)
                .setConfirmListener(new SimplePopupDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(SimplePopupDialog dialog) {
                        PreferenceUtil.setCurrentApplicationLocale(locale);
                        PreferenceUtil.setCurrentApplicationLocaleName(description);
                        PreferenceUtil.setLocaleUpdated(true);
                        LanguageUtil.setLocale(WalkthroughActivity.this, locale);
                        LanguageUtil.restartActivity(WalkthroughActivity.this);
                    }
                });
        dialog.show(getSupportFragmentManager(), "locale");
    }

    @Override
    public void onLocaleGoToNextStep(LanguageChooserFragment fragment) {
        logdebug(TAG, "onLocaleGoToNextStep(..)");
        pushFragment(ConfigurationStep0Fragment.Companion.create());
    }

    @Override
    public void onConnectionStep0Chosen(final ListItemDTO item) {
        // Only numbers 1 and 3 lead anywhere: 1 opens the link info and 3 opens intercom
        // selection. Any other number pushes nothing and leaves the current step on screen.
        int selected = item.getNumber();
        switch (selected) {
            case 1:
                pushFragment(ConnectionLinkInfoFragment.create());
                break;
            case 3:
                pushFragment(IntercomSelectionFragment.create());
        }
    }

    @Override
    public void onIntercomModelChosen(ListItemDTO item) {
        // Stored before branching, so the getter and the saved state hold the code even when it
        // matches no case. The 2F model goes through FirstStepFragment. The 40515, 40517 and IP
        // models skip it and continue as if step 1 ended with SIP registration on.
        intercomModelChoosen = item.getNumber();
        switch (intercomModelChoosen) {
            case ListItemDTO.intercomCode_2F:
                pushFragment(FirstStepFragment.create());
                break;
            case ListItemDTO.intercomCode_40515:
            case ListItemDTO.intercomCode_40517:
            case ListItemDTO.intercomCode_IP:
                onConnectionStep1Done(true);
                break;
        }
    }

    @Override
    public void onConnectionStep1Done(final boolean sipRegistration) {
        logdebug(TAG, "onConnectionStep1Done(..)");
        Log.d(WalkthroughConstants.TAG, "Connection Step 1 done, SIP registration? " + sipRegistration);
        // Kept because the final configuration step reads it. ConnectionStep2Fragment is pushed
        // under the name "conn2" so that onConnectionStep4RetryRequested can return to it.
        this.sipRegistration = sipRegistration;
        pushFragment(ConnectionStep2Fragment.create(sipRegistration), "conn2");
    }

    @Override
    public void onConnectionStep2Done(final boolean sipRegistration) {
        Log.d(WalkthroughConstants.TAG, "Connection Step 2 done, SIP registration? " + sipRegistration);
        // With SIP registration the hotspot QR scan and its spinning wheel are skipped, and the
        // user goes straight to naming the device. Without it, the QR reader opens in connection
        // mode (argument false).
        Fragment next = sipRegistration ? ConfigurationStep1Fragment.create() : QRReaderFragment.create(false);

        //if the Android version is Marshmallow or later, so is >=23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!sipRegistration) {
                requestPermission();
            }
        }

        pushFragment(next);
    }

    private void requestPermission() {
        // A request is made if any one of coarse, fine or background location is missing.
        if (ContextCompat.checkSelfPermission(Pelmeto.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(Pelmeto.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(Pelmeto.getAppContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            List<String> permissionsList = new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));

            // Background location is added to the request only on API 29 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }

            String[] permissions = permissionsList.toArray(new String[0]);
            // 123 is the request code that onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, permissions, 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The result of this request ends here and is not passed to super; every other request
            // code goes to super.
            case 123: {
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onConnectionStep3Done(final QRReaderFragment qrcodefragment, final BarcodeResult qrcode) {
        logdebug(TAG, "onConnectionStep3Done(..)");
        Log.d(WalkthroughConstants.TAG, "Connection Step 3 done");

        // decodeQR(false) parses the scan on the computation scheduler. The callback is observed
        // on the main thread because it writes preferences and the plant and commits a fragment
        // transaction. The gateway preference is set to true with SIP data derived from the QR
        // result, and the same result is kept in the plant as its hotspot QR.
        QRUtils
                .decodeQR(qrcode, false)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QRComputationResult>() {
                    @Override
                    public void call(QRComputationResult qrComputationResult) {
                        PreferenceUtil.putUsePICGAsGateway(true, RegisterSipResult.transformFromQRComputationResult(qrComputationResult));
                        nuovoPlantModel.setQrcodeHotspot(qrComputationResult);
                        pushFragment(SpinningWheelFragment.create(qrComputationResult));
                    }
                });
    }

    @Override
    public void onConnectionStep4Done(SpinningWheelFragment fragment, boolean success) {
        logdebug(TAG, "onConnectionStep4Done(..)");
        Log.d(WalkthroughConstants.TAG, "Connection Step 4 done, success? " + success);
        // Moves on to device naming whatever success holds; the flag only reaches the log.
        pushFragment(ConfigurationStep1Fragment.create());
    }

    @Override
    public void onConnectionStep4RetryRequested(SpinningWheelFragment fragment) {
        logdebug(TAG, "onConnectionStep4RetryRequested(..)");
        Log.d(WalkthroughConstants.TAG, "Connection Step 4 retry requested");
        // Returns to ConnectionStep2Fragment and discards the QR reader and spinning wheel pushed
        // after it.
        popBackStack("conn2");
    }

    /*
        creiamo il nuovo impianto con nome e icona scelti
        e proseguiamo con la scelta del modello di citofono
     */
    @Override
    public void onConfigurationStep0Done(ConfigurationStep0Fragment fragment, String plantName, PlantModel.PlantIconType plantIconType) {
        logdebug(TAG, "onConfigurationStep0Done(..)");
        // A new model is created each time step 0 completes, so redoing step 0 drops anything set
        // earlier.
        nuovoPlantModel = new PlantModel();
        nuovoPlantModel.setIconOfPlant(plantIconType);
        nuovoPlantModel.setNameOfPlant(plantName);

        // Passing number 3 reuses onConnectionStep0Chosen to push IntercomSelectionFragment, the
        // same as choosing item 3 there.
        onConnectionStep0Chosen(new ListItemDTO(3, "", false));
    }

    @Override
    public void onConfigurationStep1Done(ConfigurationStep1Fragment fragment, String deviceName) {
        logdebug(TAG, "onConfigurationStep1Done(..)");
        Log.d(WalkthroughConstants.TAG, "Configuration Step 1 done, deviceName=" + deviceName);
        // The device name goes both into the plant and into the global device-name preference.
        nuovoPlantModel.setNameOfDevice(deviceName);
        PreferenceUtil.setDeviceName(deviceName);
        // Pushed under the name "conf2", the target of onConfigurationStep4RetryRequested.
        pushFragment(ConfigurationStep2Fragment.create(), "conf2");
    }

    @Override
    public void onConfigurationStep2Done(final ConfigurationStep2Fragment fragment) {
        logdebug(TAG, "onConfigurationStep2Done(..)");
        Log.d(WalkthroughConstants.TAG, "Configuration Step 2 done");
        // True opens the QR reader in configuration mode; the connection path passes false.
        pushFragment(QRReaderFragment.create(true));
    }

    @Override
    public void onConfigurationStep3Done(final QRReaderFragment qrcodefragment, final BarcodeResult qrcode) {
        logdebug(TAG, "onConfigurationStep3Done(..)");
        Log.d(WalkthroughConstants.TAG, "Configuration Step 3 done");

        // Uses the same background-decode, main-thread-callback pattern as onConnectionStep3Done,
        // but with decode flag true. The two-wire flags from the QR result are copied into the
        // plant, and the spinning wheel is kept in a field.
        QRUtils
                .decodeQR(qrcode, true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QRComputationResult>() {
                    @Override
                    public void call(QRComputationResult qrComputationResult) {
                        spinningWheelFragment = SpinningWheelFragment.create(qrComputationResult);
                        nuovoPlantModel.set2Fili(qrComputationResult.is2Fili());
                        nuovoPlantModel.set2FiliVersione2(qrComputationResult.is2FiliVersione2());
                        pushFragment(spinningWheelFragment);
                    }
                });
    }

    @Override
    public void onConfigurationStep4Done(final SpinningWheelFragment fragment) {
        logdebug(TAG, "onConfigurationStep4Done(..) -> is from stepFour");
        RegisterSipResult sipData;
        // The SIP data comes from SipHelper. It is put into the plant, and the plant is added to
        // the active list and the container saved, before the gateway, configured and bookmark
        // steps use the same data.
        sipData = SipHelper.Companion.sipData_v2();

        nuovoPlantModel.setRegisterSipResult(sipData);
        multiPlantContainer.addOrUpdateToActivePlantList(nuovoPlantModel, true);
        MultiPlantContainer.Companion.saveToPreference(multiPlantContainer);

        // Stores true when there was no SIP registration and false when there was, the negation of
        // the flag.
        PreferenceUtil.putUsePICGAsGateway(!sipRegistration, sipData);
        PreferenceUtil.setDeviceConfigured(true);        // config was ok
        logdebug(TAG, "onConfigurationStep4Done(..) -> BookmarkManager.init()");

        BookmarkManager.init(sipData);

        // With SIP registration, the same spinning wheel runs step five, and
        // onConfigurationStep5Done goes home later. Without it, the wizard goes home now.
        if (sipRegistration) {
            fragment.startStepFive();
        } else {
            goHomeAndFinish();
        }
    }

    @Override
    public void onConfigurationStep4RetryRequested(SpinningWheelFragment fragment) {
        logdebug(TAG, "onConfigurationStep4RetryRequested(..)");
        Log.d(WalkthroughConstants.TAG, "Configuration Step 4 retry requested");
        // Returns to ConfigurationStep2Fragment, dropping the QR reader and spinning wheel pushed
        // after it.
        popBackStack("conf2");
    }

    @Override
    public void onConfigurationStep5Done() {
        logdebug(TAG, "onConfigurationStep5Done(..) -> is from stepFive");
        goHomeAndFinish();
    }

    @Override
    public void onBackPressed() {
        /**
         * gestiamo il back della SpinningWheel
         */
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back is ignored while a spinning wheel is in the container. When adding another plant,
        // back on step 0 writes the selected plant's device name back to preferences and launches
        // home, and super.onBackPressed still runs after that. In every other case the default
        // back pops the previous step or leaves the activity.
        if (fragmentManager != null) {
            Fragment curentFragment = fragmentManager.findFragmentById(R.id.container);
            if (curentFragment instanceof SpinningWheelFragment) {
                return;
            } else if (curentFragment instanceof ConfigurationStep0Fragment) {
                if (isForAddingAnotherPlant) {
                    PreferenceUtil.setDeviceName(multiPlantContainer.getSelectedPlant().getNameOfDevice());
                    goHomeAndFinish();
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * used to launch HomeActivity and discard current wizard activity
     */
    private void goHomeAndFinish() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK starts HomeActivity as the root of a fresh task, so back from
        // home cannot return to the wizard. finish() then ends this instance.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        PreferenceUtil.setFlexiApp(true);
        finish();
    }

    /**
     * on a tablet shows the wizard navigation inside master fragment
     *
     * @param index the current fragment in the wizard stepping
     */
    protected void setOverviewHighlightUpToIndex(int index) {
        // Index 0 highlights nothing, 2 highlights items 1 and 2, and 3 or more highlights all
        // three. Nothing happens on phones or when no master pane is found.
        if (DeviceUtil.isTablet()) {
            OverviewFragment ov = (OverviewFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.master);
            if (ov != null) {
                ov.setItemHighlight1(index > 0);
                ov.setItemHighlight2(index > 1);
                ov.setItemHighlight3(index > 2);
            }
        }
    }

    /**
     * Manage the enum error Code of wizard's activity
     **/
    public enum ErrorCodeWizard {
        /**
         * Each constant carries a label that toString returns. All lookups compare strings such as
         * "[Err. 14]", not constant names.
         */
        QRCode_NullOrEmpty("[Err. 00]"),
        QRCode_notValid_Id("[Err. 01]"),
        QRCode_notValid_Psw("[Err. 02]"),
        QRCode_notValid_Proxy("[Err. 03]"),
        QRCode_notValid_Domain("[Err. 04]"),
        QRCode_notValid_GID("[Err. 05]"),
        QRCode_notValid_MAC("[Err. 06]"),
        QRCode_notValid_CloudPproxy("[Err. 07]"),
        QRCode_notValid_CloudDomain("[Err. 08]"),
        QRCode_notValid_PlantType("[Err. 09]"),
        QRCode_notValid_VideoPreview("[Err. 10]"),
        QRCode_notValid_ConnectionType("[Err. 11]"),
        QRCode_notValid_PC("[Err. 12]"),

        RegisterSip_notValid_Params("[Err. 13]"), // parametri non validi
        RegisterSip_Timeout("[Err. 14]"),
        RegisterSip_error_403("[Err. 15]"),
        RegisterSip_error_404("[Err. 16]"),
        RegisterSip_error_503("[Err. 17]"),

        Rubrica_error_timeout("[Err. 18]"), // Timeout rubrica
        Rubrica_error_generic("[Err. 19]"), // Errore generico rubrica

        Mailbox_error_timeout("[Err. 20]"), // Timeout mailbox
        Mailbox_error_generic("[Err. 21]"), // Errore generico mailbox

        Nicknames_error_timeout("[Err. 22]"), // Timeout nicknames
        Nicknames_error_generic("[Err. 23]"), // Errore generico nicknames
        GPS_Not_Enable("[Err. 24]"), // GPS NON ABILITATO
        QRCode_Not_For_Hotspot("[Err. 25]"), // QRCODE NON ABILIATO PER HOTSPOT
        RegisterSip_Timeout_without_Wifi_SSID("[Err. 26]");

        private final String errorMessage;

        ErrorCodeWizard(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        /**
         * Linear search by label. Null or an unknown string returns false, because equals never
         * matches them.
         */
        public static boolean isWizardErrorCode(String error) {
            ErrorCodeWizard[] values = ErrorCodeWizard.values();
            for (ErrorCodeWizard value : values) {
                if (value.toString().equals(error))
                    return true;
            }
            return false;
        }

        public static boolean isRegisterSipError(String error) {
            // True only for the five SIP labels 13 to 17, not for 26.
            return (error.equals(RegisterSip_notValid_Params.toString()))
                    || (error.equals(RegisterSip_Timeout.toString()))
                    || (error.equals(RegisterSip_error_403.toString()))
                    || (error.equals(RegisterSip_error_404.toString()))
                    || (error.equals(RegisterSip_error_503.toString()));
        }

        /**
         * Returns null for an unknown label. getExplainOfError calls it only after
         * isWizardErrorCode has accepted the label.
         */
        private static ErrorCodeWizard findErrorCodeWizard(String error) {
            ErrorCodeWizard[] values = ErrorCodeWizard.values();
            for (ErrorCodeWizard value : values) {
                if (value.toString().equals(error)) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Example: "[Err. 14]" with an empty hotspot name is rewritten to "[Err. 26]" and returns
         * walkthrough_error_26 with "[Err. 26]" filled in. With hotspot name "Home", it returns
         * walkthrough_error_14 with "[WIFINAME]" replaced by "Home". Any unknown label returns an
         * empty string.
         */
        public static String getExplainOfError(String error, String nameOfHotspotCurrent) {
            String result = "";
            if (isWizardErrorCode(error)) {
                if (error.equals(RegisterSip_Timeout.toString())) {
                    if (nameOfHotspotCurrent.isEmpty()) {
                        error = RegisterSip_Timeout_without_Wifi_SSID.toString();
                    }
                }
                ErrorCodeWizard eRC = findErrorCodeWizard(error);
                switch (eRC) {
                    case QRCode_NullOrEmpty:
                        result = ResourcesUtil.getString(R.string.walkthrough_error_00);
                        break;
                    case QRCode_notValid_Id:
                    case QRCode_notValid_Psw:
                    case QRCode_notValid_Proxy:
                    case QRCode_notValid_Domain:
                    case QRCode_notValid_GID:
                    case QRCode_notValid_MAC:
                    case QRCode_notValid_CloudPproxy:
                    case QRCode_notValid_CloudDomain:
                    case QRCode_notValid_PlantType:
                    case QRCode_notValid_VideoPreview:
                    case QRCode_notValid_ConnectionType:
                    case QRCode_notValid_PC:
                    case RegisterSip_notValid_Params:
                        result = ResourcesUtil.getString(R.string.walkthrough_error_01_to_13);
                        break;

                    case RegisterSip_Timeout:
                        result = ResourcesUtil.getString(R.string.walkthrough_error_14);
                        result = result.replace("[WIFINAME]", nameOfHotspotCurrent);
                        break;
                    case RegisterSip_error_403:
                    case RegisterSip_error_404:
                        result = ResourcesUtil.getString(R.string.walkthrough_error_15_to_16);
                        break;
                    case RegisterSip_error_503:
                        result = ResourcesUtil.getString(R.string.walkthrough_error_17);
                        break;
                    case Rubrica_error_timeout:
                    case Rubrica_error_generic:
                    case Mailbox_error_timeout:
                    case Mailbox_error_generic:
                    case Nicknames_error_timeout:
                    case Nicknames_error_generic:
                        result = ResourcesUtil.getString(R.string.walkthrough_error_18_to_23);
                        result = result.replace("[WIFINAME]", nameOfHotspotCurrent != null ? nameOfHotspotCurrent : "");
                        break;
                    case GPS_Not_Enable:
                        result = ResourcesUtil.getString(R.string.walkthrough_error_24);
                        break;
                    case QRCode_Not_For_Hotspot:
                        result = ResourcesUtil.getString(R.string.walkthrough_error_25);
                        break;
                    case RegisterSip_Timeout_without_Wifi_SSID:
                        result = ResourcesUtil.getString(R.string.walkthrough_error_26);
                        break;
                }
                // Uses the possibly rewritten code, so the text shows 26 rather than 14 when the
                // hotspot name was empty.
                result = result.replace("[Err. CODE]", error);
            }
            return result;
        }

        @Override
        public String toString() {
            return errorMessage;
        }
    }
}
