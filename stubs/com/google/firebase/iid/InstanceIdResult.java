/*
 * Stand-in for Firebase Instance ID (see FirebaseInstanceId): the result that carries the token.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
