package com.pelmeto.inbox;

import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.pelmeto.PlantTestBase;
import com.pelmeto.TestPlant;
import com.pelmeto.persist.Persistence;

import org.junit.Test;
import org.linphone.core.MemoryLinphoneCore;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static com.pelmeto.TestPlant.waitFor;
import static org.junit.Assert.assertEquals;

/** SIP notices the inbox rests on: a read notice told apart from the other kinds, the mailbox DB blob. */
public class InboxSipNoticesTest extends PlantTestBase.Configured {

    @Test
    public void readNoticeAndMailboxBlobAreRecognised() throws Exception {
        MemoryLinphoneCore core = TestPlant.core();
        String domain = mPlant.sip().getDomain();
        // a Call-ID holding "VM" and "DND", which name other kinds of system message
        Map<String, String> headers = InboxScreen.panda("white");
        headers.put("Call-ID", "4VMq7DND");
        core.receiveMessage("110", domain, "Parcel at the door", headers);
        waitFor(() -> Persistence.getRealm().where(TextMessageDTO.class).findAll().size() == 1);
        core.receiveMessage("1005", domain, "M;4VMq7DND;READ", InboxScreen.panda("blue"));
        waitFor(() -> Persistence.getRealm().where(TextMessageDTO.class).findFirst().isRead());

        // the mailbox DB sent as a blob under a name that starts with mailbox.db replaces the stored one
        File file = File.createTempFile("mailbox", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE MAILBOX (ID INTEGER, CALLERID INTEGER, ORIGTIME INTEGER, IDMAILBOX INTEGER,"
                + " RECORDING BLOB, FILENAME INTEGER, FLAG TEXT)");
        db.execSQL("INSERT INTO MAILBOX VALUES (5, 110, 1700000300, 1, NULL, 11, 'U')");
        db.close();
        assertEquals(2, InboxUtil.getVideomessagesCount());
        Map<String, String> blob = InboxScreen.panda("grey");
        blob.put("Koala", "mailbox.db_1700000300");
        core.receiveMessage("1005", domain, Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.DEFAULT), blob);
        waitFor(() -> InboxUtil.getVideomessagesCount() == 1);

        // a blob that is not a database cannot be reopened; the next good one is read again
        Map<String, String> bad = InboxScreen.panda("grey");
        bad.put("Koala", "mailbox.db_1700000400");
        core.receiveMessage("1005", domain, Base64.encodeToString("not a database ".repeat(100).getBytes(), Base64.DEFAULT), bad);
        waitFor(() -> InboxUtil.getVideomessagesCount() == 0);
        core.receiveMessage("1005", domain, Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.DEFAULT), blob);
        waitFor(() -> InboxUtil.getVideomessagesCount() == 1);
        file.delete();
    }
}
