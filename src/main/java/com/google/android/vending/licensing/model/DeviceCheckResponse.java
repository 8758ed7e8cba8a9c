/*
 * Read-only device check result: whether the device already exists, its token and uid, and whether
 * a device limit was exceeded.
 */
package com.google.android.vending.licensing.model;

public class DeviceCheckResponse {

    private boolean exists;
    private String token;
    private String uid;
    /**
     * No constructor or setter writes these fields, so they keep Java defaults unless assigned by
     * reflection.
     */
    private boolean maxDevExceeded;

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public boolean isExists() {
        return exists;
    }

    public boolean isMaxDevExceeded() {
        return maxDevExceeded;
    }
}
