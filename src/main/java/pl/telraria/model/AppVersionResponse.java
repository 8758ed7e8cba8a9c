/*
 * Read-only holder of the latest version string; nothing in this class assigns it.
 */
package pl.telraria.model;

public class AppVersionResponse {
    private String lastVersion;

    public String getLastVersion() {
        return lastVersion;
    }
}
