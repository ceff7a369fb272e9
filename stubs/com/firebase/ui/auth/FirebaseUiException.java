/*
 * Stand-in for FirebaseUI's com.firebase.ui.auth.FirebaseUiException (firebase-ui-auth is not
 * served here): a sign-in failure with one of the ErrorCodes. The stand-in sign-in does not fail.
 */
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
