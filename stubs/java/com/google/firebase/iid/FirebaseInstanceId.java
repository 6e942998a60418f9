package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId, whose tokens come from Firebase's servers: the token
 * is a random UUID made on the device and kept for the life of the process.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return token;
    }
}
