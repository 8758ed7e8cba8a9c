/*
 * Keeps the active profile's settings in memory twice: as the last saved JSON string and as a
 * parsed SettingsSet. It writes them to the profile's settings file. A ProfileChanged event from
 * the bus triggers reload, which reads that file or, when there is none, builds four default
 * profiles and saves them. Section getters hand out CloneUtil.clone results of one part of the
 * selected profile's Settings. Section setters store a clone and post a section event, plus
 * SettingsChanged by default, but change memory only until saveCurrentSettings merges the set into
 * the saved JSON and writes it. Bus registration happens in setup, so setup must run before any
 * ProfileChanged event can arrive.
 */
package pl.telraria.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.Subscribe;

import lombok.SneakyThrows;
import pl.telraria.app.App;
import pl.telraria.app.R;
import pl.telraria.model.BoardSettings;
import pl.telraria.model.DialogSettings;
import pl.telraria.model.GrammarSettings;
import pl.telraria.model.KeyboardSettings;
import pl.telraria.model.ScanSettings;
import pl.telraria.model.SecuritySettings;
import pl.telraria.model.Settings;
import pl.telraria.model.SettingsProfile;
import pl.telraria.model.SettingsSet;
import pl.telraria.model.SpeechSettings;
import pl.telraria.utils.CloneUtil;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.GsonTools;

import timber.log.Timber;

/**
 * Reads/writes settings
 */
public class SettingsManager {
    /**
     * Serializer built with default options, so Gson leaves null fields out of its output; the
     * merge in saveInBkg relies on this to keep stored values.
     */
    private final Gson gson = new GsonBuilder().create();
    /**
     * These three fields are filled in by SettingsManager_.init_ before setup runs; context stays
     * null when the context passed in is not an App.
     */
    protected App context;
    protected ProfileManager profileManager;
    protected EventBus bus;
    /**
     * Used for both reading and writing, so a saved file reads back with the same characters.
     */
    public static final String ENCODING = "UTF-8";

    /**
     * Loads the settings from file.
     */
    @SneakyThrows
    protected String loadCurrentSettings() {
        File settingsFile = profileManager.getSettingsFile();
        log("loadCurrentSettings from " + settingsFile);
        // A missing file yields null, which reload takes as the signal to build and save defaults;
        // read errors propagate unchecked through SneakyThrows.
        if (!settingsFile.exists()) {
            return null;
        }
        return FileUtils.readFileToString(settingsFile, ENCODING);
    }


    /**
     * Last JSON read or written for the current profile; saveInBkg merges into it, and while it is
     * null the next save serializes the given set unmerged.
     */
    private String currentSettingsString;
    private String getCurrentSettingsString() {
        return currentSettingsString;
    }

    /**
     * The object every getter and setter works on; each save replaces it with a fresh parse of
     * currentSettingsString, so a reference kept from before a save no longer sees later changes.
     */
    private SettingsSet currentSettingsSet;
    private SettingsSet getCurrentSettingsSet() {
        return currentSettingsSet;
    }

    /**
     * Returns currently selected settings index within profile.
     */
    public int getSelectedProfileIndex() {
        return getCurrentSettingsSet().getSelectedSettingsIndex();
    }

    /**
     * Names come back in profile order, so a list position is the settingsIndex that
     * setProfileName and setCurrentSettingsProfile expect.
     */
    public List<String> getSettingsProfilesNames() {
        List<String> list = Lists.newArrayList();
        List<SettingsProfile> settingsProfiles = getCurrentSettingsSet().getSettingsProfiles();
        for (int i = 0; i < settingsProfiles.size(); i++) {
            list.add(settingsProfiles.get(i).getName());
        }
        return list;
    }

    /**
     * Save and apply new names for settings.
     */
    public void setProfileName(int settingsIndex, String name) {
        // The name is changed in memory and the whole set is saved before NamesChanged is posted.
        getCurrentSettingsSet().getSettingsProfiles().get(settingsIndex).setName(name);
        saveCurrentSettings();
        notifyNamesChanged();
    }

    /**
     * What changed in the settings. Name(s).
     */
    public class NamesChanged {}

    /**
     * What changed in the settings. Name(s).
     */
    private void notifyNamesChanged() {
        NamesChanged event = new NamesChanged();
        bus.post(event);
    }

    /**
     * Falls back when the set is missing or the selected index is out of range: with no profiles
     * it returns a new empty SettingsProfile that is not stored in the set, otherwise profile 0.
     * Example: index 5 with four profiles throws IndexOutOfBoundsException and the first profile
     * is returned.
     */
    private SettingsProfile getCurrentSettingsProfile() {
        try {
            return currentSettingsSet.getSettingsProfiles().get(currentSettingsSet.getSelectedSettingsIndex());
        }
        catch (Exception e) {
            if (currentSettingsSet == null || currentSettingsSet.getSettingsProfiles() == null || currentSettingsSet.getSettingsProfiles().isEmpty()) {
                return new SettingsProfile();
            }
            else {
                return currentSettingsSet.getSettingsProfiles().get(0);
            }
        }
    }

    /**
     * All section getters and setters go through here, so they act on whichever profile is
     * selected at the time of the call.
     */
    private Settings getCurrentSettings() {
        return getCurrentSettingsProfile().getSettings();
    }

    /**
     * Saves the settings and updates the state.
     */
    private void save(final SettingsSet set) {
        // The save runs on the caller's thread; the file is written before this returns.
        saveInBkg(set);
    }

    /**
     * Merges set into the last saved JSON instead of writing set directly, so a field that set
     * leaves null keeps its stored value.
     */
    @SneakyThrows
    private void saveInBkg(final SettingsSet set) {
        // On the first save after a missing file, the set is serialized as it is.
        if (getCurrentSettingsString() == null) {
            currentSettingsString = gson.toJson(set);
        }
        else {
            // The loop counts the stored profiles and reads set's profile at the same index, so
            // set must have at least as many profiles as the stored JSON.
            SettingsSet jsonSet = parseSettingsSet(currentSettingsString);
            for (int i = 0; i < jsonSet.getSettingsProfiles().size(); i++) {
                // Stored settings become a JsonObject by a round trip through a string; the new
                // settings come from toJsonTree, where null fields are already dropped.
                JsonObject storedSet = new JsonParser().parse(gson.toJson(jsonSet.getSettingsProfiles().get(i).getSettings())).getAsJsonObject();
                JsonObject secondSet = gson.toJsonTree(set.getSettingsProfiles().get(i).getSettings()).getAsJsonObject();
                // New values win on conflict, and keys found only in the stored object survive.
                // Example: stored {a:1,b:2} extended with new {a:3} gives {a:3,b:2}.
                GsonTools.extendJsonObject(storedSet, GsonTools.ConflictStrategy.PREFER_SECOND_OBJ, secondSet);
                jsonSet.getSettingsProfiles().get(i).setSettings(gson.fromJson(storedSet, Settings.class));

                // A null keyboard section in the new settings is treated as a default
                // KeyboardSettings, so its hidden keys are what replaces the stored ones.
                KeyboardSettings keyboardSettings = set.getSettingsProfiles().get(i).getSettings().getKeyboard();
                if (keyboardSettings == null) {
                    keyboardSettings = new KeyboardSettings();
                }
                // hidden keys are replaced as a whole rather than merged
                jsonSet.getSettingsProfiles().get(i).getSettings().getKeyboard().setLayout1HiddenKeys(Sets.newHashSet(keyboardSettings.getLayout1HiddenKeys()));

                // Names sit outside the merged Settings object, so they are copied over
                // separately, as is the selected index below.
                jsonSet.getSettingsProfiles().get(i).setName(set.getSettingsProfiles().get(i).getName());
            }
            jsonSet.setSelectedSettingsIndex(set.getSelectedSettingsIndex());
            currentSettingsString = gson.toJson(jsonSet);
        }
        // Memory is rebuilt from the merged string so it matches exactly what is about to be
        // written.
        currentSettingsSet = gson.fromJson(currentSettingsString, SettingsSet.class);
        log("write current settings to " + profileManager.getSettingsFile() + "\n" + currentSettingsString);
        // The whole file is overwritten with the merged JSON.
        FileUtils.write(profileManager.getSettingsFile(), currentSettingsString, ENCODING);
    }

    private void log(String s) {
        Timber.i("SETMAN " + s);
    }

    /**
     * SettingsManager_.init_ calls this last, after bus and profileManager are set.
     */
    protected void setup() {
        bus.register(this);
    }

    @Subscribe
    public void onEvent(ProfileManager.ProfileChanged event) {
        // With no profile name the event is ignored and the current settings stay in place.
        if (profileManager.getProfileName() == null) {
            return;
        }
        reload();
    }

    private void reload() {
        String s = loadCurrentSettings();
        // Setting the string to null when no file exists makes the save below write the defaults
        // without a merge.
        currentSettingsString = s;
        if (s == null) {
            currentSettingsSet = createDefaultSettings();
            save(currentSettingsSet);
            log("created:\n" + currentSettingsSet.toString());
        }
        else {
            // Malformed contents do not throw here; parseSettingsSet falls back to the defaults.
            currentSettingsSet = parseSettingsSet(s);
            log("from string:\n" + currentSettingsSet.toString());
        }
        // Listeners get SettingsChanged in both branches, after memory is updated.
        notifyChanged();
    }

    /**
     * Bad JSON is reported to Crashlytics and replaced by the default set instead of being passed
     * on as an exception.
     */
    private SettingsSet parseSettingsSet(String settings) {
        try {
            return gson.fromJson(settings, SettingsSet.class);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return createDefaultSettings();
        }
    }

    /**
     * Builds four profiles named from string resources, each with a default BoardSettings, and
     * selects index 0; no other section is set here.
     */
    private SettingsSet createDefaultSettings() {
        return SettingsSet.builder()
                .selectedSettingsIndex(0)
                .settingsProfile(SettingsProfile.builder()
                        .name(context.getString(R.string.sett_profile_number))
                        .settings(Settings.builder()
                                .board(BoardSettings.builder()
                                        .build())
                                .build())
                        .build())
                .settingsProfile(SettingsProfile.builder()
                        .name(context.getString(R.string.sett_profile_number2))
                        .settings(Settings.builder()
                                .board(BoardSettings.builder()
                                        .build())
                                .build())
                        .build())
                .settingsProfile(SettingsProfile.builder()
                        .name(context.getString(R.string.sett_profile_number3))
                        .settings(Settings.builder()
                                .board(BoardSettings.builder()
                                        .build())
                                .build())
                        .build())
                .settingsProfile(SettingsProfile.builder()
                        .name(context.getString(R.string.sett_profile_number4))
                        .settings(Settings.builder()
                                .board(BoardSettings.builder()
                                        .build())
                                .build())
                        .build())
                .build();
    }

    /**
     * The board cache is dropped first so getBoardSettings rereads from the new profile, and the
     * index is saved before SettingsChanged goes out. An index beyond the list is stored as given;
     * reads then fall back to profile 0.
     */
    public void setCurrentSettingsProfile(int settingsIndex) {
        clearCachedSettings();
        getCurrentSettingsSet().setSelectedSettingsIndex(settingsIndex);
        saveCurrentSettings();
        notifyChanged();
    }

    /**
     * Drops the cached BoardSettings so they are read again from the current profile.
     */
    private void clearCachedSettings() {
        boardSettings = null;
    }

    private void notifyChanged() {
        SettingsChanged event = new SettingsChanged();
        notifyChanged(event);
    }

    /**
     * Posted when all settings have changed.
     */
    public class SettingsChanged {}

    /**
     * Notifies receivers that all settings changed.
     */
    private void notifyAllChanged() {
        bus.post(new ScanSettingsChanged());
        bus.post(new SpeechSettingsChanged());
        bus.post(new DialogSettingsChanged());
        bus.post(new BoardSettingsChanged());
        bus.post(new SecuritySettingsChanged());
        bus.post(new KeyboardSettingsChanged());
    }


    /**
     * Posted when ScanSettings changed.
     */
    public class ScanSettingsChanged {}

    /**
     * Posted when SpeechSettings changed.
     */
    public class SpeechSettingsChanged {}

    /**
     * Posted when DialogSettings changed.
     */
    public class DialogSettingsChanged {}

    /**
     * Posted when BoardSettings changed.
     */
    public class BoardSettingsChanged {}

    /**
     * Posted when SecuritySettings changed.
     */
    public class SecuritySettingsChanged {}

    /**
     * Posted when KeyboardSettings changed.
     */
    public class KeyboardSettingsChanged {}

    /**
     * Posted when GrammarSettings changed.
     */
    public class GrammarSettingsChanged {}

    /**
     * Every event from this class is posted through this single bus.
     */
    private void notifyChanged(Object o) {
        bus.post(o);
    }

    /**
     * The section setters below do not write to disk; callers persist their changes by calling
     * this afterwards.
     */
    public void saveCurrentSettings() {
        save(getCurrentSettingsSet());
    }

    /**
     * Returns CloneUtil.clone of the stored section rather than the stored object; a missing
     * section yields a fresh default.
     */
    public DialogSettings getDialogSettings() {
        if (getCurrentSettings().getDialog() == null) {
            return new DialogSettings();
        }
        return CloneUtil.clone(getCurrentSettings().getDialog(), DialogSettings.class);
    }

    /**
     * Compares a fresh clone with the argument using equals, so a caller can test an edited copy
     * before storing it.
     */
    public boolean isDirty(DialogSettings newSettings) {
        return !getDialogSettings().equals(newSettings);
    }

    public void setSettings(DialogSettings dialogSettings) {
        setSettings(dialogSettings, true);
    }

    /**
     * The flag decides whether SettingsChanged follows DialogSettingsChanged; the one-argument
     * overload passes true. Nothing is saved here.
     */
    public void setSettings(DialogSettings dialogSettings, boolean sharedDialogSettings) {
        log("set " + dialogSettings);
        // Stores a clone made with the argument's runtime class; a null argument throws at
        // getClass after the log line.
        getCurrentSettings().setDialog(CloneUtil.clone(dialogSettings, dialogSettings.getClass()));
        notifyChanged(new DialogSettingsChanged());
        if (sharedDialogSettings) {
            notifyChanged();
        }
    }

    public ScanSettings getScanSettings() {
        if (getCurrentSettings().getScan() == null) {
            return new ScanSettings();
        }
        return CloneUtil.clone(getCurrentSettings().getScan(), ScanSettings.class);
    }

    public boolean isDirty(ScanSettings newSettings) {
        return !getScanSettings().equals(newSettings);
    }

    public void setSettings(ScanSettings scanSettings) {
        setSettings(scanSettings, true);
    }

    /**
     * Same pattern as the dialog setter: store a clone, post ScanSettingsChanged, then
     * SettingsChanged if the flag is set.
     */
    public void setSettings(ScanSettings scanSettings, boolean sharedDialogSettings) {
        log("set " + scanSettings);
        getCurrentSettings().setScan(CloneUtil.clone(scanSettings, scanSettings.getClass()));
        notifyChanged(new ScanSettingsChanged());
        if (sharedDialogSettings) {
            notifyChanged();
        }
    }

    public SpeechSettings getSpeechSettings() {
        if (getCurrentSettings().getSpeech() == null) {
            return new SpeechSettings();
        }
        return CloneUtil.clone(getCurrentSettings().getSpeech(), SpeechSettings.class);
    }

    public boolean isDirty(SpeechSettings newSettings) {
        return !getSpeechSettings().equals(newSettings);
    }

    public void setSettings(SpeechSettings speechSettings) {
        setSettings(speechSettings, true);
    }

    /**
     * Posts SpeechSettingsChanged, and SettingsChanged only when the flag is true.
     */
    public void setSettings(SpeechSettings speechSettings, boolean sharedDialogSettings) {
        log("set " + speechSettings);
        getCurrentSettings().setSpeech(CloneUtil.clone(speechSettings, speechSettings.getClass()));
        notifyChanged(new SpeechSettingsChanged());
        if (sharedDialogSettings) {
            notifyChanged();
        }
    }


    /**
     * Board settings are cached, unlike the other sections: getBoardSettings returns this same
     * instance until setSettings(BoardSettings) or setCurrentSettingsProfile clears it, so edits
     * to the returned object change the cache directly.
     */
    private BoardSettings boardSettings;
    public BoardSettings getBoardSettings() {
        if (boardSettings == null) {
            if (getCurrentSettings().getBoard() == null) {
                boardSettings = new BoardSettings();
            }
            else {
                boardSettings = CloneUtil.clone(getCurrentSettings().getBoard(), BoardSettings.class);
            }
        }
        return boardSettings;
    }

    /**
     * If the argument is the cached instance itself, equals holds and it reports clean.
     */
    public boolean isDirty(BoardSettings newSettings) {
        return !getBoardSettings().equals(newSettings);
    }

    public void setSettings(BoardSettings settings) {
        new Exception().printStackTrace();
        boardSettings = null; //to make sure it will be reassigned, otherwise instance is returned in getBoardSettings

        setSettings(settings, true);
    }

    /**
     * Unlike the one-argument overload, this does not clear the board cache, so getBoardSettings
     * keeps returning the earlier cached instance.
     */
    public void setSettings(BoardSettings boardSettings, boolean sharedDialogSettings) {
        log("set " + boardSettings);
        getCurrentSettings().setBoard(CloneUtil.clone(boardSettings, boardSettings.getClass()));
        notifyChanged(new BoardSettingsChanged());
        if (sharedDialogSettings) {
            notifyChanged();
        }
    }


    /**
     * Missing security settings give a new default object, which is not stored.
     */
    public SecuritySettings getSecuritySettings() {
        if (getCurrentSettings().getSecurity() == null) {
            return new SecuritySettings();
        }
        return CloneUtil.clone(getCurrentSettings().getSecurity(), SecuritySettings.class);

    }

    public boolean isDirty(SecuritySettings newSettings) {
        return !getSecuritySettings().equals(newSettings);
    }

    public void setSettings(SecuritySettings securitySettings) {
        setSettings(securitySettings, true);
    }

    /**
     * Posts SecuritySettingsChanged, then SettingsChanged when the flag is true.
     */
    public void setSettings(SecuritySettings securitySettings, boolean sharedDialogSettings) {
        log("set " + securitySettings);
        getCurrentSettings().setSecurity(CloneUtil.clone(securitySettings, securitySettings.getClass()));
        notifyChanged(new SecuritySettingsChanged());
        if (sharedDialogSettings) {
            notifyChanged();
        }
    }


    public KeyboardSettings getKeyboardSettings() {
        if (getCurrentSettings().getKeyboard() == null) {
            return new KeyboardSettings();
        }
        return CloneUtil.clone(getCurrentSettings().getKeyboard(), KeyboardSettings.class);

    }

    public boolean isDirty(KeyboardSettings newSettings) {
        return !getKeyboardSettings().equals(newSettings);
    }

    public void setSettings(KeyboardSettings KeyboardSettings) {
        setSettings(KeyboardSettings, true);
    }

    /**
     * Posts KeyboardSettingsChanged, then SettingsChanged when the flag is true; saveInBkg later
     * replaces the stored hidden keys with this section's set.
     */
    public void setSettings(KeyboardSettings keyboardSettings, boolean sharedDialogSettings) {
        log("set " + keyboardSettings);
        getCurrentSettings().setKeyboard(CloneUtil.clone(keyboardSettings, keyboardSettings.getClass()));
        notifyChanged(new KeyboardSettingsChanged());
        if (sharedDialogSettings) {
            notifyChanged();
        }
    }

    /**
     * Reads the section through getGrammarSettings; a missing one gives a new default object.
     */
    public GrammarSettings getGrammarSettings() {
        if (getCurrentSettings().getGrammarSettings() == null) {
            return new GrammarSettings();
        }
        return CloneUtil.clone(getCurrentSettings().getGrammarSettings(), GrammarSettings.class);

    }

    public boolean isDirty(GrammarSettings newSettings) {
        return !getGrammarSettings().equals(newSettings);
    }

    public void setSettings(GrammarSettings grammarSettings) {
        setSettings(grammarSettings, true);
    }

    /**
     * Posts GrammarSettingsChanged, then SettingsChanged when the flag is true.
     */
    public void setSettings(GrammarSettings grammarSettings, boolean sharedDialogSettings) {
        log("set " + grammarSettings);
        getCurrentSettings().setGrammarSettings(CloneUtil.clone(grammarSettings, grammarSettings.getClass()));
        notifyChanged(new GrammarSettingsChanged());
        if (sharedDialogSettings) {
            notifyChanged();
        }
    }
}
