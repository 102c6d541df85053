package com.pelmeto.util;

import com.pelmeto.qr.DefaultDecodeStrategyProvider;
import com.pelmeto.qr.QRComputationBuilder;
import com.pelmeto.qr.QRComputationResult;
import com.journeyapps.barcodescanner.BarcodeResult;

import rx.Observable;

public class QRUtils {

    public static Observable<QRComputationResult> decodeQR(BarcodeResult barcodeResult, boolean sipRegistrar) {
        // Deferred, so the decode runs on each subscription rather than when this method is
        // called. sipRegistrar only configures the decode strategy provider.
        return Observable.defer(new QRComputationBuilder()
                .setBarcodeResult(barcodeResult)
                .setDecodeStrategyProvider(new DefaultDecodeStrategyProvider(sipRegistrar))
                .build());
    }

}
