package com.pelmeto;

import android.content.Intent;

import com.pelmeto.home.HomeActivity;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.FileUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.walkthrough.WalkthroughActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SplashActivity leads a fresh install to the wizard and a configured plant to Home. */
public class SplashActivityTest extends PlantTestBase {

    private Intent launch() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TestPlant.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensWizard() throws Exception {
        Intent next = launch();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(WalkthroughActivity.class, next).setup();
    }

    @Test
    public void configuredPlantOpensHome() throws Exception {
        mPlant = TestPlant.configure(false);
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    /** Launched with no plant list stored, Splash builds it from the last registration. */
    @Test
    public void plantListIsBuiltFromLastRegistration() throws Exception {
        mPlant = TestPlant.configure(false);
        Pelmeto.getAppContext().getSharedPreferences("PelmetoPrefs", 0).edit()
                .remove(Pelmeto.getAppContext().getString(R.string.pref_key_multi_plant_container)).commit();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
        MultiPlantContainer container = MultiPlantContainer.Companion.getFromPreference();
        assertEquals(1, container.getActivePlantList().size());
        assertEquals(mPlant.sip().getCloudDomain(), container.getSelectedPlant().getRegisterSipResult().getCloudDomain());
    }

    @Test
    public void notFlexiInstallIsWipedFirst() throws Exception {
        mPlant = TestPlant.configure(false);
        final RegisterSipResult sip = mPlant.sip();
        PreferenceUtil.setFlexiApp(false);
        assertEquals(WalkthroughActivity.class.getName(), launch().getComponent().getClassName());
        TestPlant.waitFor(() -> !FileUtil.hasDatabaseForMultiPlant(sip));
        assertFalse(FileUtil.hasVoicemailDatabaseForMultiPlant(sip));
        assertFalse(PreferenceUtil.isDeviceConfigured());
        assertNull(MultiPlantContainer.Companion.getFromPreference());
        assertEquals(0, Persistence.getRealm().where(NicknameItem.class).count());
    }
}
