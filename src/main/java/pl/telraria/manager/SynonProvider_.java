/*
 * Makes SynonProvider a process-wide singleton and moves its work onto the right threads. Searches
 * and preloads run on a background executor, their completion callbacks are posted back to the UI
 * thread, and thread checks guard notifyChanged, getData and doSearch. On its first call
 * getInstance_ builds the instance from the application context and injects the grammar manager
 * and event bus before setup runs.
 */
package pl.telraria.manager;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.grammar.GeneralGrammarManager_;
import pl.telraria.utils.EventBus_;

public final class SynonProvider_
        extends SynonProvider {

    private Context context_;

    private Object rootFragment_;

    private static SynonProvider_ instance_;

    private SynonProvider_(Context context) {
        context_ = context;
    }

    private SynonProvider_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Later calls return the first instance and ignore their context argument. The view-change
     * notifier is cleared while the instance is built and restored afterwards.
     */
    public static SynonProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps the singleton from holding on to an activity.
            instance_ = new SynonProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * context and bus must be set before setup, which uses the context to obtain the spelling
     * bridge and posts on the bus.
     */
    private void init_() {
        generalGrammarManager = GeneralGrammarManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        context = context_;
        setup();
    }

    /**
     * Posted to the UI thread with no delay, so the base method clears loading and notifies there;
     * its rethrow also happens on the UI thread.
     */
    protected void onLoadError(final Exception failed) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SynonProvider_.super.onLoadError(failed);
            }
        }, 0);
    }

    protected void onDataLoaded() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SynonProvider_.super.onDataLoaded();
            }
        }, 0);
    }

    protected void onFound(final List<String> result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SynonProvider_.super.onFound(result);
            }
        }, 0);
    }

    @Override
    protected void loadDataInBkg() {
        // Any Throwable that escapes the base work goes to the default uncaught-exception handler
        // instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SynonProvider_.super.loadDataInBkg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void searchInBkg(final String phrase) {
        // search returns at once; the spelling and thesaurus work runs here, and onFound delivers
        // the result on the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SynonProvider_.super.searchInBkg(phrase);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void notifyChanged() {
        // Listeners are notified only from the UI thread; the check fails otherwise.
        BackgroundExecutor.checkUiThread();
        super.notifyChanged();
    }

    @Override
    protected SynonProvider.Data getData() {
        // Parsing the asset and searching must happen off the UI thread.
        BackgroundExecutor.checkBgThread();
        return super.getData();
    }

    @Override
    List<String> doSearch(String phrase) {
        BackgroundExecutor.checkBgThread();
        return super.doSearch(phrase);
    }

}
