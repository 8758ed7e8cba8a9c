/*
 * Lazily creates one shared BoardSearchManager bound to the application context and wires in its
 * synonym provider, bus and board manager. It splits a search across threads. searchInBkg runs on
 * BackgroundExecutor and onResults is posted back to the UI thread. search and notifyChanged check
 * that they run on the UI thread. So requestId, results and Changed posts are handled on the UI
 * thread.
 */
package pl.telraria.manager;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class BoardSearchManager_
    extends BoardSearchManager
{

    private Context context_;
    private Object rootFragment_;
    private static BoardSearchManager_ instance_;

    /**
     * Construction happens on the caller's thread, which also owns the Handler the base class
     * creates.
     */
    public static BoardSearchManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BoardSearchManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private BoardSearchManager_(Context context) {
        context_ = context;
    }

    private BoardSearchManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private void init_() {
        synonProvider = SynonProvider_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        boardManager = BoardManager_.getInstance_(context_);
    }

    @Override
    protected void onResults(final List<pl.telraria.manager.BoardSearchManager.Result> results, final long requestId, final long time) {
        // Back on the UI thread, the base method compares requestId and applies the results.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BoardSearchManager_.super.onResults(results, requestId, time);
            }

        }, 0L);
    }

    @Override
    protected void searchInBkg(final String query, final String serializedBoard, final long requestId) {
        // Exceptions from the scan go to the default uncaught exception handler; the caller has
        // already returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BoardSearchManager_.super.searchInBkg(query, serializedBoard, requestId);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    @Override
    protected void notifyChanged() {
        // checkUiThread throws when called from any thread other than the UI thread.
        BackgroundExecutor.checkUiThread();
        super.notifyChanged();
    }

    @Override
    public void search(final String phrase) {
        BackgroundExecutor.checkUiThread();
        super.search(phrase);
    }

}
