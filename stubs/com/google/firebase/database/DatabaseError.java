// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseError:
// tells why the JSON file could not be read.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
