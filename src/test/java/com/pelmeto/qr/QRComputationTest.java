package com.pelmeto.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import com.pelmeto.AppTestBase;


import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The wizard's QR texts decoded into their fields. */
public class QRComputationTest extends AppTestBase {

    static BarcodeResult scan(String text) {
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    /** A SIP QR as the intercom prints it: Base64 of a 32-byte key, the AES/CBC ciphertext and a 16-byte IV. */
    public static String sipQr(String lines) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[32];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance(SipComputationStrategy.CIPHER_ALGORITHM);
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] cipher = aes.doFinal(lines.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[key.length + cipher.length + iv.length];
        System.arraycopy(key, 0, all, 0, key.length);
        System.arraycopy(cipher, 0, all, key.length, cipher.length);
        System.arraycopy(iv, 0, all, key.length + cipher.length, iv.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    static QRComputationResult compute(String text, boolean sip) {
        return new QRComputationBuilder().setBarcodeResult(scan(text))
                .setDecodeStrategyProvider(new DefaultDecodeStrategyProvider(sip))
                .build().call().toBlocking().single();
    }

    @Test
    public void hotspotQrGivesItsWifiFields() {
        QRComputationResult result = compute("ssid=Intercom-01\nenc=WPA\npsk=secret99\n", false);
        assertFalse(result.isSipRegistration());
        assertEquals("Intercom-01", result.getSsid());
        assertEquals("WPA", result.getEncriptionType());
        assertEquals("secret99", result.getKey());
    }

    @Test
    public void sipQrIsDecryptedIntoItsFields() throws Exception {
        QRComputationResult result = compute(sipQr("id=100\r\npwd=pw\nproxy=127.0.0.1\ndomain=plant.local\n"
                + "planttype=2F\nvideo=0\ncloud=7\nbad=a=b\n"), true);
        assertTrue(result.isSipRegistration());
        assertEquals("100", result.getId());
        assertEquals("pw", result.getPassword());
        assertEquals("127.0.0.1", result.getProxy());
        assertEquals("plant.local", result.getDomain());
        assertTrue(result.is2Fili());
        assertFalse(result.hasVideoPreview());
        assertEquals(QRComputationResult.ConnectionTypeAllowed.InvalidConnection.valore,
                result.getmConnectionTypeAllowed());
    }

    @Test
    public void unreadableSipQrGivesNoFields() {
        QRComputationResult result = compute("not base64 at all", true);
        assertEquals("", result.getResult());
        assertNull(result.getId());
    }

    @Test(expected = IllegalStateException.class)
    public void builderWithoutScanRefuses() {
        new QRComputationBuilder().setDecodeStrategyProvider(new DefaultDecodeStrategyProvider(true)).build();
    }
}
