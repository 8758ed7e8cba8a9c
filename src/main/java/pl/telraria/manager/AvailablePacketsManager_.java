/*
 * Lazily creates one shared AvailablePacketsManager bound to the application context. It injects
 * the PacketsManager and EventBus, then runs setup so the manager listens for packet changes.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class AvailablePacketsManager_
    extends AvailablePacketsManager
{

    private Context context_;
    private Object rootFragment_;
    private static AvailablePacketsManager_ instance_;

    /**
     * The view-change notifier is set to null during construction and restored afterwards, and the
     * instance keeps the application context rather than the one passed in.
     */
    public static AvailablePacketsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AvailablePacketsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private AvailablePacketsManager_(Context context) {
        context_ = context;
    }

    private AvailablePacketsManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private void init_() {
        packetsManager = PacketsManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        setup();
    }

}
