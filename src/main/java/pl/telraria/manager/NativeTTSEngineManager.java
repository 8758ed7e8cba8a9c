/*
 * Owns at most one native text-to-speech engine and tracks its start-up state. setContext and
 * setVendor must come before init, which shuts down any previous engine, creates
 * MwkTextToSpeechImpl with the package name chosen by the vendor, marks the state InProgress and
 * posts events on the bus. The OnInitListener callback later sets Initialized or Failure and
 * forwards the result to the external listener. reset returns to NotInitialized and drops the
 * engine.
 */
package pl.telraria.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Collections;
import java.util.List;

import pl.telraria.native_tts.MwkTextToSpeechImpl;
import pl.telraria.native_tts.NativeTextToSpeech;
import pl.telraria.utils.EventBus;

public class NativeTTSEngineManager {

    protected EventBus bus;

    private static final String LOG_TAG = "nTTSMan";

    private static final String ENGINE_SAMSUNG_NAME = "com.samsung.SMT";
    private static final String ENGINE_GOOGLE_NAME = "com.google.android.tts";

    private NativeTextToSpeech mEngine;
    private OnInitNativeTTSEngineListener mExternalListener;

    /**
     * Reads mExternalListener when the callback fires, so a listener set through
     * setExternalListener after init still receives the result.
     */
    private TextToSpeech.OnInitListener mListener = status -> {
        if (status == TextToSpeech.SUCCESS) {
            mStatus = EngineStatus.Initialized;
            if (mExternalListener != null) {
                mExternalListener.onSuccess();
            }
        } else {
            mStatus = EngineStatus.Failure;
            if (mExternalListener != null) {
                mExternalListener.onFailure();
            }
        }
    };
    private Context mContext;
    private EngineVendor mVendor;
    private EngineStatus mStatus = EngineStatus.NotInitialized;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setVendor(EngineVendor vendor) {
        mVendor = vendor;
    }

    public void init(OnInitNativeTTSEngineListener externalListener, boolean shouldNotifyUi) {
        // While a start-up is pending, the call is ignored and the listener passed in is not
        // stored.
        if (mStatus == EngineStatus.InProgress) {
            return;
        }

        if (mEngine != null) {
            mEngine.shutdown();
        }

        // Throws NullPointerException when either the context or the vendor is unset.
        if (mContext == null || mVendor == null) {
            log("Context or vendor are not set - TTS initialization not started");
            throw new NullPointerException();
        } else {
            log("Initialization of native TTS engine started...");
        }
        mExternalListener = externalListener;
        // Only EngineVendor.Samsung selects ENGINE_SAMSUNG_NAME; every other value gets
        // ENGINE_GOOGLE_NAME.
        mEngine = new MwkTextToSpeechImpl(mContext, mListener, mVendor == EngineVendor.Samsung ? ENGINE_SAMSUNG_NAME : ENGINE_GOOGLE_NAME);
        mStatus = EngineStatus.InProgress;
        notifyStart();
        if (shouldNotifyUi) {
            // TTSEngineInitStarted is always posted, and ShouldNotifyUI only on request.
            notifyUI();
        }
    }

    private void notifyStart() {
        Events.TTSEngineInitStarted message = new Events.TTSEngineInitStarted();
        bus.post(message);
    }

    private void notifyUI() {
        Events.ShouldNotifyUI message = new Events.ShouldNotifyUI();
        bus.post(message);
    }

    public NativeTextToSpeech getEngine() {
        return mEngine;
    }

    public EngineStatus getStatus() {
        return mStatus;
    }

    public void setExternalListener(OnInitNativeTTSEngineListener externalListener) {
        this.mExternalListener = externalListener;
    }

    private void log(String message) {
        Log.i(LOG_TAG, message);
    }

    public void reset() {
        mStatus = EngineStatus.NotInitialized;
        mExternalListener = null;
        // The vendor is cleared but the context is kept, so setVendor must be called again before
        // the next init.
        mVendor = null;
        if (mEngine != null) {
            mEngine.shutdown();
            mEngine = null;
        }
    }

    public List<TextToSpeech.EngineInfo> getEngines() {
        // Returns an empty list while no engine exists.
        if (mEngine != null) {
            return mEngine.getEngines();
        }
        return Collections.emptyList();
    }

    public interface OnInitNativeTTSEngineListener {
        void onSuccess();

        void onFailure();
    }

    public enum EngineVendor {
        Google, Samsung
    }

    public enum EngineStatus {
        Initialized, Failure, NotInitialized, InProgress
    }

    public static class Events {
        public static class ShouldNotifyUI {
        }

        public static class TTSEngineInitStarted {
        }
    }
}
