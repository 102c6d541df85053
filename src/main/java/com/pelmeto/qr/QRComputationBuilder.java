/*
 * Collects a scan result and a strategy provider; build() checks that both are set and then
 * creates the QRComputation, whose constructor is package-private.
 */
package com.pelmeto.qr;

import com.journeyapps.barcodescanner.BarcodeResult;

public class QRComputationBuilder {

    private BarcodeResult mBarcodeResult = null;
    private DecodeStrategyProvider mProvider = null;

    public QRComputationBuilder setBarcodeResult(BarcodeResult barcodeResult) {
        mBarcodeResult = barcodeResult;
        return this;
    }

    public QRComputationBuilder setDecodeStrategyProvider(DecodeStrategyProvider decodeStrategyProvider) {
        mProvider = decodeStrategyProvider;
        return this;
    }

    /**
     * The setters accept null, so a null passed in surfaces only here, as IllegalStateException.
     * The builder keeps its values, so repeated builds return computations over the same inputs.
     */
    public QRComputation build() {
        if (mBarcodeResult == null) {
            throw new IllegalStateException("No scan result provided. Did you call setBarcodeResult(..) first?");
        }
        if (mProvider == null) {
            throw new IllegalStateException("No valid decode strategy provider selected");
        }
        return new QRComputation(mBarcodeResult, mProvider);
    }
}
