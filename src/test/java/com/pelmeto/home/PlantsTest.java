package com.pelmeto.home;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.AppTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.dialog.ChooserPlantDialog;
import com.pelmeto.dialog.EditPlantNameDialog;
import com.pelmeto.functions.FunctionsListTest;
import com.pelmeto.util.FileUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two plants: icon changed and renamed from the Home toolbar, the other chosen from the loader dialog. */
public class PlantsTest extends AppTestBase {

    private TestPlant mFirst;
    private TestPlant mSecond;
    private final List<TestPlant> mMore = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mFirst = TestPlant.configure(false);
        mSecond = TestPlant.configure(false);
    }

    @After
    public void tearDown() throws Exception {
        mFirst.stop();
        mSecond.stop();
        for (TestPlant plant : mMore) plant.stop();
    }

    private static View row(RecyclerView plants, int position) {
        plants.measure(0, 0);
        plants.layout(0, 0, 1000, 1000);
        return plants.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the dropdown out one row high, scrolled to position. */
    private static RecyclerView.ViewHolder oneRow(RecyclerView plants, int position) {
        plants.scrollToPosition(position);
        plants.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
        plants.layout(0, 0, 1000, 56);
        return plants.findViewHolderForAdapterPosition(position);
    }

    /** The HomeActivity start that a plant switch asks for. */
    private static Intent restartIntent(HomeActivity home) {
        Intent restart = shadowOf(home).getNextStartedActivity();
        while (!HomeActivity.class.getName().equals(restart.getComponent().getClassName())) restart = shadowOf(home).getNextStartedActivity();
        return restart;
    }

    private static PlantModel stored(TestPlant plant) {
        return MultiPlantContainer.Companion.getFromPreference().retrievePlant(plant.sip().getCloudDomain());
    }

    @Test
    public void iconRenameAndSwitch() throws Exception {
        MemoryLinphoneCore core = TestPlant.core();
        core.setRegistrarAnswer(403, "Forbidden");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        HomeFragment fragment = HomeTestSupport.homeFragment(home);
        assertEquals(mSecond.sip().getCloudDomain(), fragment.getReferenceRegister().getCloudDomain());

        // The plant dropdown: a tap on the current plant's icon changes it, its pencil renames it.
        View view = fragment.getView();
        view.findViewById(R.id.containerToolbarBase).performClick();
        RecyclerView plants = view.findViewById(R.id.recyclerPlants);
        assertEquals(3, plants.getAdapter().getItemCount());
        row(plants, 1).findViewById(R.id.img_row_plant_icon).performClick();
        assertEquals(PlantModel.PlantIconType.PLANT_2, stored(mSecond).getIconOfPlant());
        row(plants, 1).findViewById(R.id.img_row_plant_edit_or_check).performClick();
        HomeTestSupport.idle();
        DialogFragment edit = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(EditPlantNameDialog.TAG);
        ((EditText) edit.getView().findViewById(R.id.et_edit_plant)).setText("Villa");
        edit.getView().findViewById(R.id.tv_confirm_edit_plant).performClick();
        assertEquals("Villa", stored(mSecond).getNameOfPlant());
        assertEquals("Villa", ((TextView) view.findViewById(R.id.toolbar_title)).getText().toString());

        // The sync fails; from the loader dialog the first plant is chosen: Home restarts on it.
        Fragment loader = HomeTestSupport.loader(home);
        TestPlant.waitFor(() -> ((TextView) loader.getView().findViewById(androidx.media.R.id.title)).getText().toString()
                .equals(home.getString(R.string.home_err_network_unreachable)));
        loader.getView().findViewById(R.id.switch_layout).performClick();
        HomeTestSupport.idle();
        DialogFragment chooser = (DialogFragment) loader.getChildFragmentManager().findFragmentByTag(ChooserPlantDialog.TAG);
        row(chooser.getView().findViewById(R.id.recyclerPlants), 0).findViewById(R.id.container_row_plant).performClick();
        assertTrue(home.isFinishing());
        Intent restart = restartIntent(home);

        core.setRegistrarAnswer(200, "Registration successful");
        ActivityController<HomeActivity> next = Robolectric.buildActivity(HomeActivity.class, restart).setup();
        controller.destroy();
        assertSame(next.get(), HomeActivity.getWeakReference().get());
        TestPlant.waitFor(() -> HomeTestSupport.loader(next.get()) == null);
        assertEquals(mFirst.sip().getCloudDomain(), HomeTestSupport.homeFragment(next.get()).getReferenceRegister().getCloudDomain());
        assertTrue(HomeActivity.isHomeActivityResumed());
    }

    /** Home recreated while the rename popup is open: no popup is left behind that cannot rename. */
    @Test
    public void renamePopupIsNotLeftDeadWhenHomeIsRecreated() throws Exception {
        ActivityController<HomeActivity> controller = HomeTestSupport.startHome();
        View view = HomeTestSupport.homeFragment(controller.get()).getView();
        view.findViewById(R.id.containerToolbarBase).performClick();
        row(view.findViewById(R.id.recyclerPlants), 1).findViewById(R.id.img_row_plant_edit_or_check).performClick();
        HomeTestSupport.idle();
        assertNotNull(HomeTestSupport.homeFragment(controller.get()).getChildFragmentManager().findFragmentByTag(EditPlantNameDialog.TAG));

        controller.recreate();
        HomeTestSupport.idle();
        assertNull(HomeTestSupport.homeFragment(controller.get()).getChildFragmentManager().findFragmentByTag(EditPlantNameDialog.TAG));
    }

    /** The plant switched to has lost its phone book: no other plant's entries stand in for it. */
    @Test
    public void switchToAPlantWithoutItsPhoneBookShowsNoOtherPlantsEntries() throws Exception {
        assertTrue(new File(FileUtil.getFilesDirMultiPlant(mFirst.sip()) + "rubrica.db").delete());
        ActivityController<HomeActivity> controller = HomeTestSupport.startHome();
        View view = HomeTestSupport.homeFragment(controller.get()).getView();
        view.findViewById(R.id.containerToolbarBase).performClick();
        row(view.findViewById(R.id.recyclerPlants), 0).findViewById(R.id.container_row_plant).performClick();
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class, restartIntent(controller.get())).setup().get();
        controller.destroy();
        TestPlant.waitFor(() -> HomeTestSupport.loader(next) == null);
        View list = FunctionsListTest.openFunctionsTab(next).getChildFragmentManager().findFragmentByTag("func-list").getView();
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    /** The plant limit: with five plants the dropdown has no row to add another. */
    @Test
    public void noSixthPlant() throws Exception {
        for (int i = 0; i < 3; i++) mMore.add(TestPlant.configure(false));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View view = HomeTestSupport.homeFragment(home).getView();
        view.findViewById(R.id.containerToolbarBase).performClick();
        assertEquals(5, ((RecyclerView) view.findViewById(R.id.recyclerPlants)).getAdapter().getItemCount());
    }

    /** A short dropdown scrolls, and every icon change rebinds the rows: a row is reused for another item. */
    @Test
    public void reusedRowsKeepTheirOwnIconAndPencil() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View view = HomeTestSupport.homeFragment(home).getView();
        view.findViewById(R.id.containerToolbarBase).performClick();
        RecyclerView plants = view.findViewById(R.id.recyclerPlants);
        RecyclerView.ViewHolder first = oneRow(plants, 0);
        // The second plant's icon is changed: every row is rebound, the first plant's row is set aside.
        oneRow(plants, 1).itemView.findViewById(R.id.img_row_plant_icon).performClick();
        oneRow(plants, 1);
        // Scrolled down, the first plant's row now shows the add row: a tap on its icon leaves the first plant alone.
        assertSame(first, oneRow(plants, 2));
        first.itemView.findViewById(R.id.img_row_plant_icon).performClick();
        assertEquals(PlantModel.PlantIconType.PLANT_1, stored(mFirst).getIconOfPlant());

        oneRow(plants, 1).itemView.findViewById(R.id.img_row_plant_icon).performClick();
        oneRow(plants, 1);
        // Scrolled up, the same row shows the first plant again, with its pencil.
        assertSame(first, oneRow(plants, 0));
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.img_row_plant_edit_or_check).getVisibility());
    }
}
