package com.pelmeto.comm;

import com.pelmeto.PlantTestBase;
import com.pelmeto.TestPlant;
import com.pelmeto.qr.QRComputationResult;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.DigestUtil;
import com.pelmeto.util.FileUtil;
import com.pelmeto.util.PreferenceUtil;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A cloud-only plant: a new phone book announced over SIP is downloaded from the cloud proxy. */
public class CloudPhonebookTest extends PlantTestBase {

    @Test
    public void newPhonebookDownloadedFromCloud() throws Exception {
        mPlant = TestPlant.create(false);
        RegisterSipResult sip = mPlant.sip();
        String token = "123456";
        sip.setmConnectionTypeAllowed(QRComputationResult.ConnectionTypeAllowed.OnlyCloud.valore);
        mPlant.gateway().cloud(sip.getCloudDomain(), token);
        mPlant.save();
        // The device trusts the cloud's certificate.
        System.setProperty("javax.net.ssl.trustStore", mPlant.gateway().cloudKeyStore().getPath());
        PreferenceUtil.setTokenFromInitStatusReply(token);

        mPlant.gateway().stop();
        mPlant.gateway().rubricaRow("PHONEBOOK", "ID", 107, "GID", 7, "NAME", "New neighbour", "TYPE", "GA",
                "ENABLE", 1, "BU", 1, "ST", 1, "INT", 7).start();
        String version = mPlant.gateway().rubricaVersion();
        Map<String, String> headers = new HashMap<>();
        headers.put("Panda", "blue");
        TestPlant.core().receiveMessage("110", sip.getDomain(), "NEW_PHONEBOOK;" + version + ";5", headers);

        TestPlant.waitFor(() -> version.equals(PreferenceUtil.getRubricaDbVersionOfSpecificPlant(sip)));
        assertEquals(version, DigestUtil.Companion.getMd5FromFile(FileUtil.getFilesDirMultiPlant(sip) + "rubrica.db"));
    }
}
