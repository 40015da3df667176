// Stand-in for IdpResponse of FirebaseUI Auth (com.firebaseui:firebase-ui-auth). No sign-in screen here
// writes a response into its result, so there is none to read (as after a cancelled sign-in).
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return null;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
