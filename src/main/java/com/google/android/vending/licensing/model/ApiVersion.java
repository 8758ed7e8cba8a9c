/*
 * Holds a single minimum version number, which stays 0 since nothing here assigns it.
 */
package com.google.android.vending.licensing.model;

public class ApiVersion {

    private int minVersion;

    public int getMinVersion() {
        return minVersion;
    }


}
