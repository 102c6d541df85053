/*
 * Supplies the decode strategy that a QRComputation runs on each call.
 */
package com.pelmeto.qr;

public interface DecodeStrategyProvider {
    QRComputationStrategy obtain();
}
