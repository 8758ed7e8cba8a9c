/*
 * Read-only holder of a minimum API version number; nothing in this class assigns it.
 */
package pl.telraria.model;

public class ApiVersion {
    private int minVersion;

    public int getMinVersion() {
        return minVersion;
    }
}
