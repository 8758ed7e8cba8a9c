/*
 * Lazily creates one shared BoardManager bound to the application context. It injects preferences,
 * toasts, the event bus, the sync manager and the profile manager before setup runs, and moves
 * saveBkg to a background thread.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class BoardManager_
    extends BoardManager
{

    private Context context_;
    private Object rootFragment_;
    private static BoardManager_ instance_;

    /**
     * init_ runs after construction, so the Changed event posted by setup's createNew goes through
     * a bus that is already injected. The notifier is set to null during construction and restored
     * afterwards.
     */
    public static BoardManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BoardManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private BoardManager_(Context context) {
        context_ = context;
    }

    private BoardManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        syncManager = SyncManager_.getInstance_(context_);
        profileManager = ProfileManager_.getInstance_(context_);
        setup();
    }

    @Override
    public void saveBkg(final String current) {
        // The caller returns before the file is written; failures go to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BoardManager_.super.saveBkg(current);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

}
