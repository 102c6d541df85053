package com.pelmeto.inbox;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.persist.Persistence;
import com.pelmeto.view.CheckableRelativeLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

import static com.pelmeto.TestPlant.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A text message opened from the inbox: read, its attachment, reply, delete. */
@Config(qualifiers = "h1000dp")
public class MessageDetailsTest extends PlantTestBase {

    @Test
    public void messageReadWithAttachmentRepliedAndDeleted() throws Exception {
        mPlant = TestPlant.create(false);
        mPlant.gateway().attachment("photo.png", InboxScreen.png());
        mPlant.save();
        Map<String, String> headers = InboxScreen.panda("white");
        headers.put("Koala", "photo.png");
        String callId = TestPlant.core().receiveMessage("110", mPlant.sip().getDomain(), "Parcel at the door", headers)
                .getCustomHeader("Call-ID");
        waitFor(() -> Persistence.getRealm().where(TextMessageDTO.class).findAll().size() == 1);

        InboxScreen.wifiAssociated();
        InboxScreen inbox = new InboxScreen();
        inbox.click(R.id.btn_filter_messages);
        waitFor(() -> inbox.titles().equals(Arrays.asList("Main door")));
        inbox.clickRow(0, R.id.top_layer);
        waitFor(() -> inbox.top() instanceof MessageDetailsFragment);
        MessageDetailsFragment details = (MessageDetailsFragment) inbox.top();
        assertEquals("Parcel at the door", ((TextView) details.getView().findViewById(R.id.messageContentTextView)).getText().toString());
        assertEquals("Main door", ((TextView) details.getView().findViewById(R.id.messageFrom)).getText().toString());

        // read here and told to the apartment's intercom
        waitFor(() -> InboxScreen.sentTo("1005").contains("M;" + callId + ";READ"));
        assertTrue(Persistence.getRealm().where(TextMessageDTO.class).findFirst().isRead());
        // the attachment comes from the gateway, which asks for digest auth
        ImageView attachment = details.getView().findViewById(R.id.messageAttachment);
        waitFor(() -> attachment.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) attachment.getDrawable()).getBitmap().getWidth() == 4);

        // reply opens compose to the sender
        details.getView().findViewById(R.id.playBtn).performClick();
        Intent compose = shadowOf(inbox.home).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(110, compose.getIntExtra(ComposeMessageActivity.EXTRA_DEFAULT_ADDRESSEE, -1));

        // delete goes back to the list, its filter still on
        shadowOf(Looper.getMainLooper()).idle();
        details.getView().findViewById(R.id.deleteBtn).performClick();
        waitFor(() -> inbox.top() instanceof InboxListFragment && inbox.list().getView() != null && inbox.titles().isEmpty());
        assertEquals(0, Persistence.getRealm().where(TextMessageDTO.class).findAll().size());
        assertTrue(((CheckableRelativeLayout) inbox.view(R.id.btn_filter_messages)).isChecked());
    }

    @Test
    public void messageStaysShownWhenHomeIsRecreated() throws Exception {
        mPlant = TestPlant.create(false);
        mPlant.save();
        TestPlant.core().receiveMessage("110", mPlant.sip().getDomain(), "Parcel at the door", InboxScreen.panda("white"));
        waitFor(() -> Persistence.getRealm().where(TextMessageDTO.class).findAll().size() == 1);
        InboxScreen inbox = new InboxScreen();
        inbox.click(R.id.btn_filter_messages);
        waitFor(() -> inbox.titles().equals(Arrays.asList("Main door")));
        inbox.clickRow(0, R.id.top_layer);
        waitFor(() -> inbox.top() instanceof MessageDetailsFragment);

        // a rotation keeps the message on screen
        inbox.controller.recreate();
        inbox.home = inbox.controller.get();
        waitFor(() -> inbox.top() instanceof MessageDetailsFragment && inbox.top().getView() != null);
    }
}
