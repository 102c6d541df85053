package com.pelmeto.inbox;

import android.widget.EditText;
import android.widget.TextView;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.persist.Persistence;

import org.junit.Test;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.pelmeto.TestPlant.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The inbox list with its filters, badges, search, clear and swipe delete. */
@Config(qualifiers = "h1000dp")
public class InboxListTest extends PlantTestBase {

    /** Two text messages and a missed call received, then the inbox opened on its five rows. */
    private InboxScreen openInbox() throws Exception {
        mPlant = TestPlant.create(false);
        mPlant.gateway().nickname("1000", "PICG", "Gateway");
        mPlant.save();
        MemoryLinphoneCore core = TestPlant.core();
        String domain = mPlant.sip().getDomain();
        long hourAgo = System.currentTimeMillis() - 3600000;
        core.receiveMessage("1005", domain, "MISSED_CALL;{\"SIP_ID\":20,\"TS\":\"" + hourAgo + "\"}", InboxScreen.panda("blue"));
        core.receiveMessage("120", domain, "Lift out of order", InboxScreen.panda("white"));
        waitFor(() -> Persistence.getRealm().where(TextMessageDTO.class).findAll().size() == 1);
        core.receiveMessage("110", domain, "Parcel at the door", InboxScreen.panda("white"));
        waitFor(() -> Persistence.getRealm().where(TextMessageDTO.class).findAll().size() == 2
                && Persistence.getRealm().where(CallHistoryDTO.class).findAll().size() == 1);

        InboxScreen inbox = new InboxScreen();
        waitFor(() -> inbox.titles().size() == 5);
        return inbox;
    }

    @Test
    public void listFiltersSearchClearAndDelete() throws Exception {
        InboxScreen inbox = openInbox();
        // newest first: the two texts, the missed call, then the two video messages
        assertEquals(Arrays.asList("Main door", "Porter", "Porter", "Porter", "Main door"), inbox.titles());
        assertEquals("2", ((TextView) inbox.view(R.id.filter_messages_badge)).getText().toString());
        assertEquals("1", ((TextView) inbox.view(R.id.filter_calls_badge)).getText().toString());
        // two video messages fill the box of level 2
        assertEquals("!", ((TextView) inbox.view(R.id.filter_video_badge)).getText().toString());

        // the messages filter
        inbox.click(R.id.btn_filter_messages);
        waitFor(() -> inbox.titles().equals(Arrays.asList("Main door", "Porter")));
        // the calls filter marks the calls read and tells the intercom
        inbox.click(R.id.btn_filter_calls_in);
        waitFor(() -> inbox.titles().equals(Arrays.asList("Porter")));
        assertFalse(inbox.view(R.id.btn_filter_messages).isActivated());
        assertFalse(inbox.view(R.id.filter_calls_badge).isShown());
        assertTrue(InboxScreen.sentTo("1005").get(0).matches("C;.+;READ"));
        // toggled again: no filter
        inbox.click(R.id.btn_filter_calls_in);
        waitFor(() -> inbox.titles().size() == 5);

        // search, in capitals
        ((EditText) inbox.view(R.id.filter_edittext)).setText("PARCEL");
        waitFor(() -> inbox.titles().equals(Arrays.asList("Main door")));
        inbox.click(R.id.ifilter_search_clear);
        waitFor(() -> inbox.titles().size() == 5);

        // clear the messages only
        inbox.click(R.id.btn_filter_messages);
        inbox.click(R.id.ifilter_trash_bin);
        inbox.click(R.id.top_icon);
        waitFor(() -> inbox.titles().isEmpty());
        assertEquals(0, Persistence.getRealm().where(TextMessageDTO.class).findAll().size());
        assertEquals(1, Persistence.getRealm().where(CallHistoryDTO.class).findAll().size());

        // the video filter: swipe delete of the unread one tells the intercom
        inbox.click(R.id.btn_filter_video);
        waitFor(() -> inbox.titles().size() == 2);
        inbox.clickRow(1, R.id.btnDelete);
        waitFor(() -> InboxScreen.sentTo("1000").contains("VM;1;DELETED;1700000000;110"));
        waitFor(() -> inbox.titles().equals(Arrays.asList("Porter")));
        assertEquals(1, InboxUtil.getVideomessagesCount());
    }

    @Test
    public void filterChosenUnderSearchDropsStaleRows() throws Exception {
        InboxScreen inbox = openInbox();
        // a text message and a video message from the main door
        ((EditText) inbox.view(R.id.filter_edittext)).setText("DOOR");
        waitFor(() -> inbox.titles().equals(Arrays.asList("Main door", "Main door")));
        // the messages filter also has two rows; under the search only its own one stays
        inbox.click(R.id.btn_filter_messages);
        waitFor(() -> inbox.titles().equals(Arrays.asList("Main door")));
    }
}
