/*
 * Scans a single QR code for one walkthrough step and passes the result to the host activity.
 * create stores a flag in the arguments, and onCreate reads it into mSipRegistration. That flag
 * picks the header strings, the activity title and which step-3 callback receives the result.
 * onViewCreated wraps the bound scanner view in a CaptureManager and starts one decode. onResume,
 * onPause and onDestroy forward to that manager, so they assume onViewCreated has already run.
 */
package com.pelmeto.walkthrough;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.util.MiscUtil;
import com.google.zxing.ResultPoint;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

public class QRReaderFragment extends Fragment implements BarcodeCallback {
    /**
     * Request QR image capture
     */
    private CaptureManager mCaptureManager;
    View mHeader;
    /**
     * QR Scanner view
     */
    CompoundBarcodeView mBarcodeScanner;

    /**
     * Set for peer registration or SIP registration
     */
    private boolean mSipRegistration;

    private WalkthroughCallbacks mCallbacks;

    public static QRReaderFragment create(boolean isSipRegistrar) {
        QRReaderFragment fragment = new QRReaderFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads; an instance built without these arguments
        // makes onCreate call getBoolean on a null Bundle.
        args.putBoolean("Walkthrough#SIPRegistrar", isSipRegistrar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallbacks = (WalkthroughCallbacks) context;
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Context " + context + " should implement " +
                    WalkthroughCallbacks.class.getSimpleName());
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
        // Reads the flag before onCreateView runs, since setupHeader depends on it.
        setHasOptionsMenu(true);
        mSipRegistration = getArguments().getBoolean("Walkthrough#SIPRegistrar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qr_reader, container, false);
        // Binding must come before setupHeader, which passes mHeader on, and before onViewCreated,
        // which wraps mBarcodeScanner.
        ButterKnife.bind(this, rootView);

        //a header including title and content, injected into mHeader
        setupHeader();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCaptureManager = new CaptureManager(getActivity(), mBarcodeScanner);
        // The scan intent asks only for the QR_CODE format, and savedInstanceState lets the
        // manager restore its own state.
        mCaptureManager.initializeFromIntent(new IntentIntegrator(getActivity())
                .setDesiredBarcodeFormats("QR_CODE")
                .createScanIntent(), savedInstanceState);

        setupQR();
    }

    /**
     * Step title and content
     */
    private void setupHeader() {
        // For example, true picks the setup-wizard title and step-3 content, and false picks the
        // connection-wizard ones.
        int headerTitle = mSipRegistration
                ? R.string.walkthrough_setup_wizard
                : R.string.walkthrough_connection_wizard;
        int headerContent = mSipRegistration
                ? R.string.walkthrough_setup_wizard_content_3
                : R.string.walkthrough_connection_wizard_content_3;

        MiscUtil.setupWizardHeader(mHeader, headerTitle, headerContent);
    }

    /**
     * Start scanning QR code
     */
    private void setupQR() {
        // Clears the scanner's status text; decodeSingle reports at most one decoded code to
        // barcodeResult.
        mBarcodeScanner.setStatusText("");
        mBarcodeScanner.decodeSingle(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires a PelmetoActivity host; any other activity throws ClassCastException
        // here.
        PelmetoActivity activity = (PelmetoActivity) getActivity();
        activity.setTitle(mSipRegistration ? R.string.activity_title_walkthrough_setup_step :
                R.string.activity_title_walkthrough_connection_step);
        activity.setActionBarBackEnabled(true);
    }

    @Override
    public void onResume() {
        // mCaptureManager is created in onViewCreated, which runs before onResume, so it is
        // non-null here.
        super.onResume();
        // resume QR scanning
        mCaptureManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause QR scanning
        mCaptureManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy QR scanning
        mCaptureManager.onDestroy();
    }

    // BarcodeCallback
    @Override
    public void barcodeResult(BarcodeResult result) {
        // A result that arrives after onDetach is dropped, because mCallbacks is null by then.
        if (mCallbacks != null) {
            // send result to the activity context
            if (mSipRegistration) {
                // For example, mSipRegistration true sends the result to onConfigurationStep3Done
                // and false sends it to onConnectionStep3Done; both callbacks receive this
                // fragment along with the result.
                mCallbacks.onConfigurationStep3Done(this, result);
            } else {
                mCallbacks.onConnectionStep3Done(this, result);
            }
        }
    }

    // BarcodeCallback
    @Override
    public void possibleResultPoints(List<ResultPoint> list) {
        // stub
    }
}
