/*
 * Holds one shared EventBus instance. It is created on the first getInstance_ call with the
 * application context and returned on every later call, whatever Context is passed.
 */
package pl.telraria.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventBus_
    extends EventBus
{

    private Context context_;
    private Object rootFragment_;
    private static EventBus_ instance_;

    private EventBus_(Context context_) {
        this.context_ = context_;
    }

    private EventBus_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static EventBus_ getInstance_(Context context_) {
        if (instance_ == null) {
            // The current view-change notifier is set to null while the instance is built and
            // restored afterwards, so building it leaves that shared notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EventBus_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
