package com.pelmeto;

import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.util.PreferenceUtil;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Robolectric creates the real Pelmeto application before every test, in one class loader: what the
 * app sets up once per process (PreferenceUtil.init refuses a second call, Realm's stores, Linphone) is undone
 * after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void endProcess() throws Exception {
        Field prefs = PreferenceUtil.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // The in-memory Realm stores (and their listening instances) and the Linphone engine with its timer.
        Field stores = Class.forName("io.realm.RealmStore").getDeclaredField("STORES");
        stores.setAccessible(true);
        ((java.util.Map<?, ?>) stores.get(null)).clear();
        LinphoneManager linphone = LinphoneManager.getInstance();
        if (linphone != null) {
            java.lang.reflect.Method stopLoop = LinphoneManager.class.getDeclaredMethod("stopApplicationLoop");
            stopLoop.setAccessible(true);
            stopLoop.invoke(linphone);
            Field instance = LinphoneManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // FileProvider keeps the roots it read for an authority, and they lie in this test's data directory.
        Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        Field callScreen = InCallActivity.class.getDeclaredField("sInstance");
        callScreen.setAccessible(true);
        callScreen.set(null, null);
    }
}
