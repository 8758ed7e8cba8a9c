/*
 * Supplies the one shared HistoryManager, built from the application context. getInstance_ creates
 * it on the first call, with the view-change notifier detached while it is built. init_ then
 * copies the stored context into the inherited context field, which the history folder path
 * depends on.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistoryManager_
        extends HistoryManager {

    /**
     * Null until the first getInstance_ call; every later call returns this object.
     */
    private static HistoryManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private HistoryManager_(Context context) {
        context_ = context;
    }

    private HistoryManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static HistoryManager_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HistoryManager_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
