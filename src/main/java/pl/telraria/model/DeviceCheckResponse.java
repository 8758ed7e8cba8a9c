/*
 * Read-only result of a device check, holding a token, a uid, whether the device exists and
 * whether a device limit was exceeded.
 */
package pl.telraria.model;

public class DeviceCheckResponse {
    private String token;
    private String uid;
    private boolean exists;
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
