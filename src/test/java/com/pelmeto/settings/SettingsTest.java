package com.pelmeto.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelmeto.AppTestBase;
import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.dialog.SimplePopupDialog;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.linphone.LinphoneConstants;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.persist.Persistence;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.walkthrough.WalkthroughActivity;

import org.junit.After;
import org.junit.Test;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab of Home: language, account, ringtone, audio gain, advanced. */
public class SettingsTest extends AppTestBase {

    private final List<TestPlant> mPlants = new ArrayList<>();
    private ActivityController<HomeActivity> mController;
    private HomeActivity mHome;

    @After
    public void stopGateways() throws Exception {
        for (TestPlant p : mPlants) p.stop();
    }

    private TestPlant plant(boolean twoWire) throws Exception {
        TestPlant p = TestPlant.configure(twoWire);
        mPlants.add(p);
        return p;
    }

    /** Home on the Settings tab; the rows' page opened by a tap on row. */
    private Fragment openRow(int row) throws Exception {
        mController = Robolectric.buildActivity(HomeActivity.class).setup();
        mHome = mController.get();
        ((ViewPager) mHome.findViewById(R.id.container)).setCurrentItem(HomeActivity.TAB_SETTINGS);
        idle();
        SettingsFragment settings = null;
        for (Fragment f : mHome.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) settings = (SettingsFragment) f;
        }
        RecyclerView list = settings.getChildFragmentManager().findFragmentByTag("settings-list").getView().findViewById(R.id.recycler);
        click(list.findViewHolderForAdapterPosition(row).itemView);
        drainStarted();
        return settings.getChildFragmentManager().findFragmentByTag("child");
    }

    /** A tap, then the main looper idles (ButterKnife's click debounce is lifted by a posted runnable). */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void drainStarted() {
        while (shadowOf(mHome).getNextStartedActivity() != null) ;
        while (shadowOf(mHome).getNextStartedActivityForResult() != null) ;
    }

    private static void confirm(Fragment host, String tag) {
        SimplePopupDialog dialog = (SimplePopupDialog) host.getChildFragmentManager().findFragmentByTag(tag);
        click(dialog.getView().findViewById(R.id.confirm_layout));
    }

    // ---- language ----

    @Test
    public void languageChangedRecreatesHomeInIt() throws Exception {
        plant(false);
        Fragment page = openRow(0);
        assertTrue(page instanceof LanguageChooserFragment);
        RecyclerView rows = page.getView().findViewById(R.id.recycler);
        click(rows.findViewHolderForAdapterPosition(1).itemView); // "it"
        idle();
        HomeActivity before = mHome;
        confirm(page, "locale");

        assertEquals("it", PreferenceUtil.getCurrentApplicationLocale());
        HomeActivity after = HomeActivity.getWeakReference().get();
        assertNotSame(before, after);
        assertEquals("it", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    // ---- account ----

    /** The plant's proxy config as Home registered it (home or cloud domain). */
    private static MemoryLinphoneCore.ProxyConfig proxyOf(TestPlant p) {
        for (LinphoneProxyConfig cfg : TestPlant.core().getProxyConfigList()) {
            String domain = cfg.getAddress().getDomain();
            if (domain.equals(p.sip().getDomain()) || domain.equals(p.sip().getCloudDomain())) return (MemoryLinphoneCore.ProxyConfig) cfg;
        }
        throw new AssertionError("no proxy config for " + p.sip().getCloudDomain());
    }

    private static long nicknames(TestPlant p) {
        return Persistence.getRealm().where(NicknameItem.class).equalTo("mCloudDomain", p.sip().getCloudDomain()).count();
    }

    /** Deletes the selected plant from the Account page; returns its proxy config as Home left it. */
    private MemoryLinphoneCore.ProxyConfig deleteAccount(TestPlant selected) throws Exception {
        Fragment page = openRow(1);
        assertTrue(page instanceof DeleteAccountFragment);
        MemoryLinphoneCore.ProxyConfig proxy = proxyOf(selected);
        assertTrue(proxy.isRegisterEnabled());
        click(page.getView().findViewById(R.id.deleteAccountLayout));
        confirm(page, "delete-account");
        return proxy;
    }

    @Test
    public void deletingOnlyPlantUnregistersWipesAndOpensWizard() throws Exception {
        TestPlant p = plant(false);
        assertTrue(nicknames(p) > 0);
        MemoryLinphoneCore.ProxyConfig proxy = deleteAccount(p);
        TestPlant.waitFor(() -> shadowOf(mHome).peekNextStartedActivity() != null);

        assertFalse(proxy.isRegisterEnabled());
        assertFalse(proxy.isRegistered());
        assertNull(LinphoneManager.getInstance());
        assertNull(MultiPlantContainer.Companion.getFromPreference());
        assertEquals(0, nicknames(p));
        assertEquals(WalkthroughActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mHome.isFinishing());
    }

    @Test
    public void deletingOneOfTwoPlantsSelectsTheOther() throws Exception {
        TestPlant first = plant(false);
        TestPlant second = plant(false); // the selected one
        MemoryLinphoneCore.ProxyConfig proxy = deleteAccount(second);

        assertFalse(proxy.isRegisterEnabled());
        MultiPlantContainer container = MultiPlantContainer.Companion.getFromPreference();
        assertEquals(1, container.getActivePlantList().size());
        assertEquals(first.sip().getCloudDomain(), container.getSelectedPlant().getRegisterSipResult().getCloudDomain());
        assertEquals(first.sip().getCloudDomain(), SipHelper.Companion.sipData_v2().getCloudDomain());
        assertEquals(0, nicknames(second));
        assertTrue(nicknames(first) > 0);
        assertTrue(mHome.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- ringtone ----

    @Test
    public void ringtoneChosenIsStoredAndPlayed() throws Exception {
        plant(false);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Context ctx = Pelmeto.getAppContext();
        Uri three = Uri.fromFile(new File(LinphoneConstants.RINGTONE_3));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, three), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LinphoneConstants.RINGTONE_3), new ShadowMediaPlayer.MediaInfo(1000, 0));

        Fragment page = openRow(2);
        assertTrue(page instanceof RingtoneChooserFragment);
        RecyclerView rows = page.getView().findViewById(R.id.recycler);
        click(rows.findViewHolderForAdapterPosition(2).itemView);

        assertEquals("3", PreferenceUtil.getRingtone());
        assertTrue(((RadioButton) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.language_radio)).isChecked());
        assertFalse(((RadioButton) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.language_radio)).isChecked());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    // ---- audio ----

    @Test
    public void twoWireAudioGainIsSavedThroughLinphone() throws Exception {
        TestPlant p = plant(true);
        Fragment page = openRow(3);
        assertTrue(page instanceof AudioSettingsFragment);
        ((SeekBar) page.getView().findViewById(R.id.playSeek)).setProgress(6);
        View save = page.getView().findViewById(R.id.button);
        assertTrue(save.isEnabled());
        click(save);

        assertEquals(6f, TestPlant.core().getPlaybackGain(), 0f);
        assertEquals(6f, LinphoneManager.getInstance().getPlayGain(p.sip()), 0f);
        assertFalse(save.isEnabled());
    }

    /** Home recreated on the audio page: the page shows and saves the current plant's gain. */
    @Test
    public void audioGainPageKeepsThePlantWhenHomeIsRecreated() throws Exception {
        TestPlant p = plant(true);
        Fragment page = openRow(3);
        Fragment settings = page.getParentFragment();
        ((SeekBar) page.getView().findViewById(R.id.playSeek)).setProgress(5);
        click(page.getView().findViewById(R.id.button));

        mController.recreate();
        idle();
        page = settings.getChildFragmentManager().findFragmentByTag("child");
        assertEquals("5", ((TextView) page.getView().findViewById(R.id.playbackCurrentValue)).getText().toString());
        ((SeekBar) page.getView().findViewById(R.id.playSeek)).setProgress(7);
        click(page.getView().findViewById(R.id.button));
        assertEquals(7f, LinphoneManager.getInstance().getPlayGain(p.sip()), 0f);
    }

    // ---- advanced ----

    @Test
    public void advancedSettingsWhitelistAutoRestartAndAppDetails() throws Exception {
        plant(false);
        Context ctx = Pelmeto.getAppContext();
        String pkg = ctx.getPackageName();
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        Fragment page = openRow(3); // not 2-wire: the fourth row is Advanced
        assertTrue(page instanceof AdvancedSettingsFragment);
        View v = page.getView();
        Switch battery = v.findViewById(R.id.optimization_switch);
        ShadowActivity home = shadowOf(mHome);

        // not whitelisted: the request to whitelist, then the switch follows the system's answer
        assertFalse(battery.isChecked());
        click(v.findViewById(R.id.battery_optimization_layout));
        ShadowActivity.IntentForResult request = home.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());
        assertEquals("package:" + pkg, request.intent.getDataString());
        shadowOf(pm).setIgnoringBatteryOptimizations(pkg, true);
        home.receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(battery.isChecked());
        // whitelisted: the system list where it can be taken back
        click(v.findViewById(R.id.battery_optimization_layout));
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, home.getNextStartedActivityForResult().intent.getAction());

        Switch restart = v.findViewById(R.id.auto_restart_switch);
        for (int i = 0; i < 2; i++) {
            click(v.findViewById(R.id.auto_restart_layout));
            assertEquals(String.valueOf(restart.isChecked()),
                    ctx.getSharedPreferences("auto_restart", Context.MODE_PRIVATE).getString("auto_restart", null));
        }

        drainStarted();
        click(v.findViewById(R.id.settings_app));
        Intent details = home.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + pkg, details.getDataString());
    }
}
