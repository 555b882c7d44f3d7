// Stand-in for Firebase Cloud Messaging's instance id (a push server that can't be reached here):
// one registration token for this process, until the push client hands the messaging service a new one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private volatile String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    /** The push client's new token (FirebaseMessagingService's NEW_TOKEN delivery) replaces the old one. */
    public void setToken(String token) {
        this.token = token;
    }
}
