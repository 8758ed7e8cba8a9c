/*
 * Wraps a text-to-speech engine obtained from NativeTTSEngineManager, trying the Google vendor
 * first and the Samsung vendor if that fails, then matching a fixed table of Polish voices against
 * the engine's voices and driving downloads of missing ones by timed polling. Progress is kept in
 * four integer state fields plus the working and loading flags, which the query methods read back.
 * A call to update() resets state and starts engine loading; mainInitTTSListener then picks the
 * voice table and locale, and one second later checks voice availability, attaches the utterance
 * listener and posts a Changed event. loadNativeVoices() must run before setVoice(String) will
 * accept a voice, because only it raises ttsVoiceStatus. All delayed work and EventBus posts go
 * through a single main-looper handler.
 */
package pl.telraria.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.google.common.base.Joiner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import pl.telraria.app.R;
import pl.telraria.fragment.Speaker;
import pl.telraria.model.VoiceInfo;
import pl.telraria.native_tts.NativeTextToSpeech;

public class VoicesNativeManger {

    /**
     * Only getEnginesReadable uses these package names, to shorten engine names in dump().
     */
    private static final String ENGINE_SAMSUNG_NAME = "com.samsung.SMT";
    private static final String ENGINE_GOOGLE_NAME = "com.google.android.tts";

    /**
     * Values of ttsMainState: 31 and 32 while a vendor initializes, 34 while download polling
     * runs, 39 idle and 40 after onUserAborted.
     */
    private static final int TTS_MAIN_GOOGLE_INIT_IN_PROGRESS = 31;
    private static final int TTS_MAIN_SAMSUNG_INIT_IN_PROGRESS = 32;
    private static final int TTS_MAIN_DOWNLOAD_VOICES_IN_PROGRESS = 34;
    private static final int TTS_MAIN_OTHER_INIT_IN_PROGRESS = 33;
    private static final int TTS_MAIN_IDLE_USER_ABORTED = 40;
    private static final int TTS_MAIN_IDLE = 39;

    /**
     * Values of ttsDownloadVoicesStatus: -1 before any check, 0 when an available voice is not
     * installed, 1 when every available voice is installed, -2 when a poll finds no validated
     * network.
     */
    private static final int TTS_DOWNLOAD_VOICES_REQUIRED = 0;
    private static final int TTS_DOWNLOAD_VOICES_NOT_ONLINE = -2;
    private static final int TTS_DOWNLOAD_VOICES_ALL_AVAILABLE = 1;
    private static final int TTS_DOWNLOAD_VOICES_NOT_CHECKED = -1;

    /**
     * Checks use ">= TTS_ENGINE_GOOGLE_INIT_SUCCESS" as "initialized", so both the Google (1) and
     * Samsung (2) codes count as success while the negative codes do not.
     */
    private static final int TTS_ENGINE_GOOGLE_INIT_SUCCESS = 1;
    private static final int TTS_ENGINE_SAMSUNG_INIT_SUCCESS = 2;
    private static final int TTS_ENGINE_INITIALIZATION_SUCCESS = 3;
    private static final int TTS_ENGINE_INITIALIZATION_NOT_STARTED = -2;
    private static final int TTS_ENGINE_INITIALIZATION_ERROR = -1;

    /**
     * isError treats the values strictly between -3 and 2, that is -2 and 1, as an error;
     * setVoice(String) needs at least 1.
     */
    private static final int TTS_VOICE_ALL_AVAILABLE = 2;
    private static final int TTS_VOICE_NOT_ALL_AVAILABLE = 1;
    private static final int TTS_VOICE_MISSING_DATA = -2;
    private static final int TTS_VOICE_INITIALIZATION_NOT_STARTED = -3;

    private static final int TTS_INITIALIZATION_NOT_STARTED = 30;

    /**
     * Held weakly so this manager does not keep the Context alive; callers of context.get()
     * dereference it directly, so the Context must still exist when the voice tables are built or
     * the network is checked.
     */
    private WeakReference<Context> context;
    /**
     * Voices are filtered by exact Locale equality, so the variant chosen in updateLocale decides
     * which engine voices are seen at all.
     */
    private Locale mLocale;
    /**
     * Rebuilt with fresh entries by putValidVoicesGoogle or putValidVoicesSamsung; the available
     * and installed flags on entries are only ever set to true afterwards.
     */
    private List<NativeVoiceInfo> validNativeVoices = new ArrayList<>();
    private NativeTextToSpeech ttsEngine;

    private NativeTTSEngineManager mTTSEngineManager;

    private int ttsMainState = TTS_MAIN_IDLE;
    private int ttsEngineInitStatus = TTS_ENGINE_INITIALIZATION_NOT_STARTED;
    private int ttsDownloadVoicesStatus = TTS_DOWNLOAD_VOICES_NOT_CHECKED;

    private int ttsVoiceStatus = TTS_VOICE_INITIALIZATION_NOT_STARTED;
    /**
     * working blocks update() and startDownloadNativeVoices while an init or download is running;
     * loading is cleared here only on terminal failure or user abort.
     */
    private boolean loading;
    private boolean working;
    /**
     * Main-looper handler; reset() and onUserAborted remove every pending task on it, which
     * cancels both the post-init task and download polls.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    //------------------------------- TTS/Engine managing ------------------------------------------

    //TTAS engine initialization: Google first, Samsung as fallback
    private NativeTTSEngineManager.OnInitNativeTTSEngineListener mainInitTTSListener = new NativeTTSEngineManager.OnInitNativeTTSEngineListener() {
        // The vendor that succeeded is inferred from ttsMainState; if the state is neither init
        // value (for example 40 after an abort), the status and table stay as they were but the
        // engine is still taken and the delayed task still runs.
        @Override
        public void onSuccess() {
            log("TTS engine init success");

            if (ttsMainState == TTS_MAIN_GOOGLE_INIT_IN_PROGRESS) {
                ttsEngineInitStatus = TTS_ENGINE_GOOGLE_INIT_SUCCESS;
                ttsMainState = TTS_MAIN_IDLE;

                // The table is rebuilt before updateLocale, which reads the status just set, so a
                // Samsung success yields the "pol"/"POL"/"default" locale.
                putValidVoicesGoogle();
                updateLocale();

            } else if (ttsMainState == TTS_MAIN_SAMSUNG_INIT_IN_PROGRESS) {
                ttsEngineInitStatus = TTS_ENGINE_SAMSUNG_INIT_SUCCESS;
                ttsMainState = TTS_MAIN_IDLE;

                putValidVoicesSamsung();
                updateLocale();
            }
            ttsEngine = mTTSEngineManager.getEngine();

            // The one-second delay comes before voices are queried; the task clears working,
            // matches voices, attaches the utterance listener and then posts Changed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    working = false;
                    updateVoicesAvailability();
                    initializeUtteranceListener();
                    changed();
                }
            }, 1000);

        }

        // A Google failure switches the manager to the Samsung vendor and restarts init with this
        // same listener; only a Samsung failure is final.
        @Override
        public void onFailure() {
            if (ttsMainState == TTS_MAIN_GOOGLE_INIT_IN_PROGRESS) {
                // The Samsung retry always passes false, whatever value was given to update().
                boolean updateSuccess = false;
                mTTSEngineManager.setVendor(NativeTTSEngineManager.EngineVendor.Samsung);
                mTTSEngineManager.init(mainInitTTSListener, updateSuccess);
                ttsMainState = TTS_MAIN_SAMSUNG_INIT_IN_PROGRESS;

            } else if (ttsMainState == TTS_MAIN_SAMSUNG_INIT_IN_PROGRESS) {
                // Terminal failure: status becomes -1, so isEngineError and isError report true,
                // and both busy flags are cleared.
                ttsEngineInitStatus = TTS_ENGINE_INITIALIZATION_ERROR;
                ttsMainState = TTS_MAIN_IDLE;

                working = false;

                ttsEngine = mTTSEngineManager.getEngine();

                loading = false;
            }
            // Changed is posted on both branches, including while the Samsung retry is still
            // pending.
            changed();
        }
    };

    /**
     * No engine is started here; the status is still "not started", so the locale is pl_PL and the
     * Google table is in place until update() loads an engine.
     */
    public VoicesNativeManger(Context context, NativeTTSEngineManager ttsEngineManager) {
        this.context = new WeakReference<>(context);

        mTTSEngineManager = ttsEngineManager;

        updateLocale();

        putValidVoicesGoogle();
    }

    public int getTtsEngineInitStatus() {
        return ttsEngineInitStatus;
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Settings names "0" to "6" are the keys used by setVoice(String), checkLoadedVoice and
     * loadNativeVoices; entries 3 and 5 share one engine voice, as do 2 and 6, differing only in
     * pitch and tempo, so each pair always gets the same availability flags.
     */
    private void putValidVoicesGoogle() {
        validNativeVoices.clear();
        validNativeVoices.add(new NativeVoiceInfo("pl-PL-language", context.get().getString(R.string.system_word), "0", 1f, 1f));
        validNativeVoices.add(new NativeVoiceInfo("pl-pl-x-bmg-local", context.get().getString(R.string.voice_1), "1", 1f, 1f));
        validNativeVoices.add(new NativeVoiceInfo("pl-pl-x-oda-local", context.get().getString(R.string.voice_2), "2", 1f, 1f));
        validNativeVoices.add(new NativeVoiceInfo("pl-pl-x-zfg-local", context.get().getString(R.string.voice_3), "3", 1.2f, 0.8f));
        validNativeVoices.add(new NativeVoiceInfo("pl-pl-x-jmk-local", context.get().getString(R.string.voice_4), "4", 1.15f, 0.9f));
        validNativeVoices.add(new NativeVoiceInfo("pl-pl-x-zfg-local", context.get().getString(R.string.voice_5), "5", 1.45f, 0.7f));
        validNativeVoices.add(new NativeVoiceInfo("pl-pl-x-oda-local", context.get().getString(R.string.voice_6), "6", 1.5f, 0.7f));
    }

    /**
     * The Samsung table has a single system entry, so loadNativeVoices yields at most one speaker.
     */
    private void putValidVoicesSamsung() {
        validNativeVoices.clear();
        validNativeVoices.add(new NativeVoiceInfo("pl-PL-default", context.get().getString(R.string.system_word), "0", 1f, 1f));
    }

    /**
     * Passing true for the first argument forces a restart even during an init or download;
     * otherwise the call is ignored while working is set.
     */
    public void update(boolean ttsIsNotWroking, boolean updateSuccess) {
        log("update()");

        if (ttsIsNotWroking) {
            working = false;
        }

        if (working) {
            return;
        }

        reset();
        mTTSEngineManager.reset();

        loadEngine(updateSuccess);
    }

    /**
     * Dropping pending handler tasks keeps a stale post-init task or download poll from acting
     * after a restart; the download check budget goes back to 15.
     */
    private void reset() {
        mHandler.removeCallbacksAndMessages(null);
        ttsEngineInitStatus = TTS_ENGINE_INITIALIZATION_NOT_STARTED;
        ttsDownloadVoicesStatus = TTS_DOWNLOAD_VOICES_NOT_CHECKED;
        ttsVoiceStatus = TTS_VOICE_INITIALIZATION_NOT_STARTED;
        REMAINING_DOWNLOAD_CHECKS = 15;
    }

    /**
     * Example: after a Samsung success the locale is Locale("pol", "POL", "default"); in every
     * other status it is Locale("pl", "PL").
     */
    private void updateLocale() {
        mLocale = (ttsEngineInitStatus == TTS_ENGINE_SAMSUNG_INIT_SUCCESS) ? new Locale("pol", "POL", "default") : new Locale("pl", "PL");
    }

    /**
     * When the manager is already initializing, only the listener is attached: vendor,
     * ttsMainState and working are left untouched.
     */
    private void loadEngine(boolean updateSuccess) {
        log("loadEngine()");

        if (mTTSEngineManager.getStatus() == NativeTTSEngineManager.EngineStatus.InProgress) {
            mTTSEngineManager.setExternalListener(mainInitTTSListener);

        } else {
            mTTSEngineManager.setContext(context.get());
            mTTSEngineManager.setVendor(NativeTTSEngineManager.EngineVendor.Google);
            ttsMainState = TTS_MAIN_GOOGLE_INIT_IN_PROGRESS;
            working = true;

            mTTSEngineManager.init(mainInitTTSListener, updateSuccess);
        }
        ttsEngine = mTTSEngineManager.getEngine();
    }

    public NativeTTSEngineManager.OnInitNativeTTSEngineListener getMainInitTTSListener() {
        return mainInitTTSListener;
    }

    /**
     * A table entry matches an engine voice when the voice name contains the entry's ttsName;
     * voices needing a network connection are skipped, and with several matches the last one sets
     * installed.
     */
    private void updateVoicesAvailability() {
        log("updateVoicesAvailability()");
        List<Voice> nativeVoices = getAvailableVoicesByLocale(mLocale);
        // An empty result marks voices as missing and returns without touching
        // ttsDownloadVoicesStatus.
        if (nativeVoices == null || nativeVoices.isEmpty()) {
            log("empty or null nativeVoices");
            ttsVoiceStatus = TTS_VOICE_MISSING_DATA;
            return;
        }

        if (ttsEngineInitStatus >= TTS_ENGINE_GOOGLE_INIT_SUCCESS) {
            for (NativeVoiceInfo info : validNativeVoices) {
                for (Voice voice : nativeVoices) {
                    if (voice.getName().contains(info.ttsName)) {
                        if (!voice.isNetworkConnectionRequired()) {
                            Set<String> features = voice.getFeatures();
                            info.available = true;
                            info.installed = !features.contains("notInstalled");
                        }
                    }
                }
            }
        }

        updateVoicesAvailabilityStatus();
    }

    /**
     * Only available entries count. Example: entry 0 available and installed, entry 1 available
     * but not installed gives REQUIRED; if no entry is available, allReady stays true and the
     * result is ALL_AVAILABLE.
     */
    private void updateVoicesAvailabilityStatus() {
        boolean allReady = true;
        for (NativeVoiceInfo info : validNativeVoices) {
            if (info.available) {
                allReady &= info.installed;
            }
        }
        ttsDownloadVoicesStatus = allReady ? TTS_DOWNLOAD_VOICES_ALL_AVAILABLE : TTS_DOWNLOAD_VOICES_REQUIRED;
    }

    /**
     * Needed and expired differ only in the poll budget: once 15 polls have been scheduled the
     * counter is 0 and a still-required download reads as expired.
     */
    public boolean isDownloadNeeded() {
        return ttsDownloadVoicesStatus == TTS_DOWNLOAD_VOICES_REQUIRED && REMAINING_DOWNLOAD_CHECKS > 0;
    }

    public boolean isDownloadExpired() {
        return ttsDownloadVoicesStatus == TTS_DOWNLOAD_VOICES_REQUIRED && REMAINING_DOWNLOAD_CHECKS <= 0;
    }

    /**
     * Needs a non-null ttsEngine, so it runs only after init has produced one.
     */
    public void initializeUtteranceListener() {
        ttsEngine.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String utteranceId) {
                notifyTrackStatus(true);
            }

            @Override
            public void onDone(String utteranceId) {
                // Utterance IDs starting with NativeSpeaker.PART_ID_PREFIX finish silently, so
                // TrackFinished is posted only for other utterances.
                if (utteranceId != null && utteranceId.startsWith(NativeSpeaker.PART_ID_PREFIX)) {
                    return;
                }
                notifyTrackStatus(false);
            }

            @Override
            public void onError(String utteranceId) {
                notifyTrackStatus(false);
                notifyUtteranceError(utteranceId);
            }
        });
    }

    /**
     * Posting through the handler makes the event leave from the main thread even though utterance
     * callbacks arrive on another thread.
     */
    private void notifyUtteranceError(final String utteranceId) {
        log("notifyUtteranceError");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new Events.UtteranceError(utteranceId));
            }
        });
    }

    private void changed() {
        log("changed");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new Events.Changed());
            }
        });
    }

    /**
     * Never returns null: with no engine or no voice set the list is simply empty.
     */
    public List<Voice> getAvailableVoicesByLocale(Locale locale) {
        List<Voice> userVoices = new ArrayList<>();
        if (ttsEngine != null) {
            Set<Voice> voices = ttsEngine.getVoices();
            if (voices != null) {
                for (Voice voice : voices) {
                    if (voice.getLocale().equals(locale)) {
                        userVoices.add(voice);
                    }
                }

            }
        }
        return userVoices;
    }

    /**
     * Unlike the substring match in updateVoicesAvailability, this needs the exact voice name, so
     * a ttsName that only partly matches is not found here.
     */
    public Voice getVoiceByName(String name) {
        List<Voice> nativeVoices = getAvailableVoicesByLocale(mLocale);
        for (Voice voice : nativeVoices) {
            if (voice.getName().equals(name)) {
                return voice;
            }
        }
        return null;
    }

    public Voice getCurrentVoice() {
        Voice voice = null;
        if (ttsEngine != null) {
            voice = ttsEngine.getVoice();
        }
        return voice;
    }

    public void setVoice(Voice voice) {
        if (ttsEngine != null) {
            ttsEngine.setVoice(voice);
        }
    }

    public NativeTextToSpeech getTtsEngine() {
        return ttsEngine;
    }

    /**
     * Returns -1 unless loadNativeVoices has set at least partial availability and the named
     * entry's engine voice exists; otherwise it returns the engine's own setVoice result.
     */
    public int setVoice(String name) {
        int result = -1;
        if (ttsVoiceStatus >= TTS_VOICE_NOT_ALL_AVAILABLE) {
            for (NativeVoiceInfo info : validNativeVoices) {
                if (info.settingsName.equals(name)) {
                    Voice voice = getVoiceByName(info.ttsName);
                    if (voice != null) {
                        result = ttsEngine.setVoice(voice);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Pitch and rate stay on the engine for later speech; null strings are skipped and the text is
     * queued behind current speech with ID "speechtester".
     */
    public void sayTest(List<String> testString, float speechRate, float pitch) {
        ttsEngine.setPitch(pitch);
        ttsEngine.setSpeechRate(speechRate);

        String text = "";
        text += Joiner.on(" ").skipNulls().join(testString);
        ttsEngine.speak(text, TextToSpeech.QUEUE_ADD, null, "speechtester");
    }

    /**
     * True after either vendor succeeded, because Samsung's code 2 also passes the >= 1 check.
     */
    public boolean isEngineInitialized() {
        log("isEngineInitialized()");

        return ttsEngine != null && ttsEngineInitStatus >= TTS_ENGINE_GOOGLE_INIT_SUCCESS;
    }

    public boolean isEngineError() {
        return ttsEngine == null || ttsEngineInitStatus == TTS_ENGINE_INITIALIZATION_ERROR;
    }

    protected boolean isEngineNull() {
        return ttsEngine == null;
    }

    /**
     * Besides engine failure, a missing (-2) or partial (1) voice status counts as an error; not
     * yet checked (-3) and all available (2) do not.
     */
    public boolean isError() {
        return ttsEngine == null || ttsEngineInitStatus == TTS_ENGINE_INITIALIZATION_ERROR || (ttsVoiceStatus > TTS_VOICE_INITIALIZATION_NOT_STARTED && ttsVoiceStatus < TTS_VOICE_ALL_AVAILABLE);
    }

    protected void notifyTrackStatus(final boolean started) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started)
                    EventBus.getDefault().post(new TrackStarted());
                else
                    EventBus.getDefault().post(new TrackFinished(false));
            }
        });
    }

    /**
     * Lists only entries both available and installed, with friendlyName as title and settingsName
     * as name.
     */
    public List<VoiceInfo> getAvailableNativeVoices() {
        List<VoiceInfo> nativeVoices = new ArrayList<>();
        for (NativeVoiceInfo info : validNativeVoices) {
            if (info.available && info.installed) {
                nativeVoices.add(VoiceInfo.builder().title(info.friendlyName).name(info.settingsName).driver("NativeTTS").available(true).supported(true).build());
            }
        }
        return nativeVoices;
    }

    /**
     * Availability is refreshed first and the status set below replaces the one set there.
     * Example: Google table of 7 entries with 5 ready gives NOT_ALL_AVAILABLE, 0 ready gives
     * MISSING_DATA, 7 gives ALL_AVAILABLE.
     */
    public Map<String, Speaker> loadNativeVoices() {
        updateVoicesAvailability();
        log("loadNativeVoices");

        Map<String, Speaker> nativeSpeakers = new HashMap<>();
        for (NativeVoiceInfo info : validNativeVoices) {
            if (info.available && info.installed) {
                nativeSpeakers.put(info.settingsName, new NativeSpeaker(ttsEngine, info.settingsName, info.pitch, info.tempo));
            }
        }

        if (nativeSpeakers.isEmpty()) {
            ttsVoiceStatus = TTS_VOICE_MISSING_DATA;
            log("loadNativeVoices: there are no voices");
        } else if (nativeSpeakers.size() < validNativeVoices.size()) {
            ttsVoiceStatus = TTS_VOICE_NOT_ALL_AVAILABLE;
            log("loadNativeVoices: not all voices");
        } else {
            ttsVoiceStatus = TTS_VOICE_ALL_AVAILABLE;
            log("loadNativeVoices: all voices");
        }

        return nativeSpeakers;
    }

    public boolean notAllVoicesAvailable() {
        return ttsVoiceStatus == TTS_VOICE_NOT_ALL_AVAILABLE;
    }

    public boolean noVoicesAvailable() {
        return ttsVoiceStatus == TTS_VOICE_MISSING_DATA;
    }

    /**
     * Needs a non-null engine; true only when the engine's current voice name equals the entry's
     * ttsName exactly, false when no entry or no current voice exists.
     */
    public boolean checkLoadedVoice(String settingsName) {
        log("checkLoadedVoice");
        boolean result = false;
        for (NativeVoiceInfo info : validNativeVoices) {
            if (info.settingsName.equals(settingsName)) {
                Voice voice = ttsEngine.getVoice();
                if (voice != null) {
                    result = voice.getName().equals(info.ttsName);
                }
            }
        }
        log("checkLoadedVoice result: " + result);
        return result;
    }

    /**
     * The manager is reset even when no engine was held.
     */
    public void shutdown() {
        if (ttsEngine != null) {
            ttsEngine.stop();
            ttsEngine.shutdown();
        }
        mTTSEngineManager.reset();
    }

//------------------------------ Native Voices Additional Downloading -------------------------------

    @Deprecated
    public boolean isNativeTTSReady() {
        log("isNativeTTSReady");

        if (ttsEngine == null) {
            return false;
        }

        // Ready means an engine exists, no init or download is running and a vendor has succeeded.
        return ttsMainState != TTS_MAIN_DOWNLOAD_VOICES_IN_PROGRESS && ttsMainState != TTS_MAIN_GOOGLE_INIT_IN_PROGRESS && ttsMainState != TTS_MAIN_SAMSUNG_INIT_IN_PROGRESS && ttsEngineInitStatus >= TTS_ENGINE_GOOGLE_INIT_SUCCESS;

    }

    /**
     * Both events are posted to the default EventBus from the main-looper handler.
     */
    public static class Events {
        public static class UtteranceError {

            public UtteranceError(String id) {
                this.id = id;
            }

            String id;
        }

        public static class Changed {
        }
    }


    /**
     * Returns at once while working is set; after the not-installed voices are selected, polling
     * tracks their progress.
     */
    public void startDownloadNativeVoices() {
        if (working) {
            return;
        }
        working = true;

        ttsMainState = TTS_MAIN_DOWNLOAD_VOICES_IN_PROGRESS;
        // selecting a not installed voice makes the engine download it
        for (NativeVoiceInfo info : validNativeVoices) {
            if (info.available && !info.installed) {
                Voice voice = getVoiceByName(info.ttsName);
                if (voice != null) {
                    ttsEngine.setVoice(voice);
                }
            }
        }

        scheduleDownloadCheck();
    }

    /**
     * Static, so the budget is shared by all instances; each scheduled poll takes one and only
     * reset() restores it to 15.
     */
    private static int REMAINING_DOWNLOAD_CHECKS = 15;
    private static final int DOWNLOAD_CHECK_INTERVAL_MS = 1 * 1000;

    /**
     * Each call with budget left schedules one check a second later. That check stops on no
     * validated network, stops with Changed once every available voice is installed, and
     * reschedules only while download is still required and the state is still "downloading"; any
     * other state ends the chain without an event.
     */
    private void scheduleDownloadCheck() {
        log("scheduleDownloadCheck, remaining: " + REMAINING_DOWNLOAD_CHECKS);

        if (REMAINING_DOWNLOAD_CHECKS > 0) {
            log("scheduling");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log("runnable run");
                    if (!isInternetOnline(context.get())) {
                        working = false;
                        ttsDownloadVoicesStatus = TTS_DOWNLOAD_VOICES_NOT_ONLINE;
                        ttsMainState = TTS_MAIN_IDLE;
                        changed();
                        return;
                    }

                    updateVoicesAvailability();

                    if (ttsDownloadVoicesStatus == TTS_DOWNLOAD_VOICES_ALL_AVAILABLE) {
                        working = false;
                        ttsMainState = TTS_MAIN_IDLE;
                        changed();
                    } else if (ttsDownloadVoicesStatus == TTS_DOWNLOAD_VOICES_REQUIRED && ttsMainState == TTS_MAIN_DOWNLOAD_VOICES_IN_PROGRESS) {
                        log("downloading...");
                        scheduleDownloadCheck();
                    }
                }
            }, DOWNLOAD_CHECK_INTERVAL_MS);

            // The decrement happens right after posting, so the check sees the reduced count;
            // after the 15th poll the next call takes the exit branch.
            REMAINING_DOWNLOAD_CHECKS--;
        } else {
            log("exiting");
            working = false;
            ttsMainState = TTS_MAIN_IDLE;
            changed();
        }
    }

    public boolean isDownloadNeededButOffline() {
        return ttsDownloadVoicesStatus == TTS_DOWNLOAD_VOICES_NOT_ONLINE;
    }

    /**
     * True only when the active network reports a validated capability; no active network gives
     * null capabilities and false.
     */
    public static boolean isInternetOnline(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());

        if (networkCapabilities == null) {
            return false;
        }
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * False after a Samsung fallback or any failure.
     */
    public boolean isGoogleEngine() {
        return ttsEngineInitStatus == TTS_ENGINE_GOOGLE_INIT_SUCCESS;
    }

    /**
     * Plays 100 ms of silence, flushing the queue, with ID "testId"; -1 when there is no engine.
     */
    public int speakTestSilence() {
        return ttsEngine != null ? ttsEngine.playSilentUtterance(100, TextToSpeech.QUEUE_FLUSH, UTTERANCE_TEST_ID) : -1;
    }

    public static final String UTTERANCE_TEST_ID = "testId";

    /**
     * Dropping the engine makes isEngineError, isError and isEngineNull all report true.
     */
    public void setErrorStateOnStackError() {
        ttsEngine = null;
        ttsMainState = TTS_MAIN_IDLE;
        ttsEngineInitStatus = TTS_ENGINE_INITIALIZATION_ERROR;
    }

    /**
     * Removing handler tasks cancels pending post-init work and download polls; state 40 also
     * makes a later init success skip vendor selection.
     */
    public void onUserAborted() {
        mHandler.removeCallbacksAndMessages(null);

        ttsMainState = TTS_MAIN_IDLE_USER_ABORTED;
        working = false;
        loading = false;
    }

    /**
     * Empty body: log messages are built but discarded.
     */
    private void log(String value) {
    }

    /**
     * True within the first 180,000 ms (three minutes) of elapsed time since boot, counting deep
     * sleep.
     */
    public boolean isGracePeriodAfterBoot() {
        long msFromBoot = SystemClock.elapsedRealtime();
        if (msFromBoot <= 180 * 1000) {
            log("Grace period: " + true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same fields as dump() with longer labels, plus the shared poll budget.
     */
    private String logAll() {
        return " // ttsMain: " + ttsMainState + " ttsVoiceStatus: " + ttsVoiceStatus + " ttsEngineInit: " + ttsEngineInitStatus +  " ttsDwnl: " + ttsDownloadVoicesStatus + " checks: " + REMAINING_DOWNLOAD_CHECKS;
    }

    /**
     * Above 1,000,000 ms the uptime is shown in whole minutes, for example 1,500,000 ms gives
     * "25m"; otherwise in whole seconds, for example 90,000 ms gives "90s".
     */
    public String dump() {
        long msFromBoot = SystemClock.elapsedRealtime();

        String msFromBootText;
        if (msFromBoot > 1 * 1000 * 1000) {
            msFromBootText = msFromBoot / 1000 / 60 + "m";
        } else {
            msFromBootText = msFromBoot / 1000 + "s";
        }

        return "M:" + ttsMainState + " VS:" + ttsVoiceStatus + " EI:" + ttsEngineInitStatus + " D:" + ttsDownloadVoicesStatus + " CH:" + REMAINING_DOWNLOAD_CHECKS + " ENGs:" + getEnginesReadable() + " frBoot: " + msFromBootText;
    }

    /**
     * Starts with a space; Google and Samsung engines become "ggl," and "sam,", and any other
     * engine name is appended as is with no separator.
     */
    private String getEnginesReadable() {
        if (ttsEngine == null) {
            return "n/a";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        for (TextToSpeech.EngineInfo engineInfo : ttsEngine.getEngines()) {
            if (engineInfo.name.contains(ENGINE_GOOGLE_NAME)) {
                sb.append("ggl,");
            } else if (engineInfo.name.contains(ENGINE_SAMSUNG_NAME)) {
                sb.append("sam,");
            } else {
                sb.append(engineInfo.name);
            }
        }
        return sb.toString();
    }


    /**
     * One table row: pitch and tempo go to NativeSpeaker, while available and installed start
     * false and are set by updateVoicesAvailability.
     */
    public static class NativeVoiceInfo {
        public String ttsName;
        public String friendlyName;
        public String settingsName;

        public Float pitch;
        public Float tempo;
        public boolean available;
        public boolean installed;

        public String getTtsName() {
            return ttsName;
        }

        public NativeVoiceInfo(String ttsName, String friendlyName, String settingsName, Float pitch, Float tempo) {
            this.ttsName = ttsName;
            this.friendlyName = friendlyName;
            this.settingsName = settingsName;
            this.pitch = pitch;
            this.tempo = tempo;
        }
    }
}
