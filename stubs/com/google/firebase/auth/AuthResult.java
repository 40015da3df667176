// Stand-in for AuthResult of Firebase Authentication (com.google.firebase:firebase-auth).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
