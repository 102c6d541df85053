/*
 * Checked exception that only passes a detail message to its superclass.
 */
package com.pelmeto.exception;

public class RegisterSipResultNotAvailableException extends Exception {

    public RegisterSipResultNotAvailableException(String detailMessage) {
        super(detailMessage);
    }
}
