/*
 * Hosts the message-compose fragment in a window that can turn the screen on and appear over the
 * lock screen. Two static launchers build the start intent with an addressee id and a flag telling
 * the fragment whether to check that addressee. onCreate sets the window flags and slide
 * animation, then builds the fragment from those extras on a first creation only. The fragment
 * reports back through two callbacks: an error ends the activity with no custom transition, and a
 * sent message ends it with a zoom exit. onResume and onPause record foreground or background
 * state in preferences so other code can read it.
 */
package com.pelmeto.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.UtilityKt;

public class ComposeMessageActivity extends  PelmetoActivity implements ComposeMessageFragment.ComposeMessageCallbacks {

    /**
     * Intent extra keys shared by the launchers and setupFragment.
     */
    public static final String EXTRA_CHECK_DEFAULT_ADDRESSEE = "ComposeMessageFragment$ShouldCheckDefaultAddresseeAvailability";
    public static final String EXTRA_DEFAULT_ADDRESSEE = "ComposeMessageFragment$ToWho?";

    private final String TAG = "ComposeMessageActivity";

    private FragmentManager mFragmentManager;

    public enum ComposeMessageActivityState {
        BACKGROUND,
        FOREGROUND
    }

    public static void writeTo(Context ctx, int addressee) {
        Intent intent = new Intent(ctx, ComposeMessageActivity.class);
        intent.putExtra(EXTRA_DEFAULT_ADDRESSEE, addressee);
        intent.putExtra(EXTRA_CHECK_DEFAULT_ADDRESSEE, true);
        // NEW_TASK lets a non-activity Context start this; SINGLE_TOP hands the intent to an
        // instance already on top instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        ctx.startActivity(intent);
    }

    /**
     * Only defaultAddressee[0] is used. With none, the check flag is false and the addressee falls back to -1.
     */
    public static void beginStandaloneCompose(Context ctx, int... defaultAddressee) {
        Intent intent = new Intent(ctx, ComposeMessageActivity.class);
        // The flag starts false and becomes true only when an addressee is given, so a bare call
        // opens the composer with addressee -1 and no check.
        intent.putExtra(EXTRA_CHECK_DEFAULT_ADDRESSEE, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (defaultAddressee != null && defaultAddressee.length > 0) {
            intent.putExtra(EXTRA_DEFAULT_ADDRESSEE, defaultAddressee[0]);
            intent.putExtra(EXTRA_CHECK_DEFAULT_ADDRESSEE, true);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UtilityKt.logdebug(TAG, "onCreate()");

        setupWindow();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose);

        mFragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            setupFragment();
        }
        setupActionbar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the opening slide when the user leaves with back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void setupWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void setupFragment() {
        Intent data = getIntent();

        // Both launchers always set this flag; the default of true only applies to intents built
        // elsewhere, which then also get addressee -1.
        boolean callerControlledToWho = data.getBooleanExtra(EXTRA_CHECK_DEFAULT_ADDRESSEE, true);
        ComposeMessageFragment frgCompose = ComposeMessageFragment.create(data.getIntExtra(EXTRA_DEFAULT_ADDRESSEE, -1), callerControlledToWho);
        // This runs only on a fresh onCreate; on recreation the restored fragment in the
        // container is kept instead of being replaced by a new one built from the intent.
        mFragmentManager.beginTransaction()
                .replace(R.id.container, frgCompose)
                .commit();
    }

    private void setupActionbar() {
        setTitle(R.string.activity_inbox_compose);
        setActionBarBackEnabled(true);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void finishWithoutAnimations() {
        // Ends the activity without calling overridePendingTransition, so none of this class's
        // custom animations are used.
        super.finish();
    }

    private void finishUponSendingMessage() {
        super.onBackPressed();
        // Enter animation 0 means no animation for the screen beneath, while this screen leaves
        // with the zoom-and-push effect.
        overridePendingTransition(0, R.anim.zoom_and_push_top);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written on every resume and pause, so the stored value follows the activity's
        // visibility.
        PreferenceUtil.setStateOfComposeMessageActivity(ComposeMessageActivityState.FOREGROUND);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceUtil.setStateOfComposeMessageActivity(ComposeMessageActivityState.BACKGROUND);
    }

    @Override
    public void onErrorFinish(ComposeMessageFragment frg) {
        finishWithoutAnimations();
    }

    @Override
    public void onMessageSent(ComposeMessageFragment frg) {
        finishUponSendingMessage();
    }

}
