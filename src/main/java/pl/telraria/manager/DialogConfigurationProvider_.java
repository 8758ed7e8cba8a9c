/*
 * Singleton holder for DialogConfigurationProvider. getInstance_ builds it once from the
 * application context, injects SettingsManager and the event bus in init_, then calls setup so bus
 * registration happens only after the bus is set.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class DialogConfigurationProvider_
    extends DialogConfigurationProvider
{

    private Context context_;
    private Object rootFragment_;

    private DialogConfigurationProvider_(Context context) {
        context_ = context;
    }

    private DialogConfigurationProvider_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private static DialogConfigurationProvider_ instance_;

    public static DialogConfigurationProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set aside during construction and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DialogConfigurationProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        settingsManager = SettingsManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        // Must follow the bus assignment, since setup registers on it.
        setup();
    }

}
