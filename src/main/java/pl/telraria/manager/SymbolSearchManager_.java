/*
 * Keeps one SymbolSearchManager_ for the process and moves the search work between threads.
 * searchInBkg runs on BackgroundExecutor, onResults is posted back to the UI thread, and search
 * and notifyChanged check that they run on the UI thread. init_ wires synonProvider, bus and
 * packetsManager from their singletons and calls no setup(). The parent constructs a Handler, so
 * the first getInstance_ must run on a thread with a Looper.
 */
package pl.telraria.manager;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class SymbolSearchManager_
    extends SymbolSearchManager
{

    private Context context_;
    private Object rootFragment_;
    private static SymbolSearchManager_ instance_;

    private SymbolSearchManager_(Context context) {
        context_ = context;
    }

    private SymbolSearchManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SymbolSearchManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is detached during the build and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SymbolSearchManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        synonProvider = SynonProvider_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        packetsManager = AvailablePacketsManager_.getInstance_(context_);
    }

    @Override
    protected void onResults(final List<Result> results, final long requestId, final long time) {
        // Runs the parent's onResults on the UI thread with no delay, so the requestId check and
        // the changes to results, time and loading happen there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SymbolSearchManager_.super.onResults(results, requestId, time);
            }

        }
        , 0L);
    }

    @Override
    protected void searchInBkg(final String phrase, final long requestId) {
        // Runs the parent's search work off the calling thread with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SymbolSearchManager_.super.searchInBkg(phrase, requestId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void notifyChanged() {
        // Fails when called off the UI thread. onResults reaches this method through the UI-thread
        // post, so that path passes.
        BackgroundExecutor.checkUiThread();
        super.notifyChanged();
    }

    @Override
    public void search(String phrase) {
        // postReload's delayed runnable calls this on the Handler's thread, so the instance must
        // be built on the UI thread for this check to pass.
        BackgroundExecutor.checkUiThread();
        super.search(phrase);
    }

}
