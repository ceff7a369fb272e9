/*
 * Stand-in for FirebaseUI's com.firebase.ui.auth.IdpResponse (firebase-ui-auth is not served
 * here): the outcome KickoffActivity puts in its result intent.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import java.io.Serializable;

public class IdpResponse implements Serializable {

    static final String EXTRA_IDP_RESPONSE = "extra_idp_response";

    private final FirebaseUiException error;

    IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** The response in a sign-in result intent, or null when there is none (sign-in left with back). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        return (IdpResponse) resultIntent.getSerializableExtra(EXTRA_IDP_RESPONSE);
    }

    /** Why sign-in failed, or null after a successful one. */
    public FirebaseUiException getError() {
        return error;
    }
}
