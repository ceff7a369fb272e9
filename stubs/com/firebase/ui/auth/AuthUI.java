/*
 * Stand-in for FirebaseUI's com.firebase.ui.auth.AuthUI (firebase-ui-auth needs firebase-auth,
 * which is not served here). The sign-in intent opens the stand-in KickoffActivity, which has no
 * provider screens: the provider list and Smart Lock setting are accepted and not used.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

public class AuthUI {

    private static AuthUI instance;

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        /** An intent for KickoffActivity, found by its action (the manifest declares it). */
        public Intent build() {
            return new Intent(KickoffActivity.ACTION_SIGN_IN);
        }
    }

    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
