package com.pelmeto.walkthrough;

import static com.pelmeto.TestPlant.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.pelmeto.AppTestBase;
import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.descriptors.LocaleDescriptor;
import com.pelmeto.dialog.SimplePopupDialog;
import com.pelmeto.persist.Persistence;
import com.pelmeto.qr.QRComputationResult;
import com.pelmeto.qr.QRComputationTest;
import com.pelmeto.rx.ConnectWifiResult;
import com.pelmeto.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/** The wizard's language, plant, model and QR steps and the hotspot path, as a user runs them. */
public class WizardStepsTest extends AppTestBase {

    static ActivityController<WalkthroughActivity> start(boolean addingPlant) {
        android.content.Intent intent = new android.content.Intent(Pelmeto.getAppContext(), WalkthroughActivity.class)
                .putExtra(WalkthroughActivity.ADDING_NEW_PLANT_FROM_HOME, addingPlant);
        return Robolectric.buildActivity(WalkthroughActivity.class, intent).setup().visible();
    }

    static Fragment current(ActivityController<WalkthroughActivity> wizard) {
        ShadowLooper.idleMainLooper();
        return wizard.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void next(ActivityController<WalkthroughActivity> wizard) {
        ShadowLooper.idleMainLooper();
        shadowOf(wizard.get()).clickMenuItem(R.id.menu_next_step);
    }

    /** Clicks the list row whose tag matches; rows carry their ListItemDTO or LocaleDescriptor as tag. */
    static Object clickRow(Fragment step, java.util.function.Predicate<Object> which) {
        RecyclerView list = step.requireView().findViewById(R.id.recycler);
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (which.test(row.getTag())) {
                row.performClick();
                return row.getTag();
            }
        }
        throw new AssertionError("no such row");
    }

    static java.util.function.Predicate<Object> number(int n) {
        return tag -> ((ListItemDTO) tag).getNumber() == n;
    }

    /** Plant name and icon, then the intercom model: the wizard's steps up to the model's next screen. */
    static void nameAndModel(ActivityController<WalkthroughActivity> wizard, String name, int model) {
        Fragment step0 = current(wizard);
        ((EditText) step0.requireView().findViewById(R.id.plantNameInput)).setText(name);
        step0.requireView().findViewById(R.id.img_plant3).performClick();
        next(wizard);
        clickRow(current(wizard), number(model));
    }

    /** From the model 40515: connection and configuration steps up to the SIP QR reader. */
    static QRReaderFragment toSipQrReader(ActivityController<WalkthroughActivity> wizard, String deviceName) {
        next(wizard);
        Fragment step1 = current(wizard);
        ((EditText) step1.requireView().findViewById(R.id.deviceNameInput)).setText(deviceName);
        next(wizard);
        next(wizard);
        return (QRReaderFragment) current(wizard);
    }

    static BarcodeResult scan(String text) {
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    static String headerText(Fragment step) {
        return ((TextView) step.requireView().findViewById(R.id.header)
                .findViewById(androidx.preference.R.id.content)).getText().toString();
    }

    @Test
    public void languageChosenConfirmedAppliedAndPopupLeadsOn() {
        ActivityController<WalkthroughActivity> wizard = start(false);
        Fragment chooser = current(wizard);
        String before = PreferenceUtil.getCurrentApplicationLocale();
        LocaleDescriptor other = (LocaleDescriptor) clickRow(chooser,
                tag -> !((LocaleDescriptor) tag).getLocale().equalsIgnoreCase(before));
        ShadowLooper.idleMainLooper();
        SimplePopupDialog confirm = (SimplePopupDialog) chooser.getChildFragmentManager().findFragmentByTag("locale");
        confirm.requireView().findViewById(R.id.confirm_layout).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(other.getLocale(), PreferenceUtil.getCurrentApplicationLocale());
        assertEquals(other.getLocaleName(), PreferenceUtil.getCurrentApplicationLocaleName());
        Locale applied = wizard.get().getResources().getConfiguration().getLocales().get(0);
        assertEquals(new Locale(other.getLocale()).getLanguage(), applied.getLanguage());

        SimplePopupDialog changed = (SimplePopupDialog) wizard.get().getSupportFragmentManager().findFragmentByTag("locale");
        assertFalse(PreferenceUtil.isLocaleUpdated());
        changed.requireView().performClick();
        assertTrue(current(wizard) instanceof ConfigurationStep0Fragment);
        assertEquals("Configurazione guidata", ((TextView) current(wizard).requireView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void plantNamedThenEachModelLeadsToItsSteps() {
        ActivityController<WalkthroughActivity> wizard = start(false);
        next(wizard);
        nameAndModel(wizard, "Casa", 40507);
        assertEquals(40507, wizard.get().getIntercomModelChoosen());
        // 40507: the connection choice; its second row is the direct (hotspot) connection
        clickRow(current(wizard), number(2));
        Fragment conn2 = current(wizard);
        assertTrue(conn2 instanceof ConnectionStep2Fragment);
        next(wizard);
        // Going on asks for location; the request is interrupted and the system answers with empty arrays
        ShadowActivity.PermissionsRequest asked = shadowOf(wizard.get()).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        wizard.get().onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertTrue(current(wizard) instanceof QRReaderFragment);
        wizard.get().getSupportFragmentManager().popBackStackImmediate("conn2", 0);
        wizard.get().onBackPressed();
        wizard.get().onBackPressed();
        assertTrue(current(wizard) instanceof IntercomSelectionFragment);

        // 40515: home Wi-Fi steps, the phone's name, the configuration steps, then the SIP QR reader
        clickRow(current(wizard), number(40515));
        assertTrue(current(wizard) instanceof ConnectionStep2Fragment);
        next(wizard);
        assertTrue(current(wizard) instanceof ConfigurationStep1Fragment);
        wizard.get().onBackPressed();
        QRReaderFragment reader = toSipQrReader(wizard, "My phone");
        assertEquals("My phone", PreferenceUtil.getDeviceName());
        assertEquals(wizard.get().getString(R.string.walkthrough_setup_wizard_content_3), headerText(reader));

        wizard.get().onConnectionStep0Chosen(new ListItemDTO(1, "", false));
        assertTrue(current(wizard) instanceof ConnectionLinkInfoFragment);
    }

    @Test
    public void rotatedWhileAddingAPlantKeepsItsStepAndState() {
        ActivityController<WalkthroughActivity> wizard = start(true);
        nameAndModel(wizard, "Office", 40515);
        wizard.recreate();
        assertTrue(current(wizard) instanceof ConnectionStep2Fragment);
        assertEquals(40515, wizard.get().getIntercomModelChoosen());
        // the plant begun before the rotation takes the phone's name on the next steps
        toSipQrReader(wizard, "Phone");
        assertEquals("Phone", PreferenceUtil.getDeviceName());
    }

    @Test
    public void scannedQrsGiveTheirFieldsAndABadFieldItsCode() throws Exception {
        ActivityController<WalkthroughActivity> wizard = start(true);
        nameAndModel(wizard, "Casa", 40507);
        clickRow(current(wizard), number(2));
        next(wizard);
        ((QRReaderFragment) current(wizard)).barcodeResult(scan("ssid=Intercom-7\nenc=WPA\npsk=pass7777\n"));
        waitFor(() -> current(wizard) instanceof SpinningWheelFragment);
        QRComputationResult hotspot = current(wizard).requireArguments().getParcelable("Walkthrough#QRResult");
        assertFalse(hotspot.isSipRegistration());
        assertEquals("Intercom-7", hotspot.getSsid());
        assertEquals("pass7777", hotspot.getKey());

        wizard.get().getSupportFragmentManager().popBackStackImmediate("conn2", 0);
        wizard.get().onBackPressed();
        wizard.get().onBackPressed();
        clickRow(current(wizard), number(40517));
        QRReaderFragment reader = toSipQrReader(wizard, "Phone");
        reader.barcodeResult(scan(QRComputationTest.sipQr("id=1001\npwd=pw\nproxy=127.0.0.1\ndomain=d.local\n"
                + "gid=5\nmac=00:1A:2B:3C:4D:ZZ\ncproxy=127.0.0.1\ncdomain=c.cloud\n")));
        waitFor(() -> current(wizard) instanceof SpinningWheelFragment);
        SpinningWheelFragment wheel = (SpinningWheelFragment) current(wizard);
        QRComputationResult sip = wheel.requireArguments().getParcelable("Walkthrough#QRResult");
        assertEquals("1001", sip.getId());
        assertEquals("c.cloud", sip.getCloudDomain());
        assertTrue(headerText(wheel).contains("[Err. 06]"));
    }

    @Test
    public void hotspotPathJoinsTheWifiAndStoresIt() throws Exception {
        Context app = Pelmeto.getAppContext();
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<WalkthroughActivity> wizard = start(false);
        next(wizard);
        nameAndModel(wizard, "Casa", 40507);
        clickRow(current(wizard), number(2));
        next(wizard);

        // A QR without a password is not for the hotspot; a tap on the error screen's bottom bar retries
        ((QRReaderFragment) current(wizard)).barcodeResult(scan("ssid=Intercom-5\nenc=WPA\n"));
        waitFor(() -> current(wizard) instanceof SpinningWheelFragment);
        Fragment wheel = current(wizard);
        waitFor(() -> headerText(wheel).contains("[Err. 25]"));
        assertTrue(headerText(wheel).contains("hotspot"));
        View bar = wheel.requireView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() - 1, 0));
        }
        assertTrue(current(wizard) instanceof ConnectionStep2Fragment);
        next(wizard);

        ((QRReaderFragment) current(wizard)).barcodeResult(scan("ssid=Intercom-5\nenc=WPA\npsk=pass5555\n"));
        waitFor(() -> current(wizard) instanceof SpinningWheelFragment);

        // The system grants the network the app asked for
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        waitFor(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        Network network = cm.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        waitFor(() -> current(wizard) instanceof ConfigurationStep1Fragment);
        assertEquals(network, cm.getBoundNetworkForProcess());
        ConnectWifiResult stored = Persistence.getRealm().where(ConnectWifiResult.class)
                .equalTo("mSsid", "Intercom-5").findFirst();
        assertEquals("pass5555", stored.getPassword());
    }
}
