/*
 * Drives the startup sync behind a loader dialog. onCreate cancels active workers, takes a fresh
 * SyncWorker, shows the dialog and starts the setup flow. On Android Q and later, beginSetupFlow()
 * may first route requests through the selected plant's Wi-Fi hotspot and resync once it is up,
 * then runs beginSetupFlow(LITE, CLOUD). That flow's callbacks either dismiss the dialog and
 * schedule SIP registration, or switch the dialog to an error view. The inner UiHelper restarts
 * the flow when retry is pressed, and mActivityResumed, kept by onResume and onPause, gates
 * committing the dialog transaction.
 */
package com.pelmeto.home;

import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelmeto.R;
import com.pelmeto.bootstrap.SyncWorker;
import com.pelmeto.bootstrap.Workers;
import com.pelmeto.comm.SipService;
import com.pelmeto.dialog.LoaderPopupDialog;
import com.pelmeto.util.NetworkUtil;
import com.pelmeto.util.NetworkUtilQ;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.UtilityKt;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;

public class WorkerFragment extends Fragment {
    private String TAG = "WorkerFragment";
    private SyncWorker mDownloader;
    private LoaderPopupDialog mLoaderDialog;
    private boolean mActivityResumed;
    private UiHelper mUiHelper;

    @Override
    public void onCreate(Bundle state){
        super.onCreate(state);
        UtilityKt.logdebug(TAG, "WorkerFragment -> onCreate(..)");
        // The retained instance keeps its worker and dialog across configuration changes instead
        // of running onCreate and a new sync again.
        setRetainInstance(true);
        mUiHelper = new UiHelper();
        mDownloader = Workers.Companion.newWorker();
        Workers.Companion.cancelAllActiveWorkers();
        mDownloader.reset();
        // The dialog must exist before the flow starts, because the success callback calls
        // mLoaderDialog.isAdded() without a null check.
        firstShowSpinnerDialog();
        beginSetupFlow(); }

    /**
     * LITE decides whether CLOUD is applied: forceResync(true, true) calls forceCloudMode(true),
     * while forceResync(false, true) ignores CLOUD. If showing the dialog throws
     * IllegalStateException, the exception is logged and the flow is not started for this call.
     */
    public void forceResync(final boolean LITE, final boolean CLOUD){
        Log.d("Home","Forcing bootstrap... LITE = " + LITE + ", CLOUD = " + CLOUD);
        UtilityKt.logdebug(TAG, "WorkerFragment -> forceResync(..) -> Forcing bootstrap... LITE = " + LITE + ", CLOUD = " + CLOUD);
        Workers.Companion.cancelAllActiveWorkers();
        mDownloader = Workers.Companion.newWorker(); mDownloader.reset();
        try {
            showSpinnerDialog(false);
            beginSetupFlow(LITE, CLOUD);
        }catch (IllegalStateException e){
            Log.e(TAG, e.getLocalizedMessage());
            Log.e(TAG, "forceResync");
        }
    }

    /**
     * When the selected plant uses a hotspot, Wi-Fi is on, and both SSID and WPA2 password are
     * set, requests are routed through that Wi-Fi and a full resync follows once it is available.
     * The plain flow below starts in every case, so the hotspot path can restart a sync that is
     * already running.
     */
    public void beginSetupFlow(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MultiPlantContainer container = MultiPlantContainer.Companion.getFromPreference();
            if(container != null) {
                PlantModel model = container.getSelectedPlant();
                if (model.isConnetedByHotspot() &&
                        NetworkUtil.isWifiEnabled() &&
                        model.getSsidHotspot() != null &&
                        model.getPswWpa2Hotspot() != null) {

                    NetworkUtilQ.routeNetworkRequestsThroughWifi(model.getSsidHotspot(), model.getPswWpa2Hotspot(),
                            new NetworkUtilQ.INetworkUtilQ() {
                                @Override
                                public void onAvailable(Network network) {
                                    // The network callback can arrive after detachment, when
                                    // getActivity() is null, and the resync is then skipped.
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                forceResync(false, false);
                                            }
                                        });

                                }

                                @Override
                                public void onUnavailable() {

                                }
                            });
                }
            }
        }
        beginSetupFlow(false,false);
    }

    /**
     * Resets the worker before each run; LITE is also passed to performWithCallbacks.
     */
    public void beginSetupFlow(boolean LITE, boolean CLOUD){
        UtilityKt.logdebug(TAG, "beginSetupFlow(..)");
        Log.d(TAG,"Begin first-launch setup flow...");
        mDownloader.reset();
        if (LITE){
            mDownloader.forceCloudMode(CLOUD); }
        mDownloader.performWithCallbacks(new SyncWorker.BootstrapWorkerCallbacks() {
            @Override
            public void onSuccess(SyncWorker worker, boolean flag) {
                UtilityKt.logdebug(TAG, "beginSetupFlow(..) -> onSuccess()");

                // Success dismisses the dialog, unless the registration-state broadcast has
                // already done so, and starts SIP registration while the fragment is attached.
                if (isAdded()){
                    if (mLoaderDialog.isAdded()) mLoaderDialog.dismissAllowingStateLoss();
                    // start the first registration
                    SipService.scheduleRegisterTask();

                }
            }

            @Override
            public void onError(SyncWorker worker, String error) {
                UtilityKt.logdebug(TAG, "beginSetupFlow(..) -> onError()");
                // Errors classed as SIP-registration failures show the SIP view; any other error
                // shows the no-connectivity view, which also sets ERR_CONNECTION.
                if (SyncWorker.Companion.isSipRegError(error))
                    getHelper().showSipConnectionError();
                else
                    getHelper().showNoConnectivityError(); }}
                ,LITE);

    }
    // MARK :: popup

    private  void firstShowSpinnerDialog() {
        Log.d(TAG,"firstShowSpinnerDialog");

        // UiHelper handles both retry and dismiss, and the dialog is shown under "loader-dialog",
        // the same tag that showSpinnerDialog uses when re-adding it.
        if(mLoaderDialog == null) {
            mLoaderDialog = LoaderPopupDialog.create(ResourcesUtil.getString(R.string.home_dialog_connecting), "", "");
            mLoaderDialog.setOnRetryListener(mUiHelper);
            mLoaderDialog.setOnDismissListener(mUiHelper);
            if (!mLoaderDialog.isAdded())
                mLoaderDialog.show(getChildFragmentManager(), "loader-dialog"); } }


    public void dismissSpinnerDialog() {
        if(mLoaderDialog != null && mLoaderDialog.isAdded()){
            UtilityKt.logdebug(TAG, "dismissSpinnerDialog()");
            mLoaderDialog.dismissAllowingStateLoss(); } }


    /**
     * Shows the SIP connection error view, not the no-connectivity one, and only while the dialog
     * is added.
     */
    public void showNoConnection(){
        if(mLoaderDialog != null && mLoaderDialog.isAdded()) {
            UtilityKt.logdebug(TAG, "showNoConnection()");
            getHelper().showSipConnectionError(); } }

    /**
     * Error state and title are updated even while paused; only the transaction that adds or
     * attaches the dialog waits for mActivityResumed.
     */
    public void showSpinnerDialog(boolean isError) {
        Log.e(TAG,"showSpinnerDialog");
        if(mLoaderDialog != null && mLoaderDialog.isAdded())
            mLoaderDialog.resetColorAndSize();

        if (mLoaderDialog != null){
            try{
                mLoaderDialog.setError(isError);
            }catch (IllegalStateException ex){
                ex.getLocalizedMessage();
            }
            if (!isError){
                mLoaderDialog.setTitleText(ResourcesUtil.getString(R.string.home_dialog_connecting));
            }
            if (!mActivityResumed){return;}

            // Adds the dialog only when it is neither added nor visible, so a repeated call
            // attaches the existing instance rather than adding it twice.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            UtilityKt.logdebug(TAG,"showSpinnerDialog :" + mLoaderDialog.isAdded());
            if (!mLoaderDialog.isAdded() && !mLoaderDialog.isVisible()) {
                ft.add(mLoaderDialog, "loader-dialog");
            }

            // On O and later the attach is committed synchronously. Earlier releases commit
            // allowing state loss and then flush pending transactions, so the dialog is in place
            // when this returns.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ft.attach(mLoaderDialog)
                        .commitNow();
            }
            else {
                ft.commitAllowingStateLoss();
                getChildFragmentManager().executePendingTransactions();
            } } }

    @Override
    public void onResume(){
        super.onResume();
        mActivityResumed = true; }

    @Override
    public void onPause() {
        super.onPause();
        mActivityResumed = false; }

    // MARK :: UI HELPER
    private UiHelper getHelper() {return mUiHelper;}

    private class UiHelper implements LoaderPopupDialog.OnRetryListener, LoaderPopupDialog.OnDismissListener {
        private static final int ERR_NONE = 0;
        private static final int ERR_CONNECTION = 1;
        private static final int ERR_SIP_NOT_REGISTERED = 2;
        private static final int ERR_GENERIC = 3;

        /**
         * Only showNoConnectivityError sets this value; the SIP error view leaves the previous
         * value in place.
         */
        private int mError;

        UiHelper(){ mError = ERR_NONE; }

        void showNoConnectivityError(){
            // If the dialog is not added and resumed, the call is dropped and mError is left
            // unchanged.
            if(mLoaderDialog != null && mLoaderDialog.isAdded() && mLoaderDialog.isResumed()){
                mLoaderDialog.transformTo_NoConnectivityError();
                mError = ERR_CONNECTION; } }

        void showSipConnectionError(){
            if(mLoaderDialog != null && mLoaderDialog.isAdded() && mLoaderDialog.isResumed()){
                mLoaderDialog.transformTo_SipConnectionError(); }
        }

        void clearLoaderError(){
            if(mLoaderDialog != null){
                mLoaderDialog.setTitleText(ResourcesUtil.getString(R.string.home_dialog_connecting));
                mLoaderDialog.setError(false); }
        }


        /**
         * Every error code runs the same beginSetupFlow(), so mError does not alter the retry. A
         * false doRetry does nothing.
         */
        @Override public void onRetry(LoaderPopupDialog dialog, boolean doRetry) {
            if(doRetry) {
                clearLoaderError();
                switch (mError) {
                    case ERR_NONE: beginSetupFlow(); break;
                    case ERR_CONNECTION: beginSetupFlow(); break;
                    case ERR_SIP_NOT_REGISTERED: beginSetupFlow(); break;
                    case ERR_GENERIC: beginSetupFlow(); break; }}}

        /**
         * Only logs; dismissing the dialog neither stops nor restarts the worker.
         */
        @Override public void onDismiss(LoaderPopupDialog dialog) {
            Log.d("Home","Setup flow finished gracefully"); }
    }
}
