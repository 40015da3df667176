// Stand-in for FirebaseUiException of FirebaseUI Auth (com.firebaseui:firebase-ui-auth).
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    FirebaseUiException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
