/*
 * Stand-in for FirebaseUI's sign-in activity com.firebase.ui.auth.KickoffActivity (firebase-ui-auth
 * is not served here). Shows nothing: it signs the local stand-in user into the FirebaseAuth
 * stand-in and finishes at once with RESULT_OK and an IdpResponse, as a completed sign-in does.
 * The manifest declares it with an intent filter for ACTION_SIGN_IN (category DEFAULT).
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class KickoffActivity extends Activity {

    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().signIn(new FirebaseUser("local-user", "Local user", "local-user@localhost"));
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_IDP_RESPONSE, new IdpResponse(null)));
        finish();
    }
}
