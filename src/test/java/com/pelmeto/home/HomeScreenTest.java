package com.pelmeto.home;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.information.InformationActivity;
import com.pelmeto.settings.SettingsFragment;
import com.pelmeto.view.NoSwipeViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home screen, its four tabs, badge, banner, Back and the one-time information screen. */
public class HomeScreenTest extends PlantTestBase.Configured {

    private static Intent nextStarted(HomeActivity home, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(home).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void tabsBadgeBannerBackAndInformationOnce() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        HomeTestSupport.idle();

        // The battery prompt was asked once under its own key; the advanced settings' auto-restart switch stays unset.
        android.content.SharedPreferences autoRestart = home.getSharedPreferences("auto_restart", android.content.Context.MODE_PRIVATE);
        assertEquals("true", autoRestart.getString("battery_prompt_shown", null));
        assertNull(autoRestart.getString("auto_restart", null));

        NoSwipeViewPager pager = home.findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(HomeActivity.TAB_HOME, pager.getCurrentItem());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onTouchEvent(down));

        // The tab strip: a tap on the inbox tab opens it; the inbox badge shows (mailbox entry 1 is unread).
        assertEquals(4, ((android.view.ViewGroup) ((SlidingTabLayout) home.findViewById(R.id.tabs_layout)).getChildAt(0)).getChildCount());
        assertEquals(View.VISIBLE, tab(home, HomeActivity.TAB_INBOX).findViewById(R.id.badge).getVisibility());
        tab(home, HomeActivity.TAB_INBOX).performClick();
        assertEquals(HomeActivity.TAB_INBOX, pager.getCurrentItem());

        // The in-app banner.
        HomeActivity.showNotification(R.drawable.ic_check_ok, R.drawable.ic_check_ok, "Gate opened");
        HomeTestSupport.idle();
        TextView bannerText = home.findViewById(R.id.notifications).findViewById(R.id.text_1);
        assertEquals("Gate opened", bannerText.getText().toString());

        // Back on the settings tab pops its nested page before leaving.
        tab(home, HomeActivity.TAB_SETTINGS).performClick();
        SettingsFragment.navigateToAdvancedSettings();
        HomeTestSupport.idle();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // The information screen is started once; closing it records that.
        Intent info = nextStarted(home, InformationActivity.class);
        assertNotNull(info);
        ActivityController<InformationActivity> infoController = Robolectric.buildActivity(InformationActivity.class, info).setup();
        infoController.get().findViewById(R.id.information_close).performClick();
        assertTrue(infoController.get().isFinishing());
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(nextStarted(again, InformationActivity.class));
    }

    /** The tab views of the strip inside SlidingTabLayout. */
    private static View tab(HomeActivity home, int position) {
        return ((android.view.ViewGroup) ((SlidingTabLayout) home.findViewById(R.id.tabs_layout)).getChildAt(0)).getChildAt(position);
    }
}
