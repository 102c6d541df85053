/*
 * Checked exception pairing a message with an integer error code, which the constructor stores as
 * given without checking it against the two constants.
 */
package com.pelmeto.exception;

@SuppressWarnings("serial")
public class NSDException extends Exception {

    public static final int ERR_TIMED_OUT = 0;
    public static final int ERR_NSD_NOT_AVAILABLE = 1;
    private int mErrorCode = ERR_TIMED_OUT;

    public NSDException(int errorCode, String msg) {
        super(msg);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
