/*
 * Stand-in for FirebaseUI's com.firebase.ui.auth.ErrorCodes (firebase-ui-auth is not served here).
 */
package com.firebase.ui.auth;

public final class ErrorCodes {

    /** Sign-in failed for want of a network connection. */
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
