package com.pelmeto.inbox;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.home.HomeActivity;

import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Home opened on its inbox tab, for the inbox tests: its fragments and list rows. */
class InboxScreen {

    final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
    HomeActivity home;

    InboxScreen() throws Exception {
        home = controller.setup().get();
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(HomeActivity.TAB_INBOX);
        TestPlant.waitFor(() -> list() != null && list().getView() != null);
    }

    InboxMainFragment main() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof InboxMainFragment) return (InboxMainFragment) f;
        }
        return null;
    }

    InboxListFragment list() {
        return (InboxListFragment) main().getChildFragmentManager().findFragmentByTag("inbox-list");
    }

    /** Fragment on top of the inbox's master pane. */
    Fragment top() {
        return main().getChildFragmentManager().findFragmentById(R.id.master);
    }

    View view(int id) {
        return list().getView().findViewById(id);
    }

    RecyclerView recycler() {
        return (RecyclerView) view(R.id.recycler);
    }

    /** Titles of the rows shown, top first. */
    List<String> titles() {
        RecyclerView recycler = recycler();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
            titles.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The device's Wi-Fi associated (supplicant COMPLETED), so Home keeps the plant in home mode. */
    static void wifiAssociated() {
        WifiManager wifiManager = (WifiManager) Pelmeto.getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = wifiManager.getConnectionInfo();
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(wifi);
    }

    /** Clicks the view with this id, then lets the list's delayed re-filter (1.5 s) run. */
    void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Clicks the view with this id in the row at position. */
    void clickRow(int position, int id) {
        titles();
        recycler().findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** A small PNG picture, for an attachment or a mailbox thumbnail on the gateway. */
    static byte[] png() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    static Map<String, String> panda(String colour) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Panda", colour);
        return headers;
    }

    /** Texts of the SIP messages the app sent to this user. */
    static List<String> sentTo(String user) {
        List<String> texts = new ArrayList<>();
        for (MemoryLinphoneCore.Message m : TestPlant.core().sentMessages()) {
            if (m.getTo().getUserName().equals(user)) texts.add(m.getText());
        }
        return texts;
    }
}
