/*
 * Runs one decode each time call() is invoked. It asks the provider for a fresh strategy, decodes
 * the stored scan synchronously on the calling thread, and wraps the single result in an
 * Observable, a shape that suits Func0-based factories such as Observable.defer.
 */
package com.pelmeto.qr;

import com.journeyapps.barcodescanner.BarcodeResult;

import rx.Observable;
import rx.functions.Func0;

public class QRComputation implements Func0<Observable<QRComputationResult>> {

    private BarcodeResult mBarcodeResult;
    private DecodeStrategyProvider mDecodeStrategyProvider;

    QRComputation(BarcodeResult barcodeResult, DecodeStrategyProvider decodeStrategyProvider) {
        mBarcodeResult = barcodeResult;
        mDecodeStrategyProvider = decodeStrategyProvider;
    }

    @Override
    public Observable<QRComputationResult> call() {
        QRComputationStrategy decodeStrategy = mDecodeStrategyProvider.obtain();
        QRComputationResult result = decodeStrategy.decodeQR(mBarcodeResult);
        return Observable.just(result);
    }
}
