/*
 * Keeps one SpeechConfigurationProvider_ for the whole process and builds it lazily on the first
 * getInstance_ call. That call wires settingsManager and bus from their own singletons on the
 * application context and then runs the parent's setup(). Later calls return the same instance
 * whatever context they pass.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class SpeechConfigurationProvider_
    extends SpeechConfigurationProvider
{

    private Context context_;
    private Object rootFragment_;
    private static SpeechConfigurationProvider_ instance_;

    private SpeechConfigurationProvider_(Context context) {
        context_ = context;
    }

    private SpeechConfigurationProvider_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SpeechConfigurationProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is detached while the instance is built and put back
            // afterwards, so the build runs with no notifier in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's context, so the long-lived
            // instance does not hold an activity.
            instance_ = new SpeechConfigurationProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both fields must be set before setup() runs, because setup() works with them.
        settingsManager = SettingsManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        setup();
    }

}
