/*
 * Singleton holder that gives NativeTTSEngineManager its event bus from the application context.
 * The manager's own context, vendor and listener still have to be set through its setters before
 * init.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class NativeTTSEngineManager_ extends NativeTTSEngineManager {

    private Context context_;
    private Object rootFragment_;

    private static NativeTTSEngineManager_ instance_;

    private NativeTTSEngineManager_(Context context) {
        context_ = context;
    }

    private NativeTTSEngineManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static NativeTTSEngineManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the first call creates the instance and keeps the application context; later
            // contexts are ignored.
            instance_ = new NativeTTSEngineManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        bus = EventBus_.getInstance_(context_);
    }

}
