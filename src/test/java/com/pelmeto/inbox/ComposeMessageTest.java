package com.pelmeto.inbox;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.descriptors.ContactDescriptor;
import com.pelmeto.view.ContactsCompletionView;

import org.junit.Test;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelmeto.TestPlant.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A message composed from the inbox to two contacts goes out once per recipient. */
@Config(qualifiers = "h1000dp")
public class ComposeMessageTest extends PlantTestBase.Configured {

    @Test
    public void messageToTwoContactsGivesTwoSipMessages() throws Exception {
        InboxScreen inbox = new InboxScreen();
        inbox.click(R.id.action1);
        Intent intent = shadowOf(inbox.home).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), intent.getComponent().getClassName());

        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup().get();
        ComposeMessageFragment fragment = (ComposeMessageFragment) compose.getSupportFragmentManager().findFragmentById(R.id.container);
        ContactsCompletionView contacts = fragment.getView().findViewById(R.id.contactsView);
        ListAdapter adapter = contacts.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ContactDescriptor contact = (ContactDescriptor) adapter.getItem(i);
            if (Arrays.asList("Main door", "Neighbour").contains(contact.getDisplayName())) {
                contacts.addObject(contact);
            }
        }
        ((EditText) fragment.getView().findViewById(R.id.messageEditText)).setText("Lift out of order");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, contacts.getObjects().size());
        int before = TestPlant.core().sentMessages().size();
        fragment.getView().findViewById(R.id.action1).performClick();

        List<MemoryLinphoneCore.Message> sent = new ArrayList<>(TestPlant.core().sentMessages());
        sent = sent.subList(before, sent.size());
        assertEquals(2, sent.size());
        List<String> to = new ArrayList<>();
        for (MemoryLinphoneCore.Message m : sent) {
            assertEquals("Lift out of order", m.getText());
            assertEquals("white", m.getCustomHeader("Panda"));
            to.add(m.getTo().getUserName() + "@" + m.getTo().getDomain());
        }
        // Home found no associated Wi-Fi and went to cloud mode: the cloud domain is the realm
        String domain = mPlant.sip().getCloudDomain();
        assertTrue(to.toString(), to.containsAll(Arrays.asList("110@" + domain, "6@" + domain)));
        waitFor(compose::isFinishing);
    }

    @Test
    public void draftKeptWhenRecreated() throws Exception {
        InboxScreen inbox = new InboxScreen();
        inbox.click(R.id.action1);
        Intent intent = shadowOf(inbox.home).getNextStartedActivity();
        ActivityController<ComposeMessageActivity> compose = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup();
        ((EditText) compose.get().findViewById(R.id.messageEditText)).setText("Lift out of order");
        // rotation
        compose.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lift out of order", ((EditText) compose.get().findViewById(R.id.messageEditText)).getText().toString());
    }
}
