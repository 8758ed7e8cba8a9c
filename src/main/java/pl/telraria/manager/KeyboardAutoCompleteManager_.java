/*
 * Sets the manager up as one application-wide instance, fills its collaborator fields from the
 * other singletons, then calls setup. Result updates are posted to the UI thread, while queries
 * and both file saves run as background tasks. Because those calls run later, the request ids
 * checked in the parent decide whether a queued one still acts. removeBannedWords insists on a
 * background thread, which holds when it is reached through queryInt.
 */
package pl.telraria.manager;

import android.content.Context;

import androidx.core.util.AtomicFile;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class KeyboardAutoCompleteManager_
    extends KeyboardAutoCompleteManager
{

    private Context context_;
    private Object rootFragment_;

    private KeyboardAutoCompleteManager_(Context context) {
        context_ = context;
    }

    private KeyboardAutoCompleteManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private static KeyboardAutoCompleteManager_ instance_;

    /**
     * Created once from the application context; no view-change notifier is set while init_ runs,
     * and the previous one is restored afterwards.
     */
    public static KeyboardAutoCompleteManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new KeyboardAutoCompleteManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // All collaborators are assigned before setup, which uses bus and profileManager.
        profileManager = ProfileManager_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        packetsManager = AvailablePacketsManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        setup();
    }

    @Override
    protected void setResult(final List<AutocompleteWord> words) {
        // Runs the list update and the AutocompleteChanged event on the UI thread with no delay;
        // this method returns before they happen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                KeyboardAutoCompleteManager_.super.setResult(words);
            }

        }, 0L);
    }

    @Override
    public void clearResults() {
        // The clear and its event also happen on the UI thread, after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                KeyboardAutoCompleteManager_.super.clearResults();
            }

        }, 0L);
    }

    @Override
    protected void saveDict(final AtomicFile file, final long persistRequest, final String json) {
        // Runs off the calling thread, so the counter check inside sees any persist calls made
        // since this one was queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    KeyboardAutoCompleteManager_.super.saveDict(file, persistRequest, json);
                } catch (Throwable e) {
                    // A Throwable from the task goes to the default uncaught handler rather than
                    // being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void saveBanned(final AtomicFile file, final long persistRequest, final String json) {
        // Same background handling as saveDict, for the banned-words file.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    KeyboardAutoCompleteManager_.super.saveBanned(file, persistRequest, json);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void queryInt(final String query, final int cursorAt, final long requestId) {
        // The query runs in the background; the id check in the parent then drops it if a newer
        // query was issued meanwhile.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    KeyboardAutoCompleteManager_.super.queryInt(query, cursorAt, requestId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected List<String> removeBannedWords(List<String> words) {
        // Throws when the caller is not on a background thread.
        BackgroundExecutor.checkBgThread();
        return super.removeBannedWords(words);
    }

}
