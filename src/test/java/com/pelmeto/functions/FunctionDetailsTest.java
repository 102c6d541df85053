package com.pelmeto.functions;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.inbox.ComposeMessageFragment;
import com.pelmeto.persist.BitmapResolvMap;
import com.pelmeto.persist.Persistence;
import com.pelmeto.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The details of a function: cover, info, call, video call, message and the actuators. */
// Native graphics, so that decoding into a pooled bitmap behaves as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunctionDetailsTest extends PlantTestBase {

    private HomeActivity mHome;
    private FunctionsFragment mFunctions;

    @Before
    public void setUp() throws Exception {
        mPlant = TestPlant.create(false);
        // An actuator of the main door (PE gid 10) for the apartment (GA 5), with its own ATT_ID.
        mPlant.gateway().rubricaRow("ACTUATOR_LIST", "ID", 2, "NAME", "Light", "GID_PE", 10, "ATT_ID", 1, "DTMF", "*2", "ICON", 1, "MSG", "light")
                .rubricaRow("ACTUATOR_RULES", "ID", 2, "ACTUATOR_ID", 2, "GA_GID", 5);
        mPlant.save();
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mFunctions = FunctionsListTest.openFunctionsTab(mHome);
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** The grid's buttons (bound by its own adapter), the one labelled with label or null. */
    private static View button(RecyclerView grid, String label, List<String> labels) {
        View found = null;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            List<String> own = new ArrayList<>();
            texts(holder.itemView, own);
            labels.addAll(own);
            if (own.contains(label)) found = ((ViewGroup) holder.itemView).getChildAt(0);
        }
        return found;
    }

    private static View button(RecyclerView grid, String label) {
        return button(grid, label, new ArrayList<>());
    }

    /** Opens the details of the Buildings row named name, as a tap does. */
    private View openDetails(String name) throws Exception {
        View list = mFunctions.getChildFragmentManager().findFragmentByTag("func-list").getView();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        TestPlant.waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        list.findViewById(R.id.func_filter_buildings).performClick();
        TestPlant.waitFor(() -> FunctionsListTest.rows(recycler).contains(name) && recycler.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, FunctionsListTest.rows(recycler).indexOf(name));
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
        Fragment details = mFunctions.getChildFragmentManager().findFragmentByTag("func-details");
        assertTrue(details instanceof FunctionDetailsFragment);
        return details.getView();
    }

    @Test
    public void coverInfoCallVideoCallAndActuator() throws Exception {
        // The cover kept for the entry (as a picked picture leaves it) is shown.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Persistence.getRealm().executeTransaction(realm ->
                realm.copyToRealmOrUpdate(BitmapResolvMap.forObject(picture, "PhoneBookItem:110", mPlant.sip())));
        View details = openDetails("Main door");
        assertEquals(40, cover(details).getWidth());
        assertEquals("Main door", ((TextView) details.findViewById(R.id.toolbar_title)).getText().toString());

        // Info: the phone-book details of the entrance, shown and hidden by the toolbar button.
        TextView info = details.findViewById(R.id.info_layout);
        assertTrue(info.getText().toString().startsWith("Main door"));
        assertEquals(View.INVISIBLE, info.getVisibility());
        details.findViewById(R.id.action1).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());

        // An entrance panel gets call, video call and its actuator, no message button.
        RecyclerView grid = details.findViewById(R.id.recycler);
        List<String> labels = new ArrayList<>();
        View light = button(grid, "Light", labels);
        assertFalse(labels.contains("Message"));

        button(grid, "Call").performClick();
        Intent call = shadowOf(mHome).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("10", call.getStringExtra("InCallActivity$CallTo"));
        assertFalse(call.getBooleanExtra("InCallActivity$Video", true));
        ShadowLooper.idleMainLooper();
        button(grid, "Video call").performClick();
        Intent videoCall = shadowOf(mHome).getNextStartedActivity();
        assertEquals("10", videoCall.getStringExtra("InCallActivity$CallTo"));
        assertTrue(videoCall.getBooleanExtra("InCallActivity$Video", false));

        // The actuator sends its SIP message to the entrance panel.
        MemoryLinphoneCore core = TestPlant.core();
        int sent = core.sentMessages().size();
        light.performClick();
        TestPlant.waitFor(() -> core.sentMessages().size() > sent);
        MemoryLinphoneCore.Message message = core.sentMessages().get(sent);

        assertEquals("light", message.getText());
        assertEquals("10", message.getTo().getUserName());
        assertEquals("command", message.getCustomHeader("Panda"));

        // Back hands the cover to the reuse pool; a larger cover opened next still shows, and so
        // does the first one again.
        Bitmap large = Bitmap.createBitmap(320, 202, Bitmap.Config.ARGB_8888);
        Persistence.getRealm().executeTransaction(realm ->
                realm.copyToRealmOrUpdate(BitmapResolvMap.forObject(large, "PhoneBookItem:111", mPlant.sip())));
        assertTrue(mFunctions.popStack());
        assertEquals(320, cover(openDetails("Garden gate")).getWidth());
        assertTrue(mFunctions.popStack());
        assertEquals(40, cover(openDetails("Main door")).getWidth());
    }

    private static Bitmap cover(View details) {
        return ((BitmapDrawable) ((ImageView) details.findViewById(R.id.details_image)).getDrawable()).getBitmap();
    }

    @Test
    public void entryGoneFromANewPhoneBookStillShowsItsDetails() throws Exception {
        View details = openDetails("Neighbour");
        // A newer phone book without the neighbour arrives while its details are open.
        SQLiteDatabase rubrica = SQLiteDatabase.openDatabase(FileUtil.getFilesDirMultiPlant(mPlant.sip()) + "rubrica.db", null, SQLiteDatabase.OPEN_READWRITE);
        rubrica.delete("PHONEBOOK", "ID = 106", null);
        rubrica.close();
        HomeActivity.reloadPhoneBooks(mPlant.sip());
        // Back from writing a message, the details are built again.
        button(details.findViewById(R.id.recycler), "Message").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mFunctions.popStack());
        ShadowLooper.idleMainLooper();
        View again = mFunctions.getChildFragmentManager().findFragmentByTag("func-details").getView();
        assertEquals("Neighbour", ((TextView) again.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void messageOpensComposeForTheEntry() throws Exception {
        View details = openDetails("Neighbour");
        button(details.findViewById(R.id.recycler), "Message").performClick();
        ShadowLooper.idleMainLooper();
        Fragment compose = mFunctions.getChildFragmentManager().findFragmentByTag("send-message");
        assertTrue(compose instanceof ComposeMessageFragment);
        // Back leaves the compose screen, then the details.
        assertTrue(mFunctions.popStack());
        assertTrue(mFunctions.popStack());
        assertFalse(mFunctions.popStack());
    }
}
