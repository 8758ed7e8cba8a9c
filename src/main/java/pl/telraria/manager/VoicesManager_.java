/*
 * Provides the single shared VoicesManager and moves its work between threads. Getting the
 * instance fills its dependencies and calls setup. getVoicesBkg runs the inherited fetch on a
 * background executor. The three result callbacks re-post the inherited handlers to the UI thread:
 * failure by exception, failure by message, and success with a voice list and a set of names.
 * downloadVoices must be called on the UI thread.
 */
package pl.telraria.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Set;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.App;
import pl.telraria.model.VoiceInfo;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class VoicesManager_
    extends VoicesManager
{

    private Context context_;
    private Object rootFragment_;
    private static VoicesManager_ instance_;

    private VoicesManager_(Context context) {
        context_ = context;
    }

    private VoicesManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Built once, from the application context; later calls return that instance whatever argument
     * they pass.
     */
    public static VoicesManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VoicesManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        am = (ActivityManager) context_.getSystemService(Context.ACTIVITY_SERVICE);
        ttsEngineManager = NativeTTSEngineManager_.getInstance_(context_);
        restClient = RestClient_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        speechConfigurationProvider = SpeechConfigurationProvider_.getInstance_(context_);
        settingsManager = SettingsManager_.getInstance_(context_);
        storageManager = StorageManager_.getInstance_(context_);
        errorManager = ErrorManager_.getInstance_(context_);
        strings = Strings_.getInstance_(context_);
        // rootFragment_ is null here, because getInstance_ uses the one-argument constructor.
        androidUtils = AndroidUtils_.getInstance_(context_, rootFragment_);
        // context is filled only when the application context is an App; otherwise it stays unset
        // and a warning is logged.
        if (context_ instanceof App) {
            context = (App) context_;
        } else {
            Log.w("VoicesManager_", "Due to Context class " +context_.getClass().getSimpleName()+", the @RootContext App won't be populated");
        }
        setup();
    }

    protected void onFailure(final ApiException e) {
        // Posts with zero delay and returns at once, so callers on a background thread can report
        // without touching the UI themselves.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VoicesManager_.super.onFailure(e);
            }
        }, 0);
    }

    protected void onFailure(final String e) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VoicesManager_.super.onFailure(e);
            }
        }, 0);
    }

    protected void onSuccess(final List<VoiceInfo> response, final Set<String> voices) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VoicesManager_.super.onSuccess(response, voices);
            }
        }, 0);
    }

    protected void getVoicesBkg() {
        // Runs the inherited fetch off the calling thread; any Throwable goes to the default
        // uncaught-exception handler instead of staying inside the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    VoicesManager_.super.getVoicesBkg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public void downloadVoices() {
        // Throws unless called on the UI thread; the inherited download then runs synchronously on
        // it.
        BackgroundExecutor.checkUiThread();
        super.downloadVoices();
    }

}
