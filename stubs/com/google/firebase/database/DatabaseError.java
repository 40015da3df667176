// Stand-in for DatabaseError of the Firebase Realtime Database (com.google.firebase:firebase-database).
// The in-memory tree has no permissions or network, so it reports none.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
