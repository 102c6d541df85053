package com.pelmeto.inbox;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.annotation.Config;


import static com.pelmeto.TestPlant.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A video message opened from the inbox: its thumbnail, played as a video call, marked read. */
@Config(qualifiers = "h1000dp")
public class VideoMessageDetailsTest extends PlantTestBase {

    @Test
    public void videoMessagePlayedAsCallAndMarkedRead() throws Exception {
        mPlant = TestPlant.create(false);
        mPlant.gateway().nickname("1000", "PICG", "Gateway")
                .mailboxEntry(3, 110, 1700000200L, 1, InboxScreen.png(), 9, "U");
        mPlant.save();
        InboxScreen.wifiAssociated();
        InboxScreen inbox = new InboxScreen();
        waitFor(() -> inbox.titles().size() == 3);
        assertEquals(2, InboxUtil.getVideoMessagesUnreadCount());

        inbox.clickRow(0, R.id.top_layer);
        waitFor(() -> inbox.top() instanceof VideoMessageDetailsFragment);
        VideoMessageDetailsFragment details = (VideoMessageDetailsFragment) inbox.top();
        // the thumbnail is the recording's preview in the mailbox DB
        ImageView preview = details.getView().findViewById(R.id.videoPreviewImage);
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 4);

        // play: a receive-only video call to the recording (voicemail prefix + file number 9)
        details.getView().findViewById(R.id.playBtn).performClick();
        MemoryLinphoneCore core = TestPlant.core();
        MemoryLinphoneCore.Call call = core.lastOutgoingCall();
        assertEquals("989", call.getRemoteAddress().getUserName());
        assertEquals(call.getCallLog().getCallId(), VideoMessageDetailsFragment.getCurrentPreviewCallId());
        waitFor(() -> call.getState() == LinphoneCall.State.OutgoingRinging);
        core.answerOutgoing(call);
        // answered: flagged read in the mailbox DB and told to the intercom
        waitFor(() -> InboxScreen.sentTo("1000").contains("VM;3;READ;1700000200;110"));
        assertEquals(1, InboxUtil.getVideoMessagesUnreadCount());

        core.endCall(call);
        waitFor(() -> VideoMessageDetailsFragment.getCurrentPreviewCallId() == null);

        // leaving the screen while the playback call is still being set up ends that call
        details.getView().findViewById(R.id.playBtn).performClick();
        MemoryLinphoneCore.Call setup = core.lastOutgoingCall();
        inbox.home.onBackPressed();
        assertEquals(LinphoneCall.State.OutgoingInit, setup.getState());
        assertNull(details.getView());
        waitFor(() -> setup.getState() == LinphoneCall.State.CallEnd);
    }
}
