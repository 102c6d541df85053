package com.pelmeto.home;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelmeto.R;
import com.pelmeto.TestPlant;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Starts Home as the launcher does and finds its parts the way the pager and WorkerFragment name them. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home set up, its first sync (WorkerFragment) done and the loader dialog gone. */
    static ActivityController<HomeActivity> startHome() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        TestPlant.waitFor(() -> loader(controller.get()) == null);
        return controller;
    }

    static WorkerFragment worker(HomeActivity home) {
        return (WorkerFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.WORKERTAG);
    }

    static Fragment loader(HomeActivity home) {
        return worker(home).getChildFragmentManager().findFragmentByTag("loader-dialog");
    }

    static HomeFragment homeFragment(HomeActivity home) {
        return (HomeFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + HomeActivity.TAB_HOME);
    }
}
