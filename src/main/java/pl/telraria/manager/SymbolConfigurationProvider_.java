/*
 * Keeps one SymbolConfigurationProvider_ for the process and builds it on the first getInstance_
 * call. That call wires settingsManager and bus from their singletons on the application context
 * and then runs setup(), which registers on the bus. Later calls return the same instance whatever
 * context they pass.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class SymbolConfigurationProvider_
    extends SymbolConfigurationProvider
{

    private Context context_;
    private Object rootFragment_;
    private static SymbolConfigurationProvider_ instance_;

    private SymbolConfigurationProvider_(Context context) {
        context_ = context;
    }

    private SymbolConfigurationProvider_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SymbolConfigurationProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is swapped out for the build and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SymbolConfigurationProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Every getter reads through settingsManager, so it is set here before setup().
        settingsManager = SettingsManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        setup();
    }

}
