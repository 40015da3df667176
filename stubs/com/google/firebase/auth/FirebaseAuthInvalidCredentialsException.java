// Stand-in for FirebaseAuthInvalidCredentialsException of Firebase Authentication (com.google.firebase:firebase-auth).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
