/*
 * Singleton form of MonthlySynchroManager that fills the dependencies from the application context
 * and moves work between threads. checkBkg runs the base network call on BackgroundExecutor, and
 * onSuccess and onError are reposted to the UI thread, so the preference updates, the error text
 * and the Changed post happen on the main thread.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.network.RestClient_;
import pl.telraria.utils.EventBus_;

public final class MonthlySynchroManager_ extends MonthlySynchroManager {

    private Context context_;
    private Object rootFragment_;

    private static MonthlySynchroManager_ instance_;

    private MonthlySynchroManager_(Context context) {
        context_ = context;
    }

    private MonthlySynchroManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call builds the instance; later contexts are ignored, and the application
     * context is kept rather than the caller's.
     */
    public static MonthlySynchroManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is detached during construction and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MonthlySynchroManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        restClient = RestClient_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        errorManager = ErrorManager_.getInstance_(context_);
    }

    @Override
    protected void onSuccess(final String expDate) {
        // Zero delay queues the base handler on the UI thread as soon as possible.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MonthlySynchroManager_.super.onSuccess(expDate);
            }
        }, 0L);
    }

    @Override
    protected void onError(final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MonthlySynchroManager_.super.onError(e);
            }
        }, 0L);
    }

    @Override
    protected void checkBkg(final String license) {
        // Empty id and serial with zero delay, so the task runs without being tied to other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MonthlySynchroManager_.super.checkBkg(license);
                } catch (Throwable e) {
                    // Any Throwable, including an unchecked exception from the network call, is
                    // passed to the default uncaught-exception handler of the thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
