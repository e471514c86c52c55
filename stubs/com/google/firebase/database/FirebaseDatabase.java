// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase:
// the database is a local JSON file named by the system property "firebase.data".
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // The path is not validated here, unlike Firebase, which throws on '.', '#', '$', '[' or
        // ']'.
        return new DatabaseReference(path);
    }
}
