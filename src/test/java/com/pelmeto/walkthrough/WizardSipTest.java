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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** The wizard's SIP path to Home, for a first plant and for one more added from Home. */
public class WizardSipTest extends AppTestBase {

    private final List<TestPlant> gateways = new ArrayList<>();

    @After
    public void stopGateways() throws Exception {
        // A last tap's re-enabling of Butterknife's (static) debounced clicks is posted; run it before the looper is reset
        ShadowLooper.idleMainLooper();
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
    public void refusedPhoneStateAskedAgainAndCancelledSkipLeavesHomesLoaderPlain() throws Exception {
        phoneReady();
        Application app = (Application) Pelmeto.getAppContext();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        String qr = gatewayQr();
        ActivityController<WalkthroughActivity> wizard = start(false);
        next(wizard);
        nameAndModel(wizard, "Casa", 40515);
        toSipQrReader(wizard, "Phone").barcodeResult(scan(qr));

        // OK on the rationale asks again; refused once more, the wheel stops with retry and skip
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(wizard.get()).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        wizard.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        SpinningWheelFragment wheel = (SpinningWheelFragment) current(wizard);
        waitFor(() -> wheel.requireView().findViewById(R.id.retry_layout).getVisibility() == View.VISIBLE);

        // The green skip popup is closed with Cancel; granted now, the retry sets the plant up and goes Home
        tap(wheel, R.id.skip_layout);
        current(wizard);
        tap(wheel.getChildFragmentManager().findFragmentByTag("Wel"), R.id.reset_layout);
        current(wizard);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tap(wheel, R.id.retry_layout);
        next(wizard);
        ((QRReaderFragment) current(wizard)).barcodeResult(scan(qr));
        waitFor(() -> wizard.get().isFinishing());

        // Home's refused first sync: its loader's Retry syncs again and the loader goes
        TestPlant.core().setRegistrarAnswer(403, "Forbidden");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment worker = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.WORKERTAG);
        Supplier<Fragment> loader = () -> worker.getChildFragmentManager().findFragmentByTag("loader-dialog");
        TextView title = loader.get().requireView().findViewById(androidx.media.R.id.title);
        String unreachable = home.getString(R.string.home_err_network_unreachable);
        waitFor(() -> unreachable.equals(title.getText().toString()));
        TestPlant.core().setRegistrarAnswer(200, "Registration successful");
        tap(loader.get(), R.id.confirm_layout);
        waitFor(() -> loader.get() == null);
    }

    @Test
    public void anotherPlantIsAddedFromHome() throws Exception {
        TestPlant first = TestPlant.configure(false);
        gateways.add(first);
        phoneReady();
        String qr = gatewayQr();
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        homeActivity.startAddingPlant();
        Intent adding = homeStarted();
        ActivityController<WalkthroughActivity> wizard =
                Robolectric.buildActivity(WalkthroughActivity.class, adding).setup().visible();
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
