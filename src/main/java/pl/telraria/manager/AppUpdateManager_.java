/*
 * Extends AppUpdateManager with its preferences and REST client bound from the application
 * context, and runs getLastVersionNumberInternal on BackgroundExecutor instead of the calling
 * thread. Callers return at once, and the lastAppVersion preference changes later, when the
 * request finishes.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.network.RestClient_;

/**
 * Binds AppUpdateManager's dependencies and moves the version request to a background thread.
 */
public final class AppUpdateManager_
    extends AppUpdateManager
{
    private static AppUpdateManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private AppUpdateManager_(Context context_) {
        this.context_ = ((Context)(context_));
    }

    private AppUpdateManager_(Context context_, Object rootFragment) {
        this.context_ = ((Context)(context_));
        rootFragment_ = rootFragment;
    }

    /**
     * Single lazily created instance on the application context.
     */
    public static AppUpdateManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside while the instance is built and put back
            // after, so init_ never reports to a view that is being set up at the time.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppUpdateManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        restClient = RestClient_.getInstance_(context_);
    }

    @Override
    public void getLastVersionNumberInternal() {
        // With zero delay the request starts as soon as the executor takes it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Calls AppUpdateManager's body directly; calling the override here would only
                    // queue the task again.
                    AppUpdateManager_.super.getLastVersionNumberInternal();
                } catch (Throwable e) {
                    // Errors other than ApiException go to the default uncaught handler instead of
                    // being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
