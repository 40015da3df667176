// Stand-in for PhoneAuthCredential of Firebase Authentication (com.google.firebase:firebase-auth).
package com.google.firebase.auth;

/**
 * Holds only the verification id and the code; unlike Firebase's class, it does not extend
 * AuthCredential.
 */
public class PhoneAuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
