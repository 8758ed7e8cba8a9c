// Stand-in for DeviceLimiter of Google's Play licensing library (com.google.android.vending.licensing,
// not served here): the interface MwkDeviceLimiter implements. It decides nothing itself.
package com.google.android.vending.licensing;

public interface DeviceLimiter {

    /**
     * Asks whether the device of userId may use the app; the implementation returns the answer
     * code it gets.
     */
    int isDeviceAllowed(String userId);
}
