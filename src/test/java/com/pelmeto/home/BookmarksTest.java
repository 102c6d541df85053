package com.pelmeto.home;

import android.content.ClipData;
import android.content.Intent;
import android.view.DragEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.bookmark.BookmarkItemDescriptor;
import com.pelmeto.descriptors.PelmetoButtonDescriptor;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.persist.Persistence;
import com.pelmeto.util.DraggablePelmetoButtonAdapter;

import org.junit.Before;
import org.junit.Test;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookmark grid of the Home tab: defaults from the phone book, taps, drag mode, drop on the tab bar. */
public class BookmarksTest extends PlantTestBase {

    @Before
    public void setUp() throws Exception {
        mPlant = TestPlant.create(false);
        // a second actuator for the apartment, to be added as a custom bookmark
        mPlant.gateway().rubricaRow("ACTUATOR_LIST", "ID", 2, "NAME", "Light", "GID_PE", 10, "ATT_ID", 1, "DTMF", "*2", "ICON", 2, "MSG", "light")
                .rubricaRow("ACTUATOR_RULES", "ID", 2, "ACTUATOR_ID", 2, "GA_GID", 5)
                .rubricaRow("ICON_LIST", "ID", 2, "NAME", "light");
        mPlant.save();
    }

    private static RecyclerView grid(HomeActivity home) {
        return HomeTestSupport.homeFragment(home).getView().findViewById(R.id.recycler);
    }

    private static List<String> texts(HomeActivity home) {
        List<String> texts = new ArrayList<>();
        for (PelmetoButtonDescriptor item : ((DraggablePelmetoButtonAdapter) grid(home).getAdapter()).getItems()) {
            texts.add(item.getText());
        }
        return texts;
    }

    private static ViewGroup cell(HomeActivity home, int position) {
        RecyclerView grid = grid(home);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        return (ViewGroup) grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void drop(HomeActivity home, String actuatorId) {
        SlidingTabLayout tabs = home.findViewById(R.id.tabs_layout);
        ClipData clip = ClipData.newPlainText("function", "Light");
        clip.addItem(new ClipData.Item(actuatorId));
        tabs.onDrag(tabs, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip).build());
    }

    @Test
    public void tapDragReorderDeleteAndDrop() throws Exception {
        ActivityController<HomeActivity> controller = HomeTestSupport.startHome();
        HomeActivity home = controller.get();
        String autoCall = home.getString(R.string.home_btn_auto_call);
        assertEquals(List.of(autoCall, "Gate"), texts(home));

        // A tap on the auto call calls 110.
        cell(home, 0).getChildAt(0).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        while (!InCallActivity.class.getName().equals(call.getComponent().getClassName())) call = shadowOf(home).getNextStartedActivity();
        assertEquals("110", call.getStringExtra("InCallActivity$CallTo"));

        // Dropping a function already bookmarked by default changes nothing; a new one is appended.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs_layout)).getChildAt(0);
        strip.getChildAt(HomeActivity.TAB_FUNCTIONS).performClick();
        drop(home, "1");
        drop(home, "2");
        strip.getChildAt(HomeActivity.TAB_HOME).performClick();
        HomeTestSupport.idle();
        assertEquals(List.of(autoCall, "Gate", "Light"), texts(home));

        // A tap on the light actuates it: its message goes to its entrance panel (GID 10).
        MemoryLinphoneCore core = TestPlant.core();
        cell(home, 2).getChildAt(0).performClick();
        TestPlant.waitFor(() -> core.sentMessages().stream().anyMatch(m -> "light".equals(m.getText()) && "10".equals(m.getTo().getUserName())));

        // Another plant's bookmark of the same name and icon, which the deletion below leaves in place.
        Realm realm = Persistence.getRealm();
        BookmarkItemDescriptor office = new BookmarkItemDescriptor();
        office.setActionId(2);
        office.setmCloudDomain("office.cloud");
        office.setText("Light");
        office.setIconRes(""); // as the light's: its ICON is no known type
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(office));

        // Drag mode: long press, move the gate first, delete the custom one, save.
        DraggablePelmetoButtonAdapter adapter = (DraggablePelmetoButtonAdapter) grid(home).getAdapter();
        cell(home, 0).getChildAt(0).performLongClick();
        assertTrue(adapter.isInDragMode());
        adapter.onItemMove(1, 0);
        cell(home, 2).getChildAt(1).performClick();
        TestPlant.waitFor(() -> adapter.getItemCount() == 2);
        HomeTestSupport.homeFragment(home).getView().findViewById(R.id.drag_mode_save).performClick();
        assertFalse(adapter.isInDragMode());

        // The order and the deletion survive a restart.
        controller.pause().stop().destroy();
        HomeActivity again = HomeTestSupport.startHome().get();
        assertEquals(List.of("Gate", autoCall), texts(again));
        assertEquals(1, realm.where(BookmarkItemDescriptor.class).equalTo("mCloudDomain", "office.cloud").findAll().size());
    }

    @Test
    public void recreatedHomeViewShowsTheBookmarks() throws Exception {
        HomeActivity home = HomeTestSupport.startHome().get();
        HomeFragment fragment = HomeTestSupport.homeFragment(home);
        // The pager detaches the tab and attaches it again: its view is made anew, the fragment stays.
        home.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        HomeTestSupport.idle();
        assertEquals(List.of(home.getString(R.string.home_btn_auto_call), "Gate"), texts(home));
        cell(home, 1); // lays the grid out
        assertEquals(2, grid(home).getChildCount());
    }
}
