/*
 * Lists the named settings and their value types: strings, one boolean, three ints and two string
 * sets. PreferencesManager_ offers typed fields under the same names, all backed by one
 * preferences file.
 */
package pl.telraria.manager;

import java.util.Set;

public interface PreferencesManager {

    String token();

    String playUid();

    String apiUrl();

    String apiCredentials();

    String language();

    String deviceId();

    String voices();

    boolean asHomeScreen();

    /**
     * Holds the packet names saved after a complete download.
     */
    Set<String> packetNames();

    Set<String> voiceNames();

    String profiles();

    String connectedProfiles();

    String displayName();

    String nextSynchroDateTime();

    String synchroBlockingDate();

    String expirationDate();

    String nextExpirationReminder();

    String searchingLockedTill();

    int searchesLeftPersistent();

    int nativeTTSIssueCounter();

    String lastAppVersion();

    String lastNativeSpeechInit();

    String lastSuccessNativeSpeechInit();

    int voiceRecordingsCounter();
}
