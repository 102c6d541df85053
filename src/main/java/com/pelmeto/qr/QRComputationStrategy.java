/*
 * Contract for turning a scanned barcode into a parsed QRComputationResult.
 */
package com.pelmeto.qr;

import com.journeyapps.barcodescanner.BarcodeResult;

public interface QRComputationStrategy {

    QRComputationResult decodeQR(BarcodeResult result);
}
