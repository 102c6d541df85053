package com.pelmeto;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelmeto.bookmark.BookmarkManager;
import com.pelmeto.bootstrap.SyncWorker;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.rx.RxRegisterSip;
import com.pelmeto.stubs.gateway.GatewayServer;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;

import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * A plant set up the way the wizard's SIP path leaves it (SpinningWheelFragment.registerSipHomeMode,
 * invokeDownloaderCompat, WalkthroughActivity.onConfigurationStep4Done/5Done), with its gateway.
 * <pre>
 *   TestPlant plant = TestPlant.configure(false);         // IP plant; true: 2-wire ("2F")
 *   ... Robolectric.buildActivity(SplashActivity.class) / HomeActivity ...   // app code
 *   plant.stop();                                         // in @After
 * </pre>
 * configure(twoWire) = create(twoWire).save(). create() only builds: add rows to gateway() (the phone
 * book/mailbox files are written at save) or change sip() before save(). save():
 *  - starts a GatewayServer (port 80, digest user sip().getId(), password sip().getPwd()) on a loopback
 *    address of its own, 127.0.a.b, which is the plant's proxy and cloud proxy;
 *  - gives the device a Wi-Fi connection (SSID "PlantWiFi"), as the wizard requires;
 *  - registers through RxRegisterSip in home mode (this starts LinphoneManager on MemoryLinphoneCore),
 *    stores the result as the wizard does, runs SyncWorker(ctx, fromWizard=true) against the gateway
 *    (status, phone book DB, nicknames, mailbox DB; DatabaseManager and BookmarkManager are opened);
 *  - saves the PlantModel ("Casa", PLANT_1, device "Phone") in MultiPlantContainer, marks the device
 *    configured, PICG-as-gateway false, BookmarkManager.init, flexi true.
 * The gateway's default content (GID = the plant's apartment):
 *   PHONEBOOK: GA gid 5 "Apartment" (ID 105; GATE 1, AUTO 110: default bookmarks), PE gid 10 "Main door" (ID 110), PE_EXT gid 11 "Garden gate"
 *   (ID 111), P gid 20 "Porter" (ID 120, building 911), GA gid 6 "Neighbour" (ID 106); all BU 1 ST 1;
 *   BUILDING_LIST 1 "Building A", STAIR_LIST 1 "Stair 1"; ACTUATOR_LIST 1 "Gate" (GID_PE 10, DTMF "*1",
 *   icon 1 "gate") for GA 5; TVCC_LIST 1 "Camera 1", 2 "Camera 2" (rules for GA 5); PID_LIST gid 5
 *   PICG pid 1 (IP = domain); SYSTEM MAGIC_APT_INTERCOM "1005", MAX_TVCC_TIME "60", VM_PREFIX "98";
 *   nicknames 110 PE "Main door", 120 P "Porter", 1005 PI "Home", 3001 PIM "Mobile 1", 3002 PIM "Mobile 2";
 *   status rubrica_ver 1, vm_ver 1, vm_level "1/2", dnd 0, voicemail 1; mailbox entries 1 (unread, from
 *   110) and 2 (read, from 120).
 * core() is the MemoryLinphoneCore the app runs on; waitFor(condition) idles the main looper until the
 * condition holds (bounded, fails after 20 s).
 */
public class TestPlant {

    public static final String SSID = "PlantWiFi";

    private final boolean mTwoWire;
    private final RegisterSipResult mSip = new RegisterSipResult();
    private final GatewayServer mGateway;
    private PlantModel mPlant;

    private TestPlant(boolean twoWire) {
        mTwoWire = twoWire;
        Random random = new Random();
        String address = "127.0." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254));
        mSip.setId("1005");
        mSip.setPwd("secret" + random.nextInt(1000));
        mSip.setGid("5");
        mSip.setProxy(address);
        mSip.setDomain(address);
        mSip.setCloudProxy(address);
        mSip.setCloudDomain("plant" + address.replace('.', '-') + ".cloud.test");
        mSip.setMac("00:1A:2B:3C:4D:5E");
        mSip.setmPlantType(twoWire ? "2F" : null);
        mGateway = new GatewayServer(mSip.getId(), mSip.getPwd()).host(address)
                .statusParam("rubrica_ver", "1").statusParam("vm_ver", "1").statusParam("vm_level", "1/2")
                .statusParam("dnd", "0").statusParam("voicemail", "1")
                .nickname("110", "PE", "Main door").nickname("120", "P", "Porter").nickname("1005", "PI", "Home")
                .nickname("3001", "PIM", "Mobile 1").nickname("3002", "PIM", "Mobile 2")
                .rubricaRow("PHONEBOOK", "ID", 105, "GID", 5, "NAME", "Apartment", "TYPE", "GA", "ENABLE", 1, "BU", 1, "ST", 1, "INT", 5, "GATE", 1, "AUTO", 110)
                .rubricaRow("PHONEBOOK", "ID", 106, "GID", 6, "NAME", "Neighbour", "TYPE", "GA", "ENABLE", 1, "BU", 1, "ST", 1, "INT", 6)
                .rubricaRow("PHONEBOOK", "ID", 110, "GID", 10, "NAME", "Main door", "TYPE", "PE", "ENABLE", 1, "BU", 1, "ST", 1)
                .rubricaRow("PHONEBOOK", "ID", 111, "GID", 11, "NAME", "Garden gate", "TYPE", "PE_EXT", "ENABLE", 1, "BU", 1, "ST", 1)
                .rubricaRow("PHONEBOOK", "ID", 120, "GID", 20, "NAME", "Porter", "TYPE", "P", "ENABLE", 1, "BU", 911, "ST", 1)
                .rubricaRow("BUILDING_LIST", "ID", 1, "NAME", "Building A")
                .rubricaRow("STAIR_LIST", "ID", 1, "NAME", "Stair 1", "BUID", 1)
                .rubricaRow("ACTUATOR_LIST", "ID", 1, "NAME", "Gate", "GID_PE", 10, "DTMF", "*1", "ICON", 1, "MSG", "open")
                .rubricaRow("ACTUATOR_RULES", "ID", 1, "ACTUATOR_ID", 1, "GA_GID", 5)
                .rubricaRow("ICON_LIST", "ID", 1, "NAME", "gate")
                .rubricaRow("TVCC_LIST", "ID", 1, "NAME", "Camera 1", "ENDPOINT", "rtsp://cam1", "SIP_LID", 4001, "SIP_HID", 4101, "ZONE", 1)
                .rubricaRow("TVCC_LIST", "ID", 2, "NAME", "Camera 2", "ENDPOINT", "rtsp://cam2", "SIP_LID", 4002, "SIP_HID", 4102, "ZONE", 1)
                .rubricaRow("TVCC_RULES", "ID", 1, "TVCC_ID", 1, "GA_GID", 5)
                .rubricaRow("TVCC_RULES", "ID", 2, "TVCC_ID", 2, "GA_GID", 5)
                .rubricaRow("PID_LIST", "ID", 1, "GID", 5, "IP", address, "PID", 1, "PID_ROLE", "PICG")
                .rubricaRow("SYSTEM", "ID", 1, "PARAM", "MAGIC_APT_INTERCOM", "VALUE", "1005")
                .rubricaRow("SYSTEM", "ID", 2, "PARAM", "MAX_TVCC_TIME", "VALUE", "60")
                .rubricaRow("SYSTEM", "ID", 3, "PARAM", "VM_PREFIX", "VALUE", "98")
                .mailboxEntry(1, 110, 1700000000L, 1, null, 7, "U")
                .mailboxEntry(2, 120, 1700000100L, 1, null, 8, "R");
    }

    public static TestPlant create(boolean twoWire) {
        return new TestPlant(twoWire);
    }

    public static TestPlant configure(boolean twoWire) throws Exception {
        return create(twoWire).save();
    }

    public RegisterSipResult sip() {
        return mSip;
    }

    public PlantModel plant() {
        return mPlant;
    }

    public GatewayServer gateway() {
        return mGateway;
    }

    public static MemoryLinphoneCore core() {
        return (MemoryLinphoneCore) LinphoneManager.getInstance().getLinphoneCore();
    }

    public TestPlant save() throws Exception {
        mGateway.start();
        Context app = Pelmeto.getAppContext();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // SpinningWheelFragment.postRegisterSip, registerSipHomeMode and its onSuccess
        PreferenceUtil.setIs2FiliOfSpecificPlant(mTwoWire, mSip);
        PreferenceUtil.setRegisterConnectionMode(1);
        final AtomicReference<Object> result = new AtomicReference<>();
        RxRegisterSip.makeObservable(app, mSip).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<RegisterSipResult>() {
            @Override
            public void onSuccess(RegisterSipResult value) {
                result.set(value);
            }

            @Override
            public void onError(Throwable error) {
                result.set(error);
            }
        });
        waitFor(() -> result.get() != null);
        RegisterSipResult value = (RegisterSipResult) result.get();
        PreferenceUtil.setLastConnectedRegisterSipResult(value);
        Persistence.updateHotspotCloudDomain(value);
        PreferenceUtil.setLastConnectionMode(1);
        PreferenceUtil.setCloudModeAvailable(true, value);

        // invokeDownloaderCompat
        result.set(null);
        new SyncWorker(app, true).performWithCallbacks(new SyncWorker.BootstrapWorkerCallbacks() {
            @Override
            public void onSuccess(SyncWorker sender, boolean success) {
                result.set(success);
            }

            @Override
            public void onError(SyncWorker sender, String errorType) {
                result.set(errorType);
            }
        }, false);
        waitFor(() -> result.get() != null);
        if (!Boolean.TRUE.equals(result.get())) throw new AssertionError("first sync failed: " + result.get());

        // WalkthroughActivity: step 0 (name, icon), step 1 (device name), step 3 (QR), step 4, step 5
        mPlant = new PlantModel();
        mPlant.setIconOfPlant(PlantModel.PlantIconType.PLANT_1);
        mPlant.setNameOfPlant("Casa");
        mPlant.setNameOfDevice("Phone");
        PreferenceUtil.setDeviceName("Phone");
        mPlant.set2Fili(mTwoWire);
        mPlant.set2FiliVersione2(false);
        RegisterSipResult sipData = SipHelper.Companion.sipData_v2();
        mPlant.setRegisterSipResult(sipData);
        MultiPlantContainer container = MultiPlantContainer.Companion.getFromPreference();
        if (container == null) container = new MultiPlantContainer();
        container.addOrUpdateToActivePlantList(mPlant, true);
        MultiPlantContainer.Companion.saveToPreference(container);
        PreferenceUtil.putUsePICGAsGateway(false, sipData);
        PreferenceUtil.setDeviceConfigured(true);
        BookmarkManager.init(sipData);
        PreferenceUtil.setLastConnectionMode(1);
        PreferenceUtil.setRegisterConnectionMode(1);
        PreferenceUtil.setFlexiApp(true);
        return this;
    }

    public void stop() throws Exception {
        mGateway.stop();
    }

    /** Idles the main looper (and its clock) until condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
