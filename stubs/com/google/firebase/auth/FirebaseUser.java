// Stand-in for FirebaseUser of Firebase Authentication (com.google.firebase:firebase-auth): a user signed in
// by phone number, with a uid derived from that number and an ID token naming both.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return UUID.nameUUIDFromBytes(phoneNumber.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** A phone sign-in has no email address. */
    public String getEmail() {
        return null;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String claims = "{\"user_id\":\"" + getUid() + "\",\"phone_number\":\"" + phoneNumber
                + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}";
        return Tasks.forResult(new GetTokenResult(
                Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8))));
    }
}
