/*
 * Wraps the scan's string form, without decryption, as a Wi-Fi result, or returns null for a null
 * scan.
 */
package com.pelmeto.qr;

import com.journeyapps.barcodescanner.BarcodeResult;

public class WifiComputationStrategy implements QRComputationStrategy {

    @Override
    public QRComputationResult decodeQR(BarcodeResult result) {

        if (result != null)
            return new QRComputationResult(result.toString(), false);
        else
            return null;
    }
}
