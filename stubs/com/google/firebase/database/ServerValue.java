// Stand-in for ServerValue of the Firebase Realtime Database (com.google.firebase:firebase-database):
// a placeholder the in-memory tree replaces with the time of the write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
