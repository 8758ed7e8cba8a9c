/*
 * Supplies one SnapshotManager for the whole process, created on the first request with the
 * application context. init_ fills preferencesManager and bus; unlike the settings manager,
 * nothing is registered on the bus here.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class SnapshotManager_
    extends SnapshotManager
{

    private Context context_;
    private Object rootFragment_;

    private static SnapshotManager_ instance_;

    private SnapshotManager_(Context context) {
        context_ = context;
    }

    private SnapshotManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The first caller's context decides; later calls return the same object and ignore their
     * argument.
     */
    public static SnapshotManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SnapshotManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // PreferencesManager_ is constructed directly, while bus comes from the shared
        // getInstance_ accessor.
        preferencesManager = new PreferencesManager_(context_);
        bus = EventBus_.getInstance_(context_);
    }

}
