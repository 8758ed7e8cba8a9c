/*
 * Reads and writes the app's settings in one private SharedPreferences file named
 * "PreferencesManager". Each accessor returns a typed field bound to one key, with a default that
 * applies while the key is absent: empty string, false, 0 or an empty set. Changes go through a
 * field's own put or remove, as PacketsManager and ProfileManager do, or through edit(), whose
 * editor offers the same keys for grouped writes. The key strings are the only link between
 * reader, editor and data already on the device.
 */
package pl.telraria.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.StringSetPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringSetPrefField;

public final class PreferencesManager_
    extends SharedPreferencesHelper
{


    public PreferencesManager_(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. Every instance built from any of
        // the app's contexts opens the same file, so separately created instances see the same
        // data.
        super(context.getSharedPreferences("PreferencesManager", Context.MODE_PRIVATE));
    }

    /**
     * Returns a new editor on each call; its writes are grouped until that editor is applied.
     */
    public PreferencesManagerEditor_ edit() {
        return new PreferencesManagerEditor_(getSharedPreferences());
    }

    public StringPrefField token() {
        return stringField("token", "");
    }

    public StringPrefField playUid() {
        return stringField("playUid", "");
    }

    public StringPrefField apiUrl() {
        return stringField("apiUrl", "");
    }

    public StringPrefField apiCredentials() {
        return stringField("apiCredentials", "");
    }

    public StringPrefField language() {
        return stringField("language", "");
    }

    public StringPrefField deviceId() {
        return stringField("deviceId", "");
    }

    public StringPrefField voices() {
        return stringField("voices", "");
    }

    /**
     * Reads false until a value is written.
     */
    public BooleanPrefField asHomeScreen() {
        return booleanField("asHomeScreen", false);
    }

    /**
     * The default is a new empty set on each call, so a missing key reads as empty;
     * PacketsManager.hasAllPackets treats that as not complete.
     */
    public StringSetPrefField packetNames() {
        return stringSetField("packetNames", new HashSet<String>(0));
    }

    public StringSetPrefField voiceNames() {
        return stringSetField("voiceNames", new HashSet<String>(0));
    }

    /**
     * Holds a JSON array of profiles. ProfileManager.setup checks exists() before parsing, so the
     * default is never parsed.
     */
    public StringPrefField profiles() {
        return stringField("profiles", "");
    }

    /**
     * Written together with profiles in saveProfileList, also as JSON.
     */
    public StringPrefField connectedProfiles() {
        return stringField("connectedProfiles", "");
    }

    public StringPrefField displayName() {
        return stringField("displayName", "");
    }

    public StringPrefField nextSynchroDateTime() {
        return stringField("nextSynchroDateTime", "");
    }

    public StringPrefField synchroBlockingDate() {
        return stringField("synchroBlockingDate", "");
    }

    public StringPrefField expirationDate() {
        return stringField("expirationDate", "");
    }

    public StringPrefField nextExpirationReminder() {
        return stringField("nextExpirationReminder", "");
    }

    public StringPrefField searchingLockedTill() {
        return stringField("searchingLockedTill", "");
    }

    /**
     * Int fields read 0 while their key is absent.
     */
    public IntPrefField searchesLeftPersistent() {
        return intField("searchesLeftPersistent", 0);
    }

    public IntPrefField nativeTTSIssueCounter() {
        return intField("nativeTTSIssueCounter", 0);
    }

    public StringPrefField lastAppVersion() {
        return stringField("lastAppVersion", "");
    }

    public StringPrefField lastNativeSpeechInit() {
        return stringField("lastNativeSpeechInit", "");
    }

    public StringPrefField lastSuccessNativeSpeechInit() {
        return stringField("lastSuccessNativeSpeechInit", "");
    }

    /**
     * To increment this counter, read the field and put the new value back; there is no increment
     * call here.
     */
    public IntPrefField voiceRecordingsCounter() {
        return intField("voiceRecordingsCounter", 0);
    }

    /**
     * Editor side of the same keys. Each method returns a field whose setter hands back this
     * editor, so several writes can chain before one apply.
     */
    public static final class PreferencesManagerEditor_
        extends EditorHelper<PreferencesManagerEditor_>
    {

        /**
         * Not public; outside this package the editor is reached only through edit().
         */
        PreferencesManagerEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<PreferencesManagerEditor_> token() {
            return stringField("token");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> playUid() {
            return stringField("playUid");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> apiUrl() {
            return stringField("apiUrl");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> apiCredentials() {
            return stringField("apiCredentials");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> language() {
            return stringField("language");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> deviceId() {
            return stringField("deviceId");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> voices() {
            return stringField("voices");
        }

        public BooleanPrefEditorField<PreferencesManagerEditor_> asHomeScreen() {
            return booleanField("asHomeScreen");
        }

        /**
         * A write here replaces the whole stored set under packetNames.
         */
        public StringSetPrefEditorField<PreferencesManagerEditor_> packetNames() {
            return stringSetField("packetNames");
        }

        public StringSetPrefEditorField<PreferencesManagerEditor_> voiceNames() {
            return stringSetField("voiceNames");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> profiles() {
            return stringField("profiles");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> connectedProfiles() {
            return stringField("connectedProfiles");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> displayName() {
            return stringField("displayName");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> nextSynchroDateTime() {
            return stringField("nextSynchroDateTime");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> synchroBlockingDate() {
            return stringField("synchroBlockingDate");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> expirationDate() {
            return stringField("expirationDate");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> nextExpirationReminder() {
            return stringField("nextExpirationReminder");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> searchingLockedTill() {
            return stringField("searchingLockedTill");
        }

        public IntPrefEditorField<PreferencesManagerEditor_> searchesLeftPersistent() {
            return intField("searchesLeftPersistent");
        }

        public IntPrefEditorField<PreferencesManagerEditor_> nativeTTSIssueCounter() {
            return intField("nativeTTSIssueCounter");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> lastAppVersion() {
            return stringField("lastAppVersion");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> lastNativeSpeechInit() {
            return stringField("lastNativeSpeechInit");
        }

        public StringPrefEditorField<PreferencesManagerEditor_> lastSuccessNativeSpeechInit() {
            return stringField("lastSuccessNativeSpeechInit");
        }

        /**
         * The key strings in this editor must stay identical to those in the reader methods above.
         * Otherwise writes land under keys the readers never look up.
         */
        public IntPrefEditorField<PreferencesManagerEditor_> voiceRecordingsCounter() {
            return intField("voiceRecordingsCounter");
        }
    }
}
