/*
 * Screen that transfers an existing Linphone call to a contact picked from a searchable list.
 * onCreate reads the call id and source SIP id from the intent and looks up the matching call. On
 * failure it closes; otherwise it builds the contact list and registers a local broadcast receiver
 * that closes the screen. Picking a contact transfers the call and, after a short delay,
 * terminates it and shows a confirmation. It then returns the chosen name as the activity result
 * and finishes two seconds later. mIsFinishing stops a second forward or a second finish from
 * being scheduled.
 */
package com.pelmeto.incall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.MiscUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.view.SpinningWheels;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneCoreListenerBase;

public class ForwardCallActivity extends PelmetoActivity
        implements ForwardCallActionListener {
    protected static final String ARG_CALL_ID = "ForwardCallActivity$CallId";
    protected static final String ARG_SRC_SIP_ID = "ForwardCallActivity$SrcSipId";
    /**
     * Key of the result extra that carries the chosen contact's display name.
     */
    static final String ARG_RETURN_FWD_USERNAME = "ForwardCallActivity$ReturnFwdUserName";

    /**
     * How long the confirmation stays visible before finish runs.
     */
    private static final int CALL_FWD_CONFIRM_DELAY_MILLIS = 2000;


    RecyclerView mRecyclerView;
    View mSearchLayout;
    View mSpinningWheelLayout;
    SpinningWheels mSpinningWheels;
    ImageButton mFilterClearBtn;
    EditText mFilterEditText;
    TextView mConfirmTextView;
    View mRootView;

    private ContactsAdapter mContactsAdapter;
    /**
     * Filled by parseArgs; compared with the GUI's current VoIP call id before any forward.
     */
    private String mCallId = "";
    /**
     * Call to transfer, found by call-log id among the core's calls; null makes parseArgs fail.
     */
    private LinphoneCall mForwardCall = null;
    /**
     * Passed to the adapter as the SIP id to leave out of the list; 0 when the extra is missing.
     */
    private int mSrcSipId = 0;
    /**
     * Display name of the chosen contact, put in the result intent.
     */
    private String mFwdUserName = null;
    /**
     * Set once a forward has started or a finish has been scheduled; blocks further forward
     * requests and a second finish schedule.
     */
    private boolean mIsFinishing;

    /**
     * Created on the main thread, so the delayed hang-up, close and finish all run there.
     */
    private final Handler mHandler = new Handler();
    private BroadcastReceiver mBcastRecvr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (null != action) {
                if (action.equals("com.pelmeto.action.CloseFwdCallUI")) {
                    doCloseCallUI();
                }
            }
        }
    };

    private LinphoneCoreListener mFwdCallListener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
            // Only state changes of the forwarded call, matched by call-log id, are acted on.
            if (mForwardCall != null) {
                final String callId = call.getCallLog().getCallId();
                final String fwdCallId = mForwardCall.getCallLog().getCallId();

                if (fwdCallId.equals(callId)) {
                    if (cstate == LinphoneCall.State.CallEnd ||
                            cstate == LinphoneCall.State.Error) {
                        if (!mIsFinishing) {
                            postFinishDelayed();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; the flags let the screen turn on, stay on and show over the
        // lock screen.
        setupWindow();

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // On tablets the status and navigation bars are hidden in immersive mode.
        if (DeviceUtil.isTablet()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fwd_call);
        ButterKnife.bind(this);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mConfirmTextView);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiLight(), mFilterEditText);

        setTitle(R.string.activity_incall_title_fwd_call);

        // Without a matching call the screen finishes at once, and neither the list nor the
        // receiver is set up.
        if (!parseArgs()) {
            fail("Could not parse intent args");
        }
        else {
            setupContactList();
            setupBcastListener();
        }
    }

    private void setupWindow() {
        final Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private boolean parseArgs() {
        boolean result = false;

        final Intent intent = getIntent();

        // Both a non-empty call id and a live call with that id are required. The id of a call
        // that already ended makes findCall return null, so the result is false.
        if (intent != null) {
            mCallId = intent.getStringExtra(ARG_CALL_ID);
            mForwardCall = findCall(mCallId);
            mSrcSipId = intent.getIntExtra(ARG_SRC_SIP_ID, 0);

            if (!TextUtils.isEmpty(mCallId)) {
                if (null != mForwardCall) {
                    result = true;
                }
            }
        }

        return result;
    }

    private LinphoneCall findCall(final String callId) {
        // Linear scan of the core's calls; returns the first with an equal call-log id, or null.
        for (LinphoneCall call : LinphoneManager.getInstance().getLinphoneCore().getCalls()) {
            if (call.getCallLog().getCallId().equals(callId)) {
                return call;
            }
        }

        return null;
    }

    private void fail(final String msg) {
        Log.e("InCall", "Forward-call error: " + msg);
        super.finish();
    }

    private void setupContactList() {
        mContactsAdapter = new ContactsAdapter(this, this, mSrcSipId);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mContactsAdapter);
    }

    private void setupBcastListener() {
        if (mBcastRecvr != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelmeto.action.CloseFwdCallUI");
            LocalBroadcastManager.getInstance(this).registerReceiver(mBcastRecvr, filter);
        }
    }

    /**
     * Posted so finishAndRemoveTask runs after onReceive returns; it also removes the task from
     * recents.
     */
    private void doCloseCallUI() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finishAndRemoveTask();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fwd_call, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_call_fwd_close: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The soft keyboard is hidden each time the screen resumes, so the list is visible first.
        MiscUtil.hideSoftKeyboard(this, mFilterEditText);
    }

    void onFilterSearchTextChanged(CharSequence s) {
        // The clear button shows only while the field has text.
        ViewUtil.setShowView(!TextUtils.isEmpty(s), mFilterClearBtn);

        // mContactsAdapter is null if parseArgs failed, since setupContactList never ran.
        if (null != mContactsAdapter) {
            mContactsAdapter.getFilter().filter(s);
        }
    }

    void onFilterSearchClear() {
        // Clearing fires the TextWatcher, which hides the clear button and refilters with an empty
        // query, listing every contact again.
        mFilterEditText.setText(null);
    }

    void onTabletBtnCloseClicked() {
        onBackPressed();
    }

    void onRootLayoutClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide, mirroring the entry animation set in onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBcastRecvr != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastRecvr);
        }
    }

    /**
     * Stops the spinner, shows the confirmation, sets RESULT_OK with the chosen name, then
     * schedules the finish.
     */
    private void onCallForwardedAndShowConfirmThenFinish() {
        mSpinningWheels.setAnimating(false);
        ViewUtil.setShowView(true, mConfirmTextView);

        final Intent intent = new Intent();
        intent.putExtra(ARG_RETURN_FWD_USERNAME, mFwdUserName);
        setResult(RESULT_OK, intent);

        postFinishDelayed();
    }

    private void postFinishDelayed() {
        // Set before posting, so the call-state listener and new forward requests see that a
        // finish is pending.
        mIsFinishing = true;

        mHandler.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     // The call listener added when forwarding is removed just
                                     // before finishing.
                                     LinphoneManager.getInstance().getLinphoneCore().removeListener(mFwdCallListener);
                                     finish();
                                 }
                             },
                CALL_FWD_CONFIRM_DELAY_MILLIS
        );
    }

    private boolean checkIsCurrentCall() {
        // Forwarding proceeds only when this screen's call is the one the GUI marks as current.
        return !TextUtils.isEmpty(mCallId) && mCallId.equals(PreferenceUtil.getGUICurrentVoipCallId());
    }

    @Override
    public void onForwardCallActionRequested(Object source, String forwardRequestedToSipId, String forwardToDisplayName) {
        // Requests that arrive after a forward has started or a finish has been scheduled are
        // ignored.
        if (!mIsFinishing) {
            mFwdUserName = forwardToDisplayName;

            final LinphoneCore lpCore = LinphoneManager.getInstance().getLinphoneCore();

            // When the call is not current, this returns before mIsFinishing is set, so another
            // pick can still be tried.
            if (!checkIsCurrentCall()) {
                return;
            }

            mIsFinishing = true;

            // Added before transferCall, so state changes that follow the transfer reach the
            // listener.
            lpCore.addListener(mFwdCallListener);

            lpCore.transferCall(mForwardCall, buildTransferAddressCompat(mForwardCall, forwardRequestedToSipId));

            // After 350 ms the local call is terminated, the search area and list are hidden, and
            // the spinner is shown. The confirmation path then runs.
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         lpCore.terminateCall(mForwardCall);
                                         ViewUtil.setShowViewGone(false, mSearchLayout, mRecyclerView);
                                         ViewUtil.setShowViewGone(true, mSpinningWheelLayout);

                                         onCallForwardedAndShowConfirmThenFinish();
                                     }
                                 },
                    350
            );
        }
    }

    private String buildTransferAddressCompat(LinphoneCall call, String sip) {
        // A target in the user's own home uses the registration domain; any other uses the VIP IP
        // address from the database.
        boolean isMyHome = InCallUtil.isSipIdInMyHome(sip);

        RegisterSipResult r = SipHelper.Companion.sipData_v2();
        String domain = isMyHome
                ? r.getDomain()
                : DatabaseManager.getManager(r).getVipIpAddress();
        // The SIP id serves as both user name and display name. For example, id 1234 with domain d
        // gives an address for user 1234 at d, passed on as text.
        return LinphoneCoreFactory.instance().createLinphoneAddress(sip, domain, sip).toString();
    }
}
