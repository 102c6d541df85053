/*
 * Decrypts a SIP registration payload. The scanned text is Base64-decoded, split into key,
 * ciphertext and IV, and decrypted with AES-CBC, and the plaintext is parsed as a SIP result. The
 * split buffers are instance fields that decodeQR fills before decrypt and deriveKey read them.
 * Any failure leaves the text empty rather than throwing.
 */
package com.pelmeto.qr;

import android.util.Base64;
import android.util.Log;

import com.journeyapps.barcodescanner.BarcodeResult;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SipComputationStrategy implements QRComputationStrategy {

    public static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String TAG = SipComputationStrategy.class.getSimpleName();
    private byte[] mSecret;
    private byte[] mCiphertext;
    private byte[] mIv;

    @Override
    public QRComputationResult decodeQR(BarcodeResult result) {
        String resultString = "";
        try {
            // layout: 32-byte key, ciphertext, 16-byte IV
            byte[] encrypted = Base64.decode(result.getResult().toString().getBytes(), Base64.DEFAULT);
            // For example, 80 decoded bytes give a key from bytes 0–31, ciphertext from 32–63 and
            // an IV from 64–79. Under 48 bytes the ciphertext range is negative, so copyOfRange
            // throws, and the exception is caught below.
            mSecret = Arrays.copyOfRange(encrypted, 0, 32);
            mCiphertext = Arrays.copyOfRange(encrypted, 32, encrypted.length - 16);
            mIv = Arrays.copyOfRange(encrypted, encrypted.length - 16, encrypted.length);

            Log.d(TAG, "cipher length=" + mCiphertext.length);
            resultString = decrypt();

        } catch (Exception e) {
            Log.e(TAG, "Caught exception while trying to decode: " + e.getMessage());
        }
        Log.d(TAG, "result length: " + resultString.length());
        // Even after a failure, a SIP result is built from the empty string, so this strategy
        // never returns null.
        return new QRComputationResult(resultString, true);
    }

    private String decrypt() {
        String result = "";
        try {
            // With a 32-byte key this is AES-256. doFinal throws unless the ciphertext is a
            // multiple of 16 bytes with valid padding, and in that case the empty string is
            // returned.
            Cipher aes = Cipher.getInstance(CIPHER_ALGORITHM);
            aes.init(Cipher.DECRYPT_MODE, deriveKey(), new IvParameterSpec(mIv));
            result = new String(aes.doFinal(mCiphertext), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private SecretKeySpec deriveKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        return new SecretKeySpec(this.mSecret, "AES");
    }
}
