package com.pelmeto.functions;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.view.NoSwipeViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Functions list, its categories and the search. */
public class FunctionsListTest extends PlantTestBase.Configured {

    public static FunctionsFragment openFunctionsTab(HomeActivity home) throws Exception {
        NoSwipeViewPager pager = home.findViewById(R.id.container);
        pager.setCurrentItem(HomeActivity.TAB_FUNCTIONS);
        ShadowLooper.idleMainLooper();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FunctionsFragment) return (FunctionsFragment) f;
        }
        throw new AssertionError("no functions tab");
    }

    /** The titles of the rows the adapter shows, bound through its own view holder. */
    static List<String> rows(RecyclerView recycler) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.func_item_title)).getText().toString());
        }
        return titles;
    }

    private static void show(View list, RecyclerView recycler, int button, String... rows) throws Exception {
        list.findViewById(button).performClick();
        TestPlant.waitFor(() -> rows(recycler).equals(Arrays.asList(rows)));
    }

    @Test
    public void categoriesAndSearch() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FunctionsFragment functions = openFunctionsTab(home);
        View list = functions.getChildFragmentManager().findFragmentByTag("func-list").getView();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // All: the phone book's cameras, actuators, buildings' entries and porters, the nicknames and
        // the home itself, by name.
        String[] all = {"Camera 1", "Camera 2", "Garden gate", "Gate", "Main door", "Main door", "Mobile 1",
                "Mobile 2", "My home", "Neighbour", "Porter", "Porter"};
        TestPlant.waitFor(() -> rows(recycler).equals(Arrays.asList(all)));
        show(list, recycler, R.id.func_filter_home, "Main door", "Mobile 1", "Mobile 2", "My home", "Porter");
        show(list, recycler, R.id.func_filter_cctv, "Camera 1", "Camera 2");
        show(list, recycler, R.id.func_filter_actuators, "Gate");
        show(list, recycler, R.id.func_filter_buildings, "Garden gate", "Main door", "Neighbour");
        show(list, recycler, R.id.func_filter_porters, "Porter");
        assertTrue(list.findViewById(R.id.func_filter_porters).isSelected());
        show(list, recycler, R.id.func_filter_all, all);

        // The search runs over the names of phone-book entries and nicknames; clearing it shows all.
        EditText search = list.findViewById(R.id.func_search_edittext);
        search.setText("GATE");
        TestPlant.waitFor(() -> rows(recycler).equals(Arrays.asList("Garden gate", "Gate")));
        search.setText("mobile");
        TestPlant.waitFor(() -> rows(recycler).equals(Arrays.asList("Mobile 1", "Mobile 2")));
        search.setText("");
        TestPlant.waitFor(() -> rows(recycler).equals(Arrays.asList(all)));
    }

    @Test
    public void recreatedTabViewKeepsOneList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FunctionsFragment functions = openFunctionsTab(home);
        // The pager detaches a tab and attaches it again: its view is made anew, its children stay.
        home.getSupportFragmentManager().beginTransaction().detach(functions).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(functions).commitNow();
        ShadowLooper.idleMainLooper();
        int lists = 0;
        for (Fragment child : functions.getChildFragmentManager().getFragments()) {
            if (child instanceof FunctionsListFragment) lists++;
        }
        assertEquals(1, lists);
    }
}
