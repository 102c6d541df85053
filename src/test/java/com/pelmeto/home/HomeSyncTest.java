package com.pelmeto.home;

import android.app.Application;
import android.content.Intent;


import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.dialog.LoaderPopupDialog;

import org.junit.Test;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync Home runs through WorkerFragment, its loader dialog, and re-registration from the background. */
public class HomeSyncTest extends PlantTestBase.Configured {

    private static boolean registerTaskScheduled() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if ("com.pelmeto.action.PeriodicRefresh".equals(service.getAction())) return true;
        }
        return false;
    }

    @Test
    public void failedSyncRetriesThenRegistersAgainFromBackground() throws Exception {
        MemoryLinphoneCore core = TestPlant.core();
        core.setRegistrarAnswer(403, "Forbidden");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        LoaderPopupDialog loader = (LoaderPopupDialog) HomeTestSupport.loader(home);
        assertNotNull(loader);
        String connecting = home.getString(R.string.home_dialog_connecting);
        android.widget.TextView title = loader.getView().findViewById(androidx.media.R.id.title);
        TestPlant.waitFor(() -> !title.getText().toString().equals(connecting));
        assertEquals(home.getString(R.string.home_err_network_unreachable), title.getText().toString());
        assertFalse(registerTaskScheduled());

        // Retry once the registrar accepts: the sync ends, the dialog goes and the register task starts.
        core.setRegistrarAnswer(200, "Registration successful");
        loader.getView().findViewById(R.id.confirm_layout).performClick();
        TestPlant.waitFor(() -> HomeTestSupport.loader(home) == null);
        assertTrue(registerTaskScheduled());

        // Back from the background: the SIP registration is refreshed.
        int registrations = core.registrations().size();
        controller.pause().stop();
        controller.restart().start().resume();
        TestPlant.waitFor(() -> core.registrations().size() > registrations);
    }
}
