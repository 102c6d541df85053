package com.pelmeto.comm;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelmeto.Pelmeto;
import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.home.HomeFragment;
import com.pelmeto.inbox.InboxUtil;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.multiplant.PlantModel;
import com.pelmeto.view.CheckablePelmetoButton;

import org.junit.After;
import org.junit.Test;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Incoming SIP messages, delivered by the Linphone stand-in, reach their handlers and results. */
public class IncomingSipMessageTest extends PlantTestBase.Configured {

    private ActivityController<HomeActivity> mHome;

    @After
    public void closeHome() throws Exception {
        if (mHome != null) mHome.pause().stop().destroy();
    }

    private void receive(String text, String panda) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Panda", panda);
        TestPlant.core().receiveMessage("110", mPlant.sip().getDomain(), text, headers);
    }

    /** The Home page the pager shows (its primary item). */
    private View shownHomePage(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.isMenuVisible()) return f.getView();
        }
        throw new AssertionError("no Home page shown");
    }

    private NicknameItem nickname(String ext) {
        for (NicknameItem item : Persistence.getRealm().where(NicknameItem.class).findAll()) {
            if (ext.equals(item.getExt())) return item;
        }
        return null;
    }

    @Test
    public void statusMessagesShownOnHome() throws Exception {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup();
        View page = shownHomePage(mHome.get());
        CheckablePelmetoButton dnd = page.findViewById(R.id.btn_dnd);
        CheckablePelmetoButton voicemail = page.findViewById(R.id.btn_voicemail);

        receive("DND;ON", "blue");
        TestPlant.waitFor(dnd::isChecked);
        receive("VOICEMAIL;OFF", "blue");
        TestPlant.waitFor(() -> !voicemail.isChecked());
    }

    /** Home mode (the plant's gateway on the LAN), Home not in front. */
    @Test
    public void homeModeMessagesNotifiedAndRefreshed() throws Exception {
        PlantModel plant = mPlant.plant();
        NotificationManager nm = (NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        receive("Hello from the door", "white");
        TestPlant.waitFor(() -> InboxUtil.getMessages(mPlant.sip()).size() == 1);
        TestPlant.waitFor(() -> shadowOf(nm).getNotification(plant.getNotificationId()) != null);

        receive("FP;{\"SIP_ID\":110,\"MSG\":\"Parcel at the door\"}", "blue");
        TestPlant.waitFor(() -> shadowOf(nm).getNotification(plant.getNotificationId() + 1) != null);

        int calls = InboxUtil.getCalls(mPlant.sip()).size();
        receive("MISSED_CALL;{\"SIP_ID\":10,\"TS\":\"1700000300\"}", "blue");
        TestPlant.waitFor(() -> InboxUtil.getCalls(mPlant.sip()).size() == calls + 1);

        receive("GET_INIT_STATUS_REPLY;[{\"PARAM\":\"vm_level\",\"VALUE\":\"3/7\"}]", "blue");
        TestPlant.waitFor(() -> PreferenceUtil.getVmLevel() == 7);

        mPlant.gateway().nickname("3003", "PIM", "Tablet");
        receive("NICK_CHANGE", "blue");
        TestPlant.waitFor(() -> nickname("3003") != null);

        mPlant.gateway().stop();
        mPlant.gateway().mailboxEntry(3, 110, 1700000200L, 1, null, 9, "U").start();
        receive("VM;VIDEO_MESSAGE_CHANGE;NEW;1", "blue");
        TestPlant.waitFor(() -> InboxUtil.getVideomessagesCount() == 3);
    }

    /** Cloud mode: the status and the names come as SIP replies, through CloudExtensionHelper. */
    @Test
    public void cloudModeRepliesReachCloudHelper() throws Exception {
        PreferenceUtil.setLastConnectionMode(2);

        receive("GET_INIT_STATUS_REPLY;[{\"PARAM\":\"token\",\"VALUE\":\"123456\"},{\"PARAM\":\"vm_ver\",\"VALUE\":\"1\"}]", "blue");
        TestPlant.waitFor(() -> "123456".equals(PreferenceUtil.getTokenFromInitStatusReply()));
        // a reply whose token entry has no VALUE keeps the stored token
        receive("GET_INIT_STATUS_REPLY;[{\"PARAM\":\"vm_level\",\"VALUE\":\"1/9\"},{\"PARAM\":\"token\"}]", "blue");
        TestPlant.waitFor(() -> PreferenceUtil.getVmLevel() == 9);
        assertEquals("123456", PreferenceUtil.getTokenFromInitStatusReply());

        receive("NICK_CHANGE", "blue");
        TestPlant.waitFor(() -> {
            for (MemoryLinphoneCore.Message m : TestPlant.core().sentMessages()) {
                if ("GET_NICKS".equals(m.getText())) return true;
            }
            return false;
        });
        receive("GET_NICKS_REPLY;[{\"EXT\":\"3003\",\"ROLE\":\"PIM\",\"NAME\":\"Tablet\"}]", "blue");
        TestPlant.waitFor(() -> nickname("3003") != null);
    }
}
