/*
 * Singleton form of MyPhotosManager that builds its dependencies from the application context and
 * runs saving in the background. The first getInstance_ call also runs setup, so a new board is
 * created as part of getting the instance.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class MyPhotosManager_ extends MyPhotosManager {

    private Context context_;
    private Object rootFragment_;

    private static MyPhotosManager_ instance_;

    private MyPhotosManager_(Context context) {
        context_ = context;
    }

    private MyPhotosManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call creates the instance, using the application context; later contexts are
     * ignored.
     */
    public static MyPhotosManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MyPhotosManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        syncManager = SyncManager_.getInstance_(context_);
        // setup comes last so it runs with all four dependencies already assigned.
        setup();
    }

    @Override
    public void saveBkg(final String current) {
        // The base save runs off the caller's thread, so saveBkg returns before the save finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MyPhotosManager_.super.saveBkg(current);
                } catch (Throwable e) {
                    // Failures reach the default uncaught-exception handler rather than the
                    // caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
