/*
 * Chooses SIP or Wi-Fi decoding from a flag fixed at construction, and returns a new strategy
 * instance on every obtain call.
 */
package com.pelmeto.qr;

public class DefaultDecodeStrategyProvider implements DecodeStrategyProvider {

    private boolean mSipRegistrar;

    public DefaultDecodeStrategyProvider(boolean sipRegistrar) {
        mSipRegistrar = sipRegistrar;
    }

    @Override
    public QRComputationStrategy obtain() {
        if (mSipRegistrar) {
            return new SipComputationStrategy();
        } else {
            return new WifiComputationStrategy();
        }
    }
}
