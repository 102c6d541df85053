/*
 * Runs one spinning-wheel step of a setup walkthrough from a scanned QR result: it either
 * registers the phone for SIP or joins a Wi-Fi hotspot, and shows progress, success or failure on
 * a wheel and a header. Work begins in onViewCreated. The SIP path goes through Wi-Fi enabling,
 * permission checks, a delayed home-mode registration and a first-time sync; the hotspot path goes
 * through a Wi-Fi connection. Most paths end in a handle* method, which sets mInProgress and
 * mSuccess, redraws the header and, on success, tells the host activity after a delay.
 * startStepFive repeats registration in cloud mode on the same views with stepFive set.
 */
package com.pelmeto.walkthrough;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.pelmeto.Pelmeto;
import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.bootstrap.SyncWorker;
import com.pelmeto.dialog.LoaderPopupDialog;
import com.pelmeto.persist.Persistence;
import com.pelmeto.qr.QRComputationResult;
import com.pelmeto.rx.ConnectWifiResult;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.rx.RxConnectWifi;
import com.pelmeto.rx.RxRegisterSip;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.MiscUtil;
import com.pelmeto.util.NetworkUtilQ;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.view.ConnectionType;
import com.pelmeto.view.SpinningWheels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.pelmeto.util.UtilityKt.logdebug;

public class SpinningWheelFragment extends Fragment {

    private final String TAG = "SpinningWheelFragment";
    /**
     * Bundle key under which create stores the QR result and onCreate reads it back.
     */
    private static final String ARG_QR_RESULT = "Walkthrough#QRResult";
    /**
     * This is the host activity, cast in onAttach and nulled in onDetach. The delayed success
     * runnables check it for null because the fragment may detach before they run.
     */
    private WalkthroughCallbacks mCallbacks;
    /**
     * Together with mSuccess this picks the header text: in progress wins, otherwise mSuccess
     * picks the ok string or the fail string.
     */
    private boolean mInProgress;
    private boolean mSuccess;

    /**
     * Success stays on screen this long (3 seconds) before the host is told.
     */
    private static final int SUCCESS_POST_DELAY_MILLIS = 3000;

    View mHeader;

    SpinningWheels mWheel;

    ImageView mWheelIcon;

    /**
     * Error handlers show the retry and skip layouts; startStepFive hides them again.
     */
    View mRetryLayout;

    TextView mRetryMessage;

    View mSkipLayout;

    TextView mSkipMessage;

    ConstraintLayout fragmentSpinningWheelContainer;

    /**
     * When true, header text comes from getHeaderContentStep5, registration success reports
     * onConfigurationStep5Done, and retry restarts step five here instead of asking the host.
     */
    public boolean stepFive = false;

    /**
     * Each holds the current attempt; a new attempt overwrites the field. Both are unsubscribed in
     * onDestroyView.
     */
    private Subscription mSipSubscription;
    private Subscription mWifiSubscription;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * fragment. It runs the delayed registration and the delayed success notifications.
     */
    private Handler mHandler = new Handler();

    /**
     * Kept in a field so onDestroyView can remove the pending registration before it fires; only
     * the most recently posted one can be removed.
     */
    private Runnable mRegisterSipRunnable;

    private QRComputationResult mQRComputationResult;

    /**
     * These request codes for the Wi-Fi settings panel tell onActivityResult whether to resume
     * registration (CLASSIC) or the hotspot connection (HOTSPOT).
     */
    private final int OPEN_WIFI_PANEL_REQUEST_HOTSPOT_CONNECTION = 374;
    private final int OPEN_WIFI_PANEL_REQUEST_CLASSIC_CONNECTION = 375;

    /**
     * The QR result goes into the arguments, which the framework keeps when it recreates the
     * fragment; onCreate rejects a fragment built without it.
     */
    public static SpinningWheelFragment create(QRComputationResult qrComputationResult) {
        SpinningWheelFragment f = new SpinningWheelFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_QR_RESULT, qrComputationResult);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement WalkthroughCallbacks fails here, rethrown as
            // IllegalArgumentException naming the context.
            mCallbacks = (WalkthroughCallbacks) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Context "
                    + context
                    + " should implement "
                    + WalkthroughCallbacks.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mQRComputationResult = args.getParcelable(ARG_QR_RESULT);
        // Throwing here means every later method can use mQRComputationResult without a null
        // check.
        if (mQRComputationResult == null)
            throw new IllegalStateException("No QR result provided. Aborting");

        logdebug(TAG,"Lettura QR -> "+ mQRComputationResult.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_spinning_wheel, container, false);
        // Binding must come first, since setupHeader and invalidateHeader both use mHeader.
        ButterKnife.bind(this, root);
        setupHeader();
        // start has not run yet, so mInProgress and mSuccess are both false and this first render
        // uses the fail text; start redraws it at once.
        invalidateHeader();

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(),mRetryMessage);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(),mSkipMessage);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((PelmetoActivity)getActivity()).setTitle(getPageTitle());

        // The cast needs the retry layout's parent to be a RelativeLayout. The margin is reset to
        // 0 here and later set to the params height by startStepFive.
        final RelativeLayout.LayoutParams retryLayoutParams = (RelativeLayout.LayoutParams) mRetryLayout.getLayoutParams();
        retryLayoutParams.bottomMargin = 0;
        mRetryLayout.setLayoutParams(retryLayoutParams);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Work starts only after binding, because start can reach error handlers that change views
        // at once.
        start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops Rx results and the pending registration from reaching views that no longer exist.
        unsubscribeRxIfNecessary();
        // This stops a registration posted by postRegisterSip from starting after the views are
        // gone.
        mHandler.removeCallbacks(mRegisterSipRunnable);
    }

    private void unsubscribeRxIfNecessary() {
        // A subscription is null before its first attempt, and one that has already finished is
        // skipped.
        if (mSipSubscription != null && !mSipSubscription.isUnsubscribed())
            mSipSubscription.unsubscribe();
        if (mWifiSubscription != null && !mWifiSubscription.isUnsubscribed())
            mWifiSubscription.unsubscribe();
    }

    /**
     * This is the id of the title that the title bar will display while in this current WizardStep.
     *
     * @return id of the string this wizard step requires to be displayed
     */
    public int getPageTitle() {
        // Example: a SIP-registration QR gives activity_title_walkthrough_setup_step, and a
        // hotspot QR gives activity_title_walkthrough_connection_step.
        return mQRComputationResult.isSipRegistration() ? R.string.activity_title_walkthrough_setup_step : R.string.activity_title_walkthrough_connection_step;
    }

    public int getHeaderTitle() {
        return mQRComputationResult.isSipRegistration() ? R.string.walkthrough_setup_wizard : R.string.walkthrough_connection_wizard;
    }

    public int getHeaderContent() {
        // Example: a hotspot QR with mInProgress false and mSuccess false gives
        // walkthrough_connection_wizard_content_4_connect_fail.
        return mQRComputationResult.isSipRegistration()
                ?
                (mInProgress ? R.string.walkthrough_setup_wizard_content_4_connecting : (mSuccess ? R.string.walkthrough_setup_wizard_content_4_connect_ok : R.string.walkthrough_setup_wizard_content_4_connect_fail))
                :
                (mInProgress ? R.string.walkthrough_connection_wizard_content_4_connecting : (mSuccess ? R.string.walkthrough_connection_wizard_content_4_connect_ok : R.string.walkthrough_connection_wizard_content_4_connect_fail));
    }

    public void startStepFive() {
        // stepFive is set before invalidateHeader so the header switches to the step-5 strings.
        // Retry and skip stay hidden while the cloud attempt runs.
        stepFive = true;
        ViewUtil.setShowView(false, mRetryLayout);
        ViewUtil.setShowView(false, mSkipLayout);
        invalidateHeader();
        ((PelmetoActivity)getActivity()).setTitle(R.string.activity_title_walkthrough_setup_step);
        final RelativeLayout.LayoutParams retryLayoutParams = (RelativeLayout.LayoutParams) mRetryLayout.getLayoutParams();
        retryLayoutParams.bottomMargin = retryLayoutParams.height;
        mRetryLayout.setLayoutParams(retryLayoutParams);
        mRetryMessage.setText(R.string.wizard_enable_conn_retry_cloud_connection_step_fourth);

        // The subscribe happens before mInProgress is set. Results are delivered through observeOn
        // on the main thread, after this method returns, so the in-progress state set below cannot
        // overwrite them.
        registerSipCloudMode();
        mInProgress = true;

        MiscUtil.setupWizardHeaderError(mHeader, false);
        mWheel.setRingColor(ResourcesUtil.getColor(R.color.pelmeto_green));
        // Resource id 0 leaves the icon empty, so no earlier success or error image shows while
        // the wheel spins.
        mWheelIcon.setImageResource(0);
        mWheel.setAnimating(true);
        setupHeaderStep5();
    }

    public int getHeaderContentStep5() {
        // Example: after a cloud failure, mInProgress false and mSuccess false give
        // conf_wizard_step_fourth_description_ko.
        return mInProgress ? R.string.conf_wizard_step_fifth_description : (mSuccess ? R.string.conf_wizard_step_fourth_description_ok : R.string.conf_wizard_step_fourth_description_ko);
    }

    private void setupHeaderStep5(){
        // Called last so the header renders with mInProgress already true.
        setupHeader();
        MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContentStep5());
    }

    private void setupHeader() {
        // Removes the header background and hides its bottom_line child.
        mHeader.setBackground(null);
        final View bottomLine = mHeader.findViewById(R.id.bottom_line);
        ViewUtil.setShowView(false,bottomLine);
    }

    private void invalidateHeader() {
        // Redraws without the error flag; the error handlers instead call setupWizardHeader with
        // an extra true argument.
        if(stepFive){
            MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContentStep5());
        }else {
            MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContent());
        }
    }

    /**
     * Registers only when READ_PHONE_STATE and ACCESS_COARSE_LOCATION are both already granted. In
     * the rationale branch, OK dismisses the dialog and requests the permissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsM() {
        logdebug(TAG,"requestPermissionsM()");
        // Registration skips the request only when both of these are granted.
        int rpstate = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        int clstate = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        if (rpstate == PackageManager.PERMISSION_GRANTED && clstate == PackageManager.PERMISSION_GRANTED) {
            postRegisterSip();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.walkthrough_permission_request_phone_state_title)
                    .setMessage(R.string.walkthrough_permission_request_phone_state_message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Request code 0 is what onRequestPermissionsResult matches. This
                            // array has four permissions and never adds background location.
                            requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                        }
                    })
                    .create()
                    .show();
        } else {
            ArrayList<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.READ_PHONE_STATE , Manifest.permission.RECORD_AUDIO,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION));
            // From Android Q on, the direct request also asks for background location.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q) // Android Q
                permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            requestPermissions(permissions.toArray(new String[0]), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            // Only grantResults[0] decides, and it is READ_PHONE_STATE in both request arrays, so
            // denied location permissions still reach postRegisterSip, which then checks GPS. An
            // empty result array counts as denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                postRegisterSip();
            } else {
                Log.e("Wizard", "Permission READ_PHONE_STATE not granted");
                handleRegistrationError();
            }
        }
    }


    private void start() {
        // In progress is marked first; any failure found below flips it back through an error
        // handler.
        mInProgress = true;
        invalidateHeader();

        if(mQRComputationResult.isSipRegistration()){ // mQRComputationResult è quello del SIP Registration
            logdebug(TAG,"mQRComputationResult.isSipRegistration() -> true");
            // On failure, validation has already shown its own error.
            if(checkIfQrCodeIsNotValidForSipRegistration(mQRComputationResult)) return;
            // A QR whose cloud domain is already stored as a plant is rejected with the
            // different-plant retry message.
            if(checkIfThisPlantAlreadyExist()) {
                handleRegistrationErrorWithSamePlant();
                return;
            }
            enableWifiBeforeRegistration();

        }else{ // mQRComputationResult è quello del hotspot
            logdebug(TAG,"mQRComputationResult.isSipRegistration() -> false (il qrCode letto è quello del hotspot)");
            // A hotspot QR skips validation and permissions; connectWifi and connectWifi_Q check
            // only ssid, key, encryption type and GPS.
            enableWifiForHotspot();
        }
    }

    private void enableWifiBeforeRegistration(){
        final WifiManager wm = (WifiManager) Pelmeto.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // If the Wi-Fi service is unavailable, registration still goes ahead; the hotspot path
        // treats the same case as a connection error.
        if (wm != null) {
            if (wm.isWifiEnabled()) {
                startRegistration();
            } else {
                // On Q and later the user is sent to the Wi-Fi panel and onActivityResult resumes.
                // Below Q, Wi-Fi is switched on and registration proceeds without waiting for it
                // to come up.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                    displayEnableWiFi(OPEN_WIFI_PANEL_REQUEST_CLASSIC_CONNECTION);
                    return;
                } else {
                    wm.setWifiEnabled(true);
                }

                startRegistration();
            }
        } else {
            startRegistration();
        }
    }

    private void startRegistration(){
        // On Marshmallow and later the runtime permissions are checked first; older versions go
        // straight to the delayed registration.
        if (DeviceUtil.isMarshmallowOrLater()) {
            requestPermissionsM();
        } else {
            postRegisterSip();
        }
    }

    private void enableWifiForHotspot(){
        final WifiManager wm = (WifiManager) Pelmeto.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            if (wm.isWifiEnabled()) {
                // Q and later connect through NetworkUtilQ first; older versions run RxConnectWifi
                // directly.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q))
                    connectWifi_Q();
                else
                    connectWifi();
            } else {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                    logdebug(TAG,"Android 10+ -> Chiedo all'utente di abilitare il WiFi, usando il pannello dei settaggi");
                    displayEnableWiFi(OPEN_WIFI_PANEL_REQUEST_HOTSPOT_CONNECTION);
                    return; // L'utente decide se abilitare oppure no
                } else {
                    wm.setWifiEnabled(true);
                    connectWifi();
                }
            }
        } else {
            handleConnectionError();
        }
    }

    private void displayEnableWiFi(int panelRequestCode){
                // With no attached context no dialog is shown and nothing else runs, so the wheel
                // stays in progress.
                if(getContext() != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.popup_wifi_enable_title)
                            .setMessage(R.string.popup_wifi_enable_message)
                            .setCancelable(false)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    handleConnectionError();
                                }
                            });

                    // Both positive buttons open the same panel; only the request code differs,
                    // and it decides how onActivityResult resumes.
                    if(panelRequestCode == OPEN_WIFI_PANEL_REQUEST_CLASSIC_CONNECTION){
                        builder.setPositiveButton(R.string.popup_wifi_enable_positive_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
                                startActivityForResult(intent,OPEN_WIFI_PANEL_REQUEST_CLASSIC_CONNECTION);
                            }
                        });

                    }else if(panelRequestCode == OPEN_WIFI_PANEL_REQUEST_HOTSPOT_CONNECTION){
                        builder.setPositiveButton(R.string.popup_wifi_enable_positive_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
                                startActivityForResult(intent,OPEN_WIFI_PANEL_REQUEST_HOTSPOT_CONNECTION);
                            }
                        });
                    }
                    builder.create().show();
                }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored; Wi-Fi state is read again because the panel can be
        // closed without enabling it.
        if(requestCode == OPEN_WIFI_PANEL_REQUEST_CLASSIC_CONNECTION){ // Ritorno dal pannello WiFi su Android 10
            final WifiManager wm = (WifiManager) Pelmeto.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null && wm.isWifiEnabled()) {
                startRegistration();
            }else{
                handleConnectionError();
            }
        }
        else if(requestCode == OPEN_WIFI_PANEL_REQUEST_HOTSPOT_CONNECTION){ // Ritorno dal pannello WiFi su Android 10
            final WifiManager wm = (WifiManager) Pelmeto.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null && wm.isWifiEnabled()) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q))
                    connectWifi_Q();
                else
                    connectWifi();
            }else{
                handleConnectionError();
            }
        }
    }

    @TargetApi(29)
    private void connectWifi_Q(){
        logdebug(TAG,"connectWifi_Q()");
        final String ssid = mQRComputationResult.getSsid();
        final String key = mQRComputationResult.getKey();
        final String enc = mQRComputationResult.getEncriptionType();

        // TextUtils.isEmpty treats null and "" alike, so any missing field is reported as
        // QRCode_Not_For_Hotspot.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(key) || TextUtils.isEmpty(enc)) {
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_Not_For_Hotspot.toString());
            return;
        }

        // Location must be on before connecting, otherwise GPS_Not_Enable is shown.
        if(isGPS_not_enable()) {
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.GPS_Not_Enable.toString());
            return;
        }

        NetworkUtilQ.connectToWifiHotspot(ssid, key, new NetworkUtilQ.INetworkUtilQ() {
            @Override
            public void onUnavailable() {
                logdebug(TAG,"connectWifi_Q() -> onUnavailable()");

                // The callback may not arrive on the UI thread
                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleConnectionError();
                        }
                    });
                }
            }

            @Override
            public void onAvailable(@NonNull Network network) {
                logdebug(TAG, "connectWifi_Q() -> onAvailable(..)");
                // Once the network is available, RxConnectWifi runs on a new thread, and observeOn
                // moves its result to the main thread before any view is touched.
                mWifiSubscription = RxConnectWifi.makeObservable(getActivity(), ssid, key, enc, RegisterSipResult.transformFromQRComputationResult(mQRComputationResult))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleSubscriber<ConnectWifiResult>() {
                            @Override
                            public void onSuccess(ConnectWifiResult value) {
                                handleConnectionSuccessful();
                                // The UI is updated first; the Wi-Fi result is then stored
                                // asynchronously, keyed by the register result built from the QR.
                                Persistence.setConnectWifiResultAsync(value,RegisterSipResult.transformFromQRComputationResult(mQRComputationResult));
                            }

                            @Override
                            public void onError(Throwable error) {
                                handleConnectionError();
                            }
                        });
            }
        });

    }

    private boolean checkIfThisPlantAlreadyExist(){
        MultiPlantContainer cont = MultiPlantContainer.Companion.getFromPreference();
        // A null container means no plants are stored, so the result is false.
        return (cont != null && cont.retrievePlant(RegisterSipResult.transformFromQRComputationResult(mQRComputationResult).getCloudDomain()) != null);
    }

    private void handleRegistrationErrorWithSamePlant(){
        logdebug(TAG,"handleRegistrationErrorWithSamePlant()");
        handleRegistrationError();
        // This is set after handleRegistrationError so it replaces the retry text.
        mRetryMessage.setText(ResourcesUtil.getString(R.string.walkthrough_retry_message_for_different_plant));
    }

    private void postRegisterSip() {
        logdebug(TAG,"postRegisterSip()");
        // GPS is checked before any preference is written, so a GPS failure stores nothing.
        if(isGPS_not_enable()) {
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.GPS_Not_Enable.toString());
            return;
        }
        // Save here whether this plant is a 2-wire plant
        PreferenceUtil.setIs2FiliOfSpecificPlant(mQRComputationResult.is2Fili(), RegisterSipResult.transformFromQRComputationResult(mQRComputationResult));

        // The 3000 ms delay is a literal; it is not tied to SUCCESS_POST_DELAY_MILLIS.
        mRegisterSipRunnable = new Runnable() {
            @Override
            public void run() {
                registerSipHomeMode();
            }
        };
        mHandler.postDelayed(mRegisterSipRunnable, 3000);
    }

    private Boolean isGPS_not_enable(){
        LocationManager locationManager ;
        boolean noGps = false;
        // With no context or no LocationManager the result is false, so GPS counts as on and does
        // not block.
        if(getContext() != null) {
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                noGps = !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        logdebug(TAG,"isGPS_not_enable() -> "+(noGps ? "GPS SPENTO" : "GPS ACCESO"));
        return noGps;
    }

    private void connectWifi(){
        logdebug(TAG,"connectWifi()");
        final String ssid = mQRComputationResult.getSsid();
        final String key = mQRComputationResult.getKey();
        final String encriptionType = mQRComputationResult.getEncriptionType();


        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(key) || TextUtils.isEmpty(encriptionType)) {
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_Not_For_Hotspot.toString());
            return;
        }

        // GPS Enable
        if(isGPS_not_enable()){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.GPS_Not_Enable.toString());
            return;
        }


        Log.d("Wizard", "Attempting connection to wifi: " + ssid);
        mWifiSubscription = RxConnectWifi.makeObservable(getActivity(), ssid, key, encriptionType, RegisterSipResult.transformFromQRComputationResult(mQRComputationResult))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<ConnectWifiResult>() {
                    @Override
                    public void onSuccess(ConnectWifiResult value) {
                        handleConnectionSuccessful();
                        Persistence.setConnectWifiResultAsync(value,RegisterSipResult.transformFromQRComputationResult(mQRComputationResult));
                    }

                    @Override
                    public void onError(Throwable error) {
                        handleConnectionError();
                    }
                });
    }

    private String getWifiSSID(){
        String _SSID = "";
        final WifiManager wm = (WifiManager) Pelmeto.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wfinfo = wm.getConnectionInfo();
            // An SSID of "<unknown ssid>" (any case) becomes empty, the same as when the manager
            // is null.
            _SSID= wfinfo.getSSID();
            if(_SSID.equalsIgnoreCase("<unknown ssid>"))_SSID="";
        }
        return _SSID;
    }

    private void registerSipHomeMode() {
        logdebug(TAG,"registerSip()");
        final String id = mQRComputationResult.getId();
        final String proxy = mQRComputationResult.getProxy();
        final String domain = mQRComputationResult.getDomain();
        final String gid = mQRComputationResult.getGid();

        logdebug(TAG,"registerSip() -> registro il cell in \"Home_mode\" (1° passo)");

        // Il SSID per alcuni device potrebbe uscire "<unknown ssid>"
        String SSID = getWifiSSID();
        // An empty SSID ends the attempt before registering, with
        // RegisterSip_Timeout_without_Wifi_SSID.
        if(SSID.isEmpty()){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.RegisterSip_Timeout_without_Wifi_SSID.toString());
            return;
        }

        // Home register mode is set before the registration observable is built.
        PreferenceUtil.setRegisterConnectionMode(ConnectionType.Home);

        Log.i("Wizard", "Attempting SIP registration: id=" + id
                + ", proxy=" + proxy
                + ", domain=" + domain
                + ", gid=" + gid);

        // RxRegisterSip receives the whole QR result; the four fields read above are used only for
        // the log line.
        mSipSubscription = RxRegisterSip.makeObservable(getActivity(), mQRComputationResult)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<RegisterSipResult>() {
                    @Override
                    public void onSuccess(RegisterSipResult value) {
                        logdebug(TAG,"SIP registration to Home -> Success");

                        // All four writes happen before the sync, and a sync failure below does
                        // not undo them here.
                        PreferenceUtil.setLastConnectedRegisterSipResult(value); // E' l'ultimo risultato di registration di successo
                        Persistence.updateHotspotCloudDomain(value);
                        PreferenceUtil.setLastConnectionMode(ConnectionType.Home);
                        PreferenceUtil.setCloudModeAvailable(isCloudModeAvailable(value),value);


                        // Success is shown only after the first-time sync succeeds, not after
                        // registration alone.
                        invokeDownloaderCompat();
                    }

                    @Override
                    public void onError(Throwable error) {
                        logdebug(TAG,"SIP registration to Home -> error: "+error.getMessage());

                        handleRegistrationError_withExtraMessage(error.getMessage());
                    }
                });

    }

    private void registerSipCloudMode() {
        logdebug(TAG,"registerSipCloudMode()");

        final String id = mQRComputationResult.getId();
        final String proxy = mQRComputationResult.getProxy();
        final String domain = mQRComputationResult.getDomain();
        final String gid = mQRComputationResult.getGid();

        logdebug(TAG,"registerSipCloudMode() -> registro il cell in \"Cloud_mode\" (2° passo)");

        // Cloud register mode lasts only for this attempt; both outcomes below set both modes back
        // to Home.
        PreferenceUtil.setRegisterConnectionMode(ConnectionType.Cloud);

        Log.i("Wizard", "Attempting SIP registration: id=" + id
                + ", proxy=" + proxy
                + ", domain=" + domain
                + ", gid=" + gid);

        mSipSubscription = RxRegisterSip.makeObservable(getActivity(), mQRComputationResult)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<RegisterSipResult>() {
                    @Override
                    public void onSuccess(RegisterSipResult value) {
                        Log.d("Wizard", "SIP registration to Cloud -> success");
                        PreferenceUtil.setLastConnectionMode(ConnectionType.Home);
                        PreferenceUtil.setRegisterConnectionMode(ConnectionType.Home);
                        handleRegistrationSuccessful();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.d("Wizard", "SIP registration to Cloud -> error: " + error.getMessage());

                        PreferenceUtil.setLastConnectionMode(ConnectionType.Home);
                        PreferenceUtil.setRegisterConnectionMode(ConnectionType.Home);
                        handleRegistrationError_withExtraMessage(error.getMessage());
                    }
                });
    }

    private void invokeDownloaderCompat() {
        logdebug(TAG,"invokeDownloaderCompat()");

        Log.d("Wizard", "Starting first-time setup procedure");

        // The sync callbacks map onto the registration handlers; a failure passes the worker's
        // message through to the header logic.
        SyncWorker worker = new SyncWorker(getContext(),true);
        worker.performWithCallbacks(new SyncWorker.BootstrapWorkerCallbacks(){
            @Override
            public void onSuccess(SyncWorker worker, boolean isFirstSetup) {
                Log.d("Wizard", "First-time setup successful");
                handleRegistrationSuccessful();
            }

            @Override
            public void onError(SyncWorker worker, String message) {
                Log.e("Wizard", "First-time setup failed");
                handleRegistrationError_withExtraMessage(message);
            }
        }, false);
    }


    //
    // Error management
    //

    private void handleRegistrationError() {
        logdebug(TAG,"handleRegistrationError()");

        // This is the error state shared by validation, permission, GPS, SSID, registration and
        // sync failures.
        mInProgress = false;
        mSuccess = false;

        mWheelIcon.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_wheel_error));
        mWheel.setRingColor(ResourcesUtil.getColor(R.color.red_error));
        mWheel.setAnimating(false);
        if(stepFive){
            MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContentStep5(), true);
        }else {
            MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContent(), true);
        }
        // Every registration failure offers both retry and skip.
        ViewUtil.setShowView(true,mRetryLayout);
        ViewUtil.setShowView(true,mSkipLayout);
    }

    private void handleRegistrationSuccessful() {
        mInProgress = false;
        mSuccess = true;

        mWheel.setAnimating(false);
        mWheel.setRingColor(ResourcesUtil.getColor(R.color.pelmeto_green));
        mWheelIcon.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_wheel_success));
        if(stepFive){
            MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContentStep5(), false);
        }else {
            MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContent(), false);
        }
        // The step decides which host callback fires. The mCallbacks check covers a detach during
        // the 3-second delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    if(!stepFive) {
                        mCallbacks.onConfigurationStep4Done(SpinningWheelFragment.this);
                    }else{
                        mCallbacks.onConfigurationStep5Done();
                    }
                }
            }
        }, SUCCESS_POST_DELAY_MILLIS);
    }

    private void handleConnectionError() {
        // The visual result is the same as a registration error.
        mInProgress = false;
        mSuccess = false;

        mWheelIcon.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_wheel_error));
        mWheel.setRingColor(ResourcesUtil.getColor(R.color.red_error));
        mWheel.setAnimating(false);
        if(stepFive){
            MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContentStep5(), true);
        }else {
            MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContent(), true);
        }
        ViewUtil.setShowView(true,mRetryLayout);
        ViewUtil.setShowView(true,mSkipLayout);
    }

    private void handleConnectionSuccessful() {
        mInProgress = false;
        mSuccess = true;

        // Unlike registration success, the ring colour is left unchanged here.
        mWheel.setAnimating(false);
        mWheelIcon.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_wheel_success));
        if(stepFive){
            MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContentStep5(), false);
        }else {
            MiscUtil.setupWizardHeader(mHeader, getHeaderTitle(), getHeaderContent(), false);
        }
        // Hotspot success always reports onConnectionStep4Done with false.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    mCallbacks.onConnectionStep4Done(SpinningWheelFragment.this, false);
                }
            }
        }, SUCCESS_POST_DELAY_MILLIS);
    }

    private void handleRegistrationError_withExtraMessage(String errorType){
        logdebug(TAG,"handleRegistrationError_withExtraMessage(..) -> errorType: " + errorType);
        handleRegistrationError();
        // Example: ErrorCodeWizard.GPS_Not_Enable.toString() is a wizard code, so the header
        // description is replaced with that error and the current SSID. A raw exception message
        // that is not a code leaves the generic fail text.
        if(WalkthroughActivity.ErrorCodeWizard.isWizardErrorCode(errorType)){
            MiscUtil.replaceDescrHeaderWithMsgError(mHeader,errorType,getWifiSSID());
        }
    }

    //
    // Retry Management
    //

    void onRetryClicked() {
        // Outside step five the host decides the retry, by QR type; in step five the cloud attempt
        // restarts here.
        if(!stepFive) {
            if (mCallbacks != null) {
                if (mQRComputationResult.isSipRegistration())
                    mCallbacks.onConfigurationStep4RetryRequested(this);
                else
                    mCallbacks.onConnectionStep4RetryRequested(this);
            }
        }else{
            startStepFive();
        }
    }

    void onRetrySkip() {

        // The popup gets this fragment as its fourth-argument partner with the value 1, and its
        // dismiss listener does nothing.
        LoaderPopupDialog.create(ResourcesUtil.getString(R.string.wizard_skip__cloud_popup_title), ResourcesUtil.getString(R.string.wizard_skip__cloud_popup_alert), ResourcesUtil.getString(R.string.confirm), 1, this)
                .setOnDismissListener(new LoaderPopupDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(LoaderPopupDialog dialog) {
                    }
                })
                .show(getChildFragmentManager(), "Wel");

    }

    public void skipToHome() {
        // Nothing happens when the fragment is detached.
        if (mCallbacks != null) {
            mCallbacks.onConfigurationStep5Done();
        }
    }

    // Il Cloud mode è disponibile se cloud proxy e cloud domain sono valorizzati
    private boolean isCloudModeAvailable(RegisterSipResult value){
        return ( (!TextUtils.isEmpty(value.getCloudProxy())) && ((!TextUtils.isEmpty(value.getCloudDomain()))) );

    }

    private boolean checkIfQrCodeIsNotValidForSipRegistration(QRComputationResult value){
        // The checks run in order and the first failing field wins. Example: an empty id together
        // with a malformed MAC reports only QRCode_notValid_Id.
        if(value == null || value.getResult().isEmpty()){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_NullOrEmpty.toString());
            return true;
        }else if((value.getId() == null) || (value.getId().isEmpty())){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_Id.toString());
            return true;
        }else if((value.getPassword() == null) || (value.getPassword().isEmpty())){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_Psw.toString());
            return true;
        }else if((value.getProxy() == null) || (value.getProxy().isEmpty()) || isInvalidProxy(value.getProxy())){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_Proxy.toString());
            return true;
        }else if((value.getDomain() == null) || (value.getDomain().isEmpty())){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_Domain.toString());
            return true;
        }else if((value.getGid() == null) || (value.getGid().isEmpty())){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_GID.toString());
            return true;
        }else if((value.getMac() == null) || (value.getMac().isEmpty()) || isInvalidMAC(value.getMac())){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_MAC.toString());
            return true;
        }else if((value.getCloudProxy() == null) || (value.getCloudProxy().isEmpty())){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_CloudPproxy.toString());
            return true;
        }else if((value.getCloudDomain() == null) || (value.getCloudDomain().isEmpty())){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_CloudDomain.toString());
            return true;
        }else if(value.getPlantType() != null && (!value.getPlantType().equals("2F") && !value.getPlantType().equals("2FV2") )){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_PlantType.toString());
            return true;
        }
        else if(value.getmVideoPreview().equals(QRComputationResult.VideoPreviewAllowed.InvalidVideoPreview.valore)){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_VideoPreview.toString());
            return true;
        }
        else if(value.getmConnectionTypeAllowed().equals(QRComputationResult.ConnectionTypeAllowed.InvalidConnection.valore)){
            handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_ConnectionType.toString());
            return true;
        }else if(value.getmProductCode() != null) { // Se il campo PC è VALORIZZATO
            if (value.getmProductCode().isEmpty()) {
                handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_PC.toString());
                return true;
            } else if (!value.getmProductCode().equals("40515") &&
                    !value.getmProductCode().equals("40517")) {
                handleRegistrationError_withExtraMessage(WalkthroughActivity.ErrorCodeWizard.QRCode_notValid_PC.toString());
                return true;
            }
        }
        return false;
    }

    private boolean isInvalidMAC(String mac){
        // The pattern is compiled on each call, and matches() needs the whole string. Example:
        // aa:bb:cc:dd:ee:ff passes, but aa:bb:cc-dd:ee:ff fails because the separators must be all
        // colons or all hyphens.
        Pattern p = Pattern.compile("^(?:[0-9A-Fa-f]{2}[:]){5}(?:[0-9A-Fa-f]{2})|(?:[0-9A-Fa-f]{2}[-]){5}(?:[0-9A-Fa-f]{2})$");
        return !p.matcher(mac).matches();
    }

    private boolean isInvalidProxy(String host){
        // Four dot-separated groups of one to three digits; any letters, a port suffix or a fifth
        // group fail.
        Pattern p = Pattern.compile("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$");
        return !p.matcher(host).matches();
    }
}
