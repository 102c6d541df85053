package com.pelmeto.walkthrough;

import static com.pelmeto.TestPlant.waitFor;
import static com.pelmeto.walkthrough.WizardStepsTest.current;
import static com.pelmeto.walkthrough.WizardStepsTest.nameAndModel;
import static com.pelmeto.walkthrough.WizardStepsTest.next;
import static com.pelmeto.walkthrough.WizardStepsTest.scan;
import static com.pelmeto.walkthrough.WizardStepsTest.start;
import static com.pelmeto.walkthrough.WizardStepsTest.toSipQrReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelmeto.AppTestBase;
import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.persist.Persistence;
import com.pelmeto.qr.QRComputationTest;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.FileUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs J6-J7: the wizard's SIP path to Home, for a first plant and for one more added from Home. */
public class WizardSipTest extends AppTestBase {

    private final List<TestPlant> gateways = new ArrayList<>();

    @After
    public void stopGateways() throws Exception {
        for (TestPlant plant : gateways) {
            plant.stop();
        }
    }

    /** A plant's gateway started on its own loopback address, and the SIP QR that the intercom shows for it. */
    private String gatewayQr() throws Exception {
        TestPlant plant = TestPlant.create(false);
        plant.gateway().start();
        gateways.add(plant);
        RegisterSipResult sip = plant.sip();
        return QRComputationTest.sipQr("id=" + sip.getId() + "\npwd=" + sip.getPwd() + "\nproxy=" + sip.getProxy()
                + "\ndomain=" + sip.getDomain() + "\ngid=" + sip.getGid() + "\nmac=" + sip.getMac()
                + "\ncproxy=" + sip.getCloudProxy() + "\ncdomain=" + sip.getCloudDomain() + "\n");
    }

    private static void phoneReady() {
        Application app = (Application) Pelmeto.getAppContext();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(TestPlant.SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private static Intent homeStarted() {
        return shadowOf((Application) Pelmeto.getAppContext()).getNextStartedActivity();
    }

    private static void tap(Fragment step, int id) {
        View view = step.requireView().findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    @Test
    public void sipPathRegistersSyncsSavesAndAfterRefusedCloudRetriesAndSkipsHome() throws Exception {
        phoneReady();
        String qr = gatewayQr();
        ActivityController<WalkthroughActivity> wizard = start(false);
        next(wizard);
        nameAndModel(wizard, "Casa", 40515);
        toSipQrReader(wizard, "Phone").barcodeResult(scan(qr));

        // home registration, first sync from the gateway, the plant saved: then the cloud step, refused
        String synced = wizard.get().getString(R.string.walkthrough_setup_wizard_content_4_connect_ok);
        waitFor(() -> synced.equals(WizardStepsTest.headerText(current(wizard))));
        TestPlant.core().setRegistrarAnswer(403, "Forbidden");
        waitFor(PreferenceUtil::isDeviceConfigured);
        RegisterSipResult sip = com.pelmeto.helper.SipHelper.Companion.sipData_v2();
        PlantModel plant = MultiPlantContainer.Companion.getFromPreference().getSelectedPlant();
        assertEquals("Casa", plant.getNameOfPlant());
        assertEquals(PlantModel.PlantIconType.PLANT_3, plant.getIconOfPlant());
        assertEquals("Phone", plant.getNameOfDevice());
        assertEquals(sip.getCloudDomain(), plant.getRegisterSipResult().getCloudDomain());
        assertTrue(new File(FileUtil.getFilesDirMultiPlant(sip) + "rubrica.db").length() > 0);
        assertTrue(new File(FileUtil.getFilesDirMultiPlant(sip) + "mailbox.db").length() > 0);
        assertEquals(4, Persistence.getRealm().where(NicknameItem.class).findAll().size());

        SpinningWheelFragment wheel = (SpinningWheelFragment) current(wizard);
        View retry = wheel.requireView().findViewById(R.id.retry_layout);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        tap(wheel, R.id.retry_layout);
        assertEquals(View.INVISIBLE, retry.getVisibility());
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(WizardStepsTest.headerText(wheel).contains("[Err. 15]"));

        tap(wheel, R.id.skip_layout);
        current(wizard);
        Fragment popup = wheel.getChildFragmentManager().findFragmentByTag("Wel");
        tap(popup, R.id.confirm_layout);
        Intent home = homeStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(PreferenceUtil.isFlexiApp());
    }

    @Test
    public void anotherPlantIsAddedFromHome() throws Exception {
        TestPlant first = TestPlant.configure(false);
        gateways.add(first);
        phoneReady();
        String qr = gatewayQr();
        HomeActivity homeActivity = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
        homeActivity.startAddingPlant();
        Intent adding = homeStarted();
        ActivityController<WalkthroughActivity> wizard =
                org.robolectric.Robolectric.buildActivity(WalkthroughActivity.class, adding).setup().visible();
        assertTrue(current(wizard) instanceof ConfigurationStep0Fragment);
        nameAndModel(wizard, "Office", 40517);
        toSipQrReader(wizard, "Phone").barcodeResult(scan(qr));

        waitFor(() -> wizard.get().isFinishing());
        assertEquals(HomeActivity.class.getName(), homeStarted().getComponent().getClassName());
        MultiPlantContainer container = MultiPlantContainer.Companion.getFromPreference();
        assertEquals(2, container.getActivePlantList().size());
        assertEquals("Office", container.getSelectedPlant().getNameOfPlant());
        assertEquals(gateways.get(1).sip().getCloudDomain(),
                container.getSelectedPlant().getRegisterSipResult().getCloudDomain());
    }
}
