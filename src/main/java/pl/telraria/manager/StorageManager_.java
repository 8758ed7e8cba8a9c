/*
 * Keeps one StorageManager_ for the process and builds it on the first getInstance_ call from the
 * application context. init_ sets bus, and sets app only when that context is the App class, then
 * runs setup(). setup() calls app.getFilesDir(), so with a context of any other class app stays
 * null and setup() fails there.
 */
package pl.telraria.manager;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.App;
import pl.telraria.utils.EventBus_;

public final class StorageManager_
    extends StorageManager
{

    private Context context_;
    private Object rootFragment_;
    private static StorageManager_ instance_;

    private StorageManager_(Context context) {
        context_ = context;
    }

    private StorageManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static StorageManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is detached while the instance is built and
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new StorageManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // bus has to be in place before setup() registers on it.
        bus = EventBus_.getInstance_(context_);
        if (context_ instanceof App) {
            app = ((App) context_);
        } else {
            Log.w("StorageManager_", ("Due to Context class "+ context_.getClass().getSimpleName()+", the @RootContext App won't be populated"));
        }
        setup();
    }

}
