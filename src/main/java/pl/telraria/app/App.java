/*
 * Tracks whether the whole process is in the foreground and uses that flag to decide whether a
 * speech-engine refresh request from the event bus is acted on. onCreate registers the object with
 * the process lifecycle and with the event bus. onStart and onStop then flip appInBackground and
 * copy it into a Crashlytics custom key, and onEvent reads it. The manager fields are filled by a
 * subclass before onCreate runs.
 */
package pl.telraria.app;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.manager.BoardManager;
import pl.telraria.manager.FixedSymbolsManager;
import pl.telraria.manager.IvSpeaker;
import pl.telraria.manager.NativeTTSEngineManager;
import pl.telraria.manager.ProfileManager;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.VoicesManager;
import pl.telraria.native_tts.SpeechEngineRefreshWorker;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.GlobalExecutor;

import timber.log.Timber;

public class App extends Application implements DefaultLifecycleObserver {

    protected IvSpeaker ivSpeaker;
    protected ProfileManager profileManager;
    protected SettingsManager settingsManager;
    protected BoardManager boardManager;
    protected FixedSymbolsManager fixedSymbolsManager;
    protected VoicesManager voicesManager;
    protected GlobalExecutor globalExecutor;
    protected NativeTTSEngineManager ttsEngineManager;
    protected EventBus eventBus;

    /**
     * Written only by the lifecycle callbacks, so it stays false until the first onStop arrives.
     */
    private boolean appInBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // eventBus must already be set when this runs; the subclass fills it before calling this
        // method.
        eventBus.register(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so the secondary dex files can be loaded before onCreate
        // touches classes in them.
        MultiDex.install(this);
    }

    @Subscribe
    public void onEvent(SpeechEngineRefreshWorker.SpeechRefreshRequest event) {
        // A request that arrives while the process is in the foreground is only logged;
        // updateNativeTTSEngine runs, with both flags false, only in the background.
        if(appInBackground)
            voicesManager.updateNativeTTSEngine(false,false);
        else
            Timber.i("SpeechEngineRefreshWorker ignored - App is on screen");
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        appInBackground = true;
        // The same value goes into crash reports as a custom key, so a crash shows whether the
        // process was backgrounded.
        FirebaseCrashlytics.getInstance().setCustomKey("app_in_bkg", appInBackground);
        DefaultLifecycleObserver.super.onStop(owner);
        Timber.i("Mowik App stopped");
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        appInBackground = false;
        FirebaseCrashlytics.getInstance().setCustomKey("app_in_bkg", appInBackground);
        DefaultLifecycleObserver.super.onStart(owner);
        Timber.i("Mowik App started");
    }

}
