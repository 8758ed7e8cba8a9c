/*
 * Supplies one SettingsManager for the whole process, bound to the application context, and wires
 * its dependencies before first use. getInstance_ creates it once; init_ then fills
 * profileManager, bus and context and calls setup last.
 */
package pl.telraria.manager;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.App;
import pl.telraria.utils.EventBus_;

public final class SettingsManager_
    extends SettingsManager
{

    private Context context_;
    private Object rootFragment_;

    private static SettingsManager_ instance_;

    private SettingsManager_(Context context) {
        context_ = context;
    }

    private SettingsManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Later calls ignore their context and return the first instance; the view-change notifier is
     * cleared during construction and restored afterwards.
     */
    public static SettingsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SettingsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        profileManager = ProfileManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        // Only an App fills context; any other context logs a warning and leaves it null.
        if (context_ instanceof App) {
            context = ((App) context_);
        } else {
            Log.w("SettingsManager_", "Due to Context class " +context_.getClass().getSimpleName() + ", the @RootContext App won't be populated");
        }
        setup();
    }

}
