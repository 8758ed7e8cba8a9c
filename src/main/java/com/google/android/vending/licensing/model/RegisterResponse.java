/*
 * Read-only registration result carrying a token and a display name, with no setters.
 */
package com.google.android.vending.licensing.model;

public class RegisterResponse {

    private String token;
    private String displayName;

    public String getToken() {
        return token;
    }

    public String getDisplayName() {
        return displayName;
    }
}
