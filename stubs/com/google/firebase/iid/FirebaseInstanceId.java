/* Stand-in for Firebase Instance ID (a sign-in and messaging service that cannot answer here): only the members the app calls. */
package com.google.firebase.iid;

import java.util.UUID;

/** The token is made on the device and stays the same while the app runs. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
