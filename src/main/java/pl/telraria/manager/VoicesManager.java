/*
 * Coordinates speech voices for the app: native text-to-speech through a VoicesNativeManger, plus
 * file-based Speaker objects loaded from per-voice directories under common storage.
 * updateNativeTTSEngine clears errors and asks the native manager to update. The native manager's
 * Changed event drives onEvent, which either starts a download, records an offline error, or loads
 * voices and selects the configured one in onNativeVoicesLoaded. Problems are kept in
 * speechErrors, keyed by code, and reported to Crashlytics, while progress is posted on the bus as
 * Changed and TTSInitEnded. getVoicesBkg fetches the voice list from the REST API, downloads the
 * files, stores the list in preferences and loads speakers into loadedVoices. setup must run
 * before any method that uses the native manager or the handler.
 */
package pl.telraria.manager;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.Voice;
import android.text.TextUtils;

import androidx.work.PeriodicWorkRequest;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.App;
import pl.telraria.app.R;
import pl.telraria.fragment.GetVoicesFragment;
import pl.telraria.fragment.Speaker;
import pl.telraria.model.SpeechSettings;
import pl.telraria.model.VoiceDTO;
import pl.telraria.model.VoiceInfo;
import pl.telraria.native_tts.SpeechEngineRefreshWorker;
import pl.telraria.native_tts.SpeechError;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.FirebaseWrapper;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToStringHelper;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class VoicesManager {

    private static final String DRIVER_IVONA = "IvoSpeaker";
    private static final String DRIVER_IVONA3 = "IvoSpeaker3";
    protected static final String DRIVER_NATIVETTS = "NativeTTS";
    public static final int TTS_RESET_INTERVAL_WHEN_GRACE_MS = 5000;
    public static final String TTS_PERIODIC_WORK_NAME = "NativeTTSRefresh";
    /**
     * 1800 seconds; maybeNativeTTSRefresh forces a full engine update once the last init is
     * further away than this.
     */
    public static final int TTS_REFRESH_TIMEOUT_SEC = 30 * 60;
    /**
     * Used here only as text in the after-boot download error message, in milliseconds.
     */
    public static final int TTS_BOOT_GRACE_PERIOD_MS = 180 * 1000;

    protected PreferencesManager_ preferencesManager;
    protected RestClient restClient;
    protected ErrorManager errorManager;
    protected Strings strings;
    protected StorageManager storageManager;
    protected App context;
    protected EventBus bus;
    protected ActivityManager am;
    protected NativeTTSEngineManager ttsEngineManager;
    protected SettingsManager settingsManager;
    protected ToastUtils toastUtils;
    protected AndroidUtils androidUtils;
    protected SpeechConfigurationProvider speechConfigurationProvider;


    /**
     * Bound to the main looper in setup; in this class it is used only to drop pending callbacks
     * when init is aborted.
     */
    private Handler mHandler;
    /**
     * Created in setup, or lazily in updateNativeTTSEngine; most methods dereference it without a
     * null check, so they need one of those to have run.
     */
    private VoicesNativeManger voicesNativeManger;

    /**
     * Keyed by error code, so a second error with the same code replaces the first.
     * updateNativeTTSEngine clears the whole map; onNativeVoicesLoaded removes single codes
     * itself.
     */
    @Getter
    private Map<Integer, SpeechError> speechErrors = new HashMap<>();


    /**
     * Cleared by both onFailure variants and onSuccess; downloadVoices throws while it is true.
     */
    private boolean working;

    /**
     * Voice name to Speaker. loadNativeVoices replaces the whole map, loadVoices adds missing
     * names, and releaseAllVoices destroys and empties it.
     */
    private Map<String, Speaker> loadedVoices = Maps.newHashMap();
    /**
     * setup adds only the native driver, so getAllVoices marks voices of any other driver as
     * unsupported.
     */
    private Set<String> supportedVoiceDrivers = new HashSet();

    /**
     * Text of the last getVoicesBkg failure; reset to null on each updateNativeTTSEngine call that
     * passes the token check.
     */
    protected String error;

    /**
     * Set by onVoiceChanged and reset by onNativeVoicesLoaded after it speaks the test phrase or
     * asks for the error screen.
     */
    private boolean mSayAfterSet;

    public VoicesNativeManger getVoicesNativeManger() {
        return voicesNativeManger;
    }


    /**
     * Reports the native manager's busy state, not the working field of this class.
     */
    public boolean isWorking() {
        return voicesNativeManger.isWorking();
    }


    /**
     * The native manager's working flag brackets the load. The returned map replaces loadedVoices
     * as a whole rather than being merged into it.
     */
    public void loadNativeVoices() {
        log("loadNativeVoices()");
        voicesNativeManger.setWorking(true);
        loadedVoices = voicesNativeManger.loadNativeVoices();
        voicesNativeManger.setWorking(false);
    }



    /**
     * Does nothing before login. Three cases follow: no voices gives NoVoicesError. A partial set
     * gives NotAllVoicesError and tries the chosen voice, then "0", saving "0" into settings if
     * that works. A full set records the success time and tries the chosen voice. Only a Google
     * engine uses the configured voice; every other engine is set to "0". onVoiceChanged calls
     * this without clearing speechErrors, so the explicit removes drop stale codes left by an
     * earlier pass.
     */
    private void onNativeVoicesLoaded() {
        if (!preferencesManager.token().exists()) {
            //Not logged in yet
            return;
        }

        FirebaseCrashlytics.getInstance().setCustomKey("voice", settingsManager.getSpeechSettings().getVoice());
        FirebaseCrashlytics.getInstance().setCustomKey("power_save", androidUtils.isPowerSaveMode());

        // Either check is enough. An engine that reports voices while loadedVoices is empty is
        // still treated as having none.
        if (voicesNativeManger.noVoicesAvailable() || getLoadedVoices().isEmpty()) {
            addSpeechError(new SpeechError.NoVoicesError(dump(), strings.get(R.string.no_voice_loaded)));
        } else if (voicesNativeManger.notAllVoicesAvailable()) {

            addSpeechError(new SpeechError.NotAllVoicesError(dump(),
                    strings.get(R.string.tts_voice_error_not_all), true));
            // Dropped before retrying so a LegacyVoiceError from an earlier pass stays only if
            // this pass fails again.
            speechErrors.remove(SpeechError.LegacyVoiceError.code);

            String voiceToSet;

            if (!voicesNativeManger.isGoogleEngine()) {
                voiceToSet = "0";
            } else {
                voiceToSet = settingsManager.getSpeechSettings().getVoice();
            }

            // A return of -1 is treated as failure. The fallback counts as success only when it
            // returns exactly 0, and any other value records LegacyVoiceError.
            if (voicesNativeManger.setVoice(voiceToSet) == -1) {
                if (voicesNativeManger.setVoice("0") == 0) {
                    SpeechSettings ss = settingsManager.getSpeechSettings();
                    ss.setVoice("0");
                    settingsManager.setSettings(ss, false);
                    settingsManager.saveCurrentSettings();
                } else {
                    addSpeechError(new SpeechError.LegacyVoiceError(dump(), strings.get(R.string.tts_voice_error_no_legacy)));
                }
            }

        } else {
            // Only this fully available branch stamps the last successful init time, which dumpVM
            // prints.
            updateLastSuccessInitTime();
            // Removed before setVoice so that a failure on this pass is the only source of a
            // SpecificVoiceError.
            speechErrors.remove(SpeechError.SpecificVoiceError.code);

            String voiceToSet;

            if (voicesNativeManger.isGoogleEngine()) {
                voiceToSet = settingsManager.getSpeechSettings().getVoice();
            } else {
                voiceToSet = "0";
            }

            int retVal = voicesNativeManger.setVoice(voiceToSet);

            if (retVal == -1) {
                addSpeechError(new SpeechError.SpecificVoiceError("voiceToSet: " + voiceToSet + " " + dump(), strings.get(R.string.tts_voice_error)));
            }
        }

        // The flag comes from onVoiceChanged and is consumed once. If the desired voice failed to
        // load, or no voice is loaded, the errors are shown instead of speaking the test phrase.
        if (mSayAfterSet) {

                if (desiredVoicesNotLoaded() || getLoadedVoices().isEmpty()) {
                    bus.post(new Events.ShowNativeTTSErrors());
                } else {
                    // sayTest picks a loaded Speaker; the empty check above guarantees it has at
                    // least one name to pick from.
                    sayTest(Lists.newArrayList("Mam MÓWika i mogę mówić"), "");
                }
                mSayAfterSet = false;
        }

    }



    private void addSpeechError(SpeechError error) {
        addSpeechError(error, true);
    }

    /**
     * Every call in this class goes through the one-argument overload, so each recorded error is
     * also sent to Crashlytics.
     */
    private void addSpeechError(SpeechError error, boolean reportToFirebase) {
        speechErrors.put(error.getCode(), error);
        if (reportToFirebase) {
            reportSpeechException(error);
        }
    }

    /**
     * Filters the native voices to the pl_PL locale only.
     */
    public List<Voice> getPolishNativeVoices() {
        return voicesNativeManger.getAvailableVoicesByLocale(new Locale("pl", "PL"));
    }
    public Voice getCurrentNativeVoice() {
        return voicesNativeManger.getCurrentVoice();
    }


    /**
     * Reads the voice list stored as JSON by onSuccess; with nothing stored the result is empty.
     * Voices of drivers other than the native one get their availability recomputed from the files
     * on disk, while native entries keep the stored flag. Each entry is marked supported by driver
     * membership in supportedVoiceDrivers.
     */
    public List<VoiceInfo> getAllVoices() {
        List<VoiceInfo> voices = Lists.newArrayList();
        if (preferencesManager.voices().exists()) {
            log("voices stored: " + preferencesManager.voices().get());
            voices.addAll(Lists.newArrayList(new Gson().fromJson(preferencesManager.voices().get(), VoiceInfo[].class)));
        } else {
            log("no stored voices");
        }

        for (VoiceInfo info : voices) {
            if(!info.getDriver().equals(DRIVER_NATIVETTS)) {
                info.setAvailable(hasAllFiles(info));
            }
            info.setSupported(supportedVoiceDrivers.contains(info.getDriver()));
        }
        return Lists.newArrayList(voices);
    }

    /**
     * A voice with an empty name is never available. An empty file list counts as available,
     * because the loop finds nothing missing.
     */
    private boolean hasAllFiles(VoiceInfo voice) {
        if (TextUtils.isEmpty(voice.getName())) {
            return false;
        }
        File dir = getVoiceDir(voice.getName());
        for (String fileName : voice.getFiles()) {
            File file = new File(dir, fileName);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Registers for bus events, creates the main-thread handler and native manager, and enables
     * the native driver in supportedVoiceDrivers.
     */
    protected void setup() {
        bus.register(this);

        mHandler = new Handler(Looper.getMainLooper());
        voicesNativeManger = new VoicesNativeManger(context, ttsEngineManager);
        supportedVoiceDrivers.add(DRIVER_NATIVETTS);
        log("SETUP");

    }


    /**
     * Resets the voice to "0" when the setting mentions jacek or maja, in any case, or contains
     * the native driver name, which is case-sensitive. For example "Maja3" becomes "0". Since "0"
     * matches none of these, the settings save it triggers does not reset the voice again.
     */
    private void ensureSwitchIvonaToNative() {

            final String voice = settingsManager.getSpeechSettings().getVoice();

            if (voice.toLowerCase().contains("jacek") || voice.toLowerCase().contains("maja") || voice.contains(DRIVER_NATIVETTS)) {
                SpeechSettings speechSettings = settingsManager.getSpeechSettings();
                speechSettings.setVoice("0");
                settingsManager.setSettings(speechSettings, false);
                settingsManager.saveCurrentSettings();
            }

    }


    /**
     * Iterates the native manager's available voices and skips names already in the map. loadVoice
     * yields null for drivers other than the two Ivona ones, so those names are never added here.
     */
    private void loadVoices() {
        for (VoiceInfo voice : getAvailableVoices()) {
            if (loadedVoices.containsKey(voice.getName())) {
                continue;
            }
            Speaker speaker = loadVoice(voice);
            if (speaker != null) {
                loadedVoices.put(voice.getName(), speaker);
            }
        }
    }

    /**
     * File-based speakers are destroyed before the native engine is shut down.
     */
    public void shutdown() {
        releaseAllVoices();
        voicesNativeManger.shutdown();
    }


    private void releaseAllVoices() {
        // Entries are removed through the iterator so the map can shrink during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<String, Speaker>> iterator = loadedVoices.entrySet().iterator(); iterator.hasNext();) {
            String key = iterator.next().getKey();
            Speaker speaker = loadedVoices.get(key);
            speaker.destroy();
            iterator.remove();
        }
    }

    /**
     * Unknown drivers leave the speaker null. Any Throwable, including the NullPointerException
     * from switching on a null driver, is logged and turned into a null result rather than
     * propagated.
     */
    private Speaker loadVoice(VoiceInfo voice) {
        Speaker speaker = null;
        try {
            switch (voice.getDriver()) {
                case DRIVER_IVONA:
                    speaker = loadIvonaVoice(voice);
                    break;
                case DRIVER_IVONA3:
                    speaker = loadIvonaVoice3(voice);
                    break;
            }
        } catch (Throwable e) {
            FirebaseWrapper.logException(e);
        }
        return speaker;
    }

    private Speaker loadIvonaVoice(final VoiceInfo voice) throws Exception {
        log("loading voice " + voice);

        long start = System.currentTimeMillis();

        // The load time is logged around create, which opens the voice from its directory.
        IvonaSpeaker speaker = new IvonaSpeaker();
        File dir = getVoiceDir(voice.getName());
        speaker.create(context, dir);

        log("loaden in " + (System.currentTimeMillis() - start) + " ms");

        return speaker;
    }


    private Speaker loadIvonaVoice3(final VoiceInfo voice) throws Exception {
        log("loading voice " + voice);

        long start = System.currentTimeMillis();

        IvonaSpeaker3 speaker = new IvonaSpeaker3();
        // The Maja flag comes from a case-insensitive match on the title; a missing title throws,
        // and loadVoice catches it.
        speaker.setMaja(voice.getTitle().toLowerCase().contains("maja"));
        File dir = getVoiceDir(voice.getName());
        speaker.create(context, dir);

        log("loaden in " + (System.currentTimeMillis() - start) + " ms");

        return speaker;
    }


    /**
     * Throws an unchecked exception when the working flag is set, and otherwise returns without
     * doing anything.
     */
    public void downloadVoices() {
        if (working) {
            throw new RuntimeException();
        }
    }

    /**
     * A null voice is ignored and leaves the current native voice in place.
     */
    public void setNativeVoice(Voice voice) {
        if (voice == null) {
            return;
        }
        voicesNativeManger.setVoice(voice);
    }

    public List<VoiceInfo> getAvailableVoices() {
        return voicesNativeManger.getAvailableNativeVoices();
    }


    /**
     * Returns a copy, so callers can change it freely. The order follows the HashMap, so index 0
     * is not a stable choice.
     */
    public List<String> getLoadedVoices() {
        return Lists.newArrayList(loadedVoices.keySet());
    }


    /**
     * The dev toast is shown even when nothing is loaded. The name must be a key of loadedVoices,
     * because the lookup result is used directly. Tempo and pauses come from the configuration
     * provider on each call.
     */
    public void say(String voice, List<String> text, String id) {
        toastUtils.dev(voice + ": " + text);
        if (loadedVoices.isEmpty()) {
            return;
        }

        Speaker speaker = loadedVoices.get(voice);
        speaker.say(text, speechConfigurationProvider.getTempo(), speechConfigurationProvider.getPause(), speechConfigurationProvider.getPauseWord(), id);
    }

    /**
     * Matches the configured voice case-insensitively against the loaded names and falls back to
     * the first one. For example, setting "maja" with loaded ["Jacek", "Maja"] speaks with "Maja".
     * The caller must make sure at least one voice is loaded.
     */
    private void sayTest(List<String> text, String id) {

        final String voice = settingsManager.getSpeechSettings().getVoice();
        String voiceToSet  = getLoadedVoices().get(0);

        if (voice != null) {
            for (String voice2 : getLoadedVoices()) {
                if (voice.equalsIgnoreCase(voice2)) {
                    voiceToSet = voice2;
                    break;
                }
            }
        }
        say(voiceToSet, text, id);

    }


    /**
     * True whenever the native manager is not loading, whatever voices are present.
     */
    public boolean hasAllVoices() {
        return !voicesNativeManger.isLoading();
    }

    /**
     * Checks the native manager's busy state before calling downloadVoices.
     */
    public void maybeDownloadVoices() {
        if (isWorking()) {
            return;
        }
        downloadVoices();
    }



    /**
     * Picks the voice the same way sayTest does, then checks for "maja" case-sensitively. For
     * example, setting "MAJA" selects loaded key "Maja", which does not contain lowercase "maja",
     * so the result is false. The local list shadows the field of the same name.
     */
    public boolean isFemaleVoice() {

        boolean returnVal = false;

        final List<String> loadedVoices = getLoadedVoices();

        if (loadedVoices != null && !loadedVoices.isEmpty()) {

            final String voice = settingsManager.getSpeechSettings().getVoice();
            String voiceToSet  = loadedVoices.get(0);

            if (voice != null) {
                for (String voice2 : getLoadedVoices()) {
                    if (voice.equalsIgnoreCase(voice2)) {
                        voiceToSet = voice2;
                        break;
                    }
                }
            }

            returnVal = (voiceToSet != null && voiceToSet.contains("maja"));

        }

        return returnVal;
    }

    /**
     * Ignored before login. Otherwise it resets error and speechErrors before updating, so each
     * run starts with no errors. Results arrive later through the native manager's Changed event.
     */
    public void updateNativeTTSEngine(boolean force, boolean reloadVoices) {

        log("updateNativeTTSEngine()");

        if (!preferencesManager.token().exists()) {
            //Not logged in yet
            log("updateNativeTTSEngine ignored - token does not exists");
            return;
        }

        error = null;
        if (voicesNativeManger == null) {
            voicesNativeManger = new VoicesNativeManger(context, ttsEngineManager);
        }
        clearSpeechErrors();
        try {
            voicesNativeManger.update(force, reloadVoices);
        } catch (StackOverflowError e) {
                // 1048576 = ApplicationInfo.FLAG_LARGE_HEAP
                boolean largeHeap = (context.getApplicationInfo().flags & 1048576) != 0;
                // The ActivityManager memory class is in megabytes; the large class applies only
                // when the manifest sets the large-heap flag.
                int memClass = am.getMemoryClass();
                if (largeHeap) {
                    memClass = am.getLargeMemoryClass();
                }
                FirebaseCrashlytics.getInstance().setCustomKey("power_save", androidUtils.isPowerSaveMode());
                addSpeechError(new SpeechError.StackOverflowError(dump() + "mem_class (mB): " + memClass, strings.get(R.string.tts_low_memory_error)));
                // Puts the native manager into its error state, which also stops
                // maybeNativeTTSRefresh until the next explicit update.
                voicesNativeManger.setErrorStateOnStackError();
        }
    }

    private void clearSpeechErrors() {
        speechErrors.clear();
    }


    /**
     * Any single source is enough: engine error, desired voice not set, an utterance failure, or
     * either download error.
     */
    public boolean shouldShowErrorInSettings() {
        return  voicesNativeManger.isError() || desiredVoicesNotLoaded() || isUtteranceError() || isDwnlError();
    }

    public boolean shouldShowRetryButton() {
        return false;
    }

    private boolean isUtteranceError() {
        return speechErrors.containsKey(SpeechError.UtteranceError.code);
    }

    private boolean isDwnlError() {
        return speechErrors.containsKey(SpeechError.DownloadError.code)
                || speechErrors.containsKey(SpeechError.DownloadErrorAfterBoot.code);
    }


    /**
     * SpecificVoiceError comes from the fully available branch and LegacyVoiceError from the
     * partial one.
     */
    private boolean desiredVoicesNotLoaded() {
        return speechErrors.containsKey(SpeechError.SpecificVoiceError.code) || speechErrors.containsKey(SpeechError.LegacyVoiceError.code);
    }



    /**
     * Sets the flag first so the voice pass that follows speaks a test phrase or posts
     * ShowNativeTTSErrors.
     */
    public void onVoiceChanged() {
        mSayAfterSet = true;
        onNativeVoicesLoaded();
    }


    /**
     * WorkManager does not allow a periodic interval under 15 minutes. The initial delay of the
     * same length keeps the first run from firing right after enqueueing.
     */
    public PeriodicWorkRequest getTTSRefreshWorkRequest() {
        return new PeriodicWorkRequest.Builder(SpeechEngineRefreshWorker.class, 15, TimeUnit.MINUTES)
        .setInitialDelay( 15, TimeUnit.MINUTES)
        .build();

    }

    /**
     * downloadVoice calls this with an empty name to get the base directory that every voice
     * folder must stay inside.
     */
    private File getVoiceDir(String name) {
        return new File(storageManager.getCommonVoiceStorage(), name);
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved before the check. The separator
     * added to the prefix keeps a sibling such as base "/a/v" and file "/a/v2" from passing. An
     * empty name resolves to the base itself, which lacks the trailing separator and is rejected
     * too.
     */
    private static File childOf(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Path outside of " + basePath + ": " + name);
        }
        return file;
    }

    /**
     * Downloads every listed voice before anything is stored. An IOException in any file stops the
     * rest and is reported as an Unknown ApiException through onFailure. Only name, driver and
     * title are copied into the stored VoiceInfo.
     */
    protected void getVoicesBkg() {
        try {
            List<VoiceDTO> voices = restClient.getApi().getVoices();
            for (VoiceDTO voice : voices) {
                downloadVoice(voice);
            }
            Set<String> voiceNames = Sets.newHashSet();
            for (VoiceDTO voice : voices) {
                voiceNames.add(voice.getName());
            }
            onSuccess(
                    Lists.newArrayList(
                            Iterables.transform(voices, new Function<VoiceDTO, VoiceInfo>() {
                                @Override
                                public VoiceInfo apply(VoiceDTO from) {
                                    return VoiceInfo.builder()
                                            .name(from.getName())
                                            .driver(from.getDriver())
                                            .title(from.getTitle())
                                            .build();
                                }
                            })
                    ),
                    voiceNames
            );
        } catch (ApiException e) {
            onFailure(e);
        } catch (IOException e) {
            onFailure(new ApiException(ApiException.Type.Unknown, e));
        }
    }

    public String getError() {
        return error;
    }

    protected void onFailure(ApiException e) {
        working = false;
        error = errorManager.getErrorText(e);
        notifyChanged();
        log("on failure");
    }


    protected void onFailure(String e) {
        working = false;
        error = e;
        notifyChanged();
        log("on failure");
    }

    /**
     * Each file goes to a temp file first, and the existing target is deleted only after
     * saveToFile returns, so a failed download leaves the old file in place. The delete is needed
     * because FileUtils.moveFile refuses an existing destination.
     */
    private void downloadVoice(VoiceDTO voice) throws IOException {
        log("process voice " + voice.toString());
        File dir = childOf(getVoiceDir(""), voice.getName());
        if (!dir.exists()) {
            log("voice dir create " + dir.mkdirs());
        } else {
            log("voice dir exists " + dir.getAbsolutePath());
        }
        for (String fileName : voice.getFiles()) {
            File file = childOf(dir, fileName);
            File temp = File.createTempFile("voice", "temp");

            log("download voice file " + fileName + " to " + temp.getAbsolutePath());

            storageManager.saveToFile(temp, restClient.getApi().getVoiceFile(voice.getName(), fileName));

            log("move voice file " + temp.getAbsolutePath() + " to " + file.getAbsolutePath());

            file.delete();
            FileUtils.moveFile(temp, file);
            temp.delete();
            log("voice file downloaded " + fileName);
        }
    }

    /**
     * Preferences are written before Changed is posted, so listeners that call getAllVoices see
     * the new list; the speakers are loaded afterwards.
     */
    protected void onSuccess(List<VoiceInfo> voices, Set<String> voiceNames) {
        working = false;
        preferencesManager.voiceNames().put(voiceNames);
        preferencesManager.voices().put(ToStringHelper.getGson().toJson(voices));
        notifyChanged();
        loadVoices();
        log("on success");
    }

    private void log(String t) {
        Timber.i("VOICEMAN " + t);
    }



    public void stats() {
        log(ToStringHelper.toJson(getAllVoices()));
        log("loaded voices " + loadedVoices);
    }


    /**
     * Empty until the native manager exists; otherwise the native state followed by dumpVM, used
     * as detail text for every SpeechError.
     */
    public String dump() {
        String ret = "";
        if (voicesNativeManger != null) {
            ret += voicesNativeManger.dump();
            ret += dumpVM();
        }
        return ret;
    }

    /**
     * Prints the configured voice, power save, airplane mode, connectivity, and the last
     * successful init time, or "n/a" if none was stored.
     */
    private String dumpVM() {
        return " V_SET:" + settingsManager.getSpeechSettings().getVoice() + " PS:"
                + androidUtils.isPowerSaveMode() + " AIR:" + androidUtils.isAirplaneMode() + " NET:"
                + androidUtils.isInternetOnline() + " lastS:"
                + preferencesManager.lastSuccessNativeSpeechInit().getOr("n/a");
    }


    public boolean isNativeEngineInitialized() {
        return voicesNativeManger.isEngineInitialized();
    }

    /**
     * Skips when the native manager is busy or in error, and when no init time was ever stored.
     * The absolute difference also triggers a refresh after the clock moves back. For example, a
     * last init at 10:00 checked at 10:31 gives 1860 s > 1800, so a forced update with voice
     * reload runs.
     */
    public void maybeNativeTTSRefresh() {

        if (voicesNativeManger.isWorking()) {
            return;
        }
        if (voicesNativeManger.isError()) {
            return;
        }
        if (preferencesManager.lastNativeSpeechInit().exists() &&
                Math.abs(Duration.between(LocalDateTime.now(),
                LocalDateTime.parse(preferencesManager.lastNativeSpeechInit().get())).getSeconds()) > TTS_REFRESH_TIMEOUT_SEC) {
            log("Refreshing native TTS due to exceeding inactivity time");
            FirebaseWrapper.logNativeTTSUpdate(context);
            updateNativeTTSEngine(true, true);
        }

    }

    /**
     * The online state comes from the static helper on VoicesNativeManger rather than from
     * androidUtils.
     */
    public String getAdditionalInfo() {
        return "Online: " + VoicesNativeManger.isInternetOnline(context) + " Power save: " + androidUtils.isPowerSaveMode()
        + " Airplane: " + androidUtils.isAirplaneMode();
    }

    private void notifyChanged() {
        bus.post(new Events.Changed());
    }




    /**
     * Refreshes Crashlytics keys, then reacts to engine state. An initialized engine either starts
     * a download, records a download error when offline, or loads voices and finishes init. An
     * engine error records SpeechEngineError and finishes init. In any other state only the keys
     * change. Each finishing branch clears loading, stamps the init time and posts TTSInitEnded.
     */
    @Subscribe
    public void onEvent(VoicesNativeManger.Events.Changed event) {

        FirebaseCrashlytics.getInstance().setCustomKey("engine_status", voicesNativeManger.getTtsEngineInitStatus());
        FirebaseCrashlytics.getInstance().setCustomKey("online", VoicesNativeManger.isInternetOnline(context));
        FirebaseCrashlytics.getInstance().setCustomKey("power_save", androidUtils.isPowerSaveMode());
        FirebaseCrashlytics.getInstance().setCustomKey("airplane_mode", androidUtils.isAirplaneMode());

        if (voicesNativeManger.isEngineInitialized()) {

            if (voicesNativeManger.isDownloadNeeded()) {

                // Only the download is started here; loading stays on and no TTSInitEnded is
                // posted on this path.
                voicesNativeManger.startDownloadNativeVoices();


            } else if (voicesNativeManger.isDownloadNeededButOffline()) {
                //Download needed but device is offline

                voicesNativeManger.setLoading(false);
                notifyChanged();
                    if (voicesNativeManger.isGracePeriodAfterBoot()) {
                        // Inside the boot grace period a separate code is used, so isDwnlError
                        // covers both variants.
                        addSpeechError(new SpeechError.DownloadErrorAfterBoot("GP: " + TTS_BOOT_GRACE_PERIOD_MS + dump(), strings.get(R.string.tts_internet_needed)));
                    } else {
                        addSpeechError(new SpeechError.DownloadError(dump(), strings.get(R.string.tts_internet_needed)));
                    }

                updateLastInitTime();
                notifyTTSInitEnd();

            } else {
                // Loading is cleared only after onNativeVoicesLoaded, which may already have
                // spoken the test phrase.
                loadNativeVoices();
                onNativeVoicesLoaded();
                voicesNativeManger.setLoading(false);
                // An expired download is recorded even though voices were just loaded.
                if (voicesNativeManger.isDownloadExpired()) {
                    addSpeechError(new SpeechError.DownloadError("Dwnl expired " + dump(), strings.get(R.string.tts_internet_needed), true));
                }
                updateLastInitTime();
                notifyChanged();
                notifyTTSInitEnd();
            }

        } else if (voicesNativeManger.isEngineError()) {

            addSpeechError(new SpeechError.SpeechEngineError(dump(), strings.get(R.string.tts_general_error)));
            voicesNativeManger.setLoading(false);
            updateLastInitTime();
            notifyChanged();
            notifyTTSInitEnd();

        }



    }


    /**
     * The error's exception is thrown and caught at once so Crashlytics records it without the
     * caller's flow being interrupted.
     */
    public void reportSpeechException(SpeechError speechError) {
        log("Throwing speech exception: " + speechError.getCode());
        try {
            throw speechError.toException();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void notifyTTSInitEnd() {
        bus.post(new Events.TTSInitEnded());
    }

    /**
     * Stamped on every outcome of an engine event; maybeNativeTTSRefresh parses it back with the
     * same ISO format.
     */
    private void updateLastInitTime() {
        LocalDateTime now = LocalDateTime.now();
        preferencesManager.lastNativeSpeechInit().put(now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
    }


    private void updateLastSuccessInitTime() {
        LocalDateTime now = LocalDateTime.now();
        preferencesManager.lastSuccessNativeSpeechInit().put(now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
    }

    /**
     * Codes are space-separated with a trailing space, in HashMap order; "n/a" when there are
     * none.
     */
    public String getSpeechErrorCodesAsString() {

        if (speechErrors.isEmpty()) {
            return "n/a";
        }

        StringBuilder codes = new StringBuilder("");
        for (SpeechError error : speechErrors.values()) {
            codes.append(error.getCode()).append(" ");
        }
        return codes.toString();
    }

    @Subscribe
    public void onEvent(SettingsManager.SettingsChanged event) {

        ensureSwitchIvonaToNative();

    }

    @Subscribe
    public void onEvent(GetVoicesFragment.Events.RequestAbortTTSInit event) {
        abortTTSInit();
    }

    /**
     * Records the abort, then the null token removes every pending callback and message on the
     * handler before the native manager is told. Changed and TTSInitEnded are posted so listeners
     * stop waiting.
     */
    private void abortTTSInit() {
        log("TTS Init ABORTED on demand!");
        addSpeechError(new SpeechError.AbortedError(dump(), "Przerwano na życzenie", true));
        mHandler.removeCallbacksAndMessages(null);
        voicesNativeManger.onUserAborted();
        notifyChanged();
        notifyTTSInitEnd();
    }

    /**
     * The utterance id is placed before the dump in the error details, and a toast request carries
     * the user-facing message.
     */
    @Subscribe
    public void onEvent(VoicesNativeManger.Events.UtteranceError event) {

        FirebaseCrashlytics.getInstance().setCustomKey("power_save", androidUtils.isPowerSaveMode());
        SpeechError.UtteranceError error = new SpeechError.UtteranceError(event.id + "||" + dump(), strings.get(R.string.tts_utterance_error), true);
        addSpeechError(error);
        bus.post(new Events.ShowToastRequest(error.getFriendlyMsg()));
    }

    @Subscribe
    public void onEvent(NativeTTSEngineManager.Events.TTSEngineInitStarted event) {

        // Hands the native manager's init listener to the engine manager each time engine init
        // starts.
        ttsEngineManager.setExternalListener(voicesNativeManger.getMainInitTTSListener());

    }

    @Subscribe
    public void onEvent(NativeTTSEngineManager.Events.ShouldNotifyUI event) {
        // Marks loading before posting Changed, so listeners already see the loading state.
        voicesNativeManger.setLoading(true);
        notifyChanged();
    }

    @Subscribe
    public void onEvent(MainActivity.OnPausedMainActivity event) {
    }


    /**
     * Event types this class posts on the bus.
     */
    public static class Events {
        public static class Changed {}

        public static class ShowToastRequest {
            public String text;

            public ShowToastRequest(String text) {
                this.text = text;
            }
        }

        public static class TTSInitEnded {}

        public static class ShowNativeTTSErrors {}
    }


    public static class DissmisNativeTTSError {
    }
}
