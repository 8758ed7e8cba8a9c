/*
 * Holds the single shared SynthManager, built on first request from the application context.
 * Initialization puts preference, voice, dialog configuration, toast, settings, history,
 * autocomplete and event-bus dependencies into inherited fields, then calls setup once all of them
 * are set.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class SynthManager_
    extends SynthManager
{

    private Context context_;
    private Object rootFragment_;
    private static SynthManager_ instance_;

    private SynthManager_(Context context) {
        context_ = context;
    }

    private SynthManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call builds the instance, and later context arguments are ignored. The
     * current view-change notifier is cleared while building and restored afterwards.
     */
    public static SynthManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SynthManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        voicesManager = VoicesManager_.getInstance_(context_);
        dialogConfigurationProvider = DialogConfigurationProvider_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        settingsManager = SettingsManager_.getInstance_(context_);
        historyManager = HistoryManager_.getInstance_(context_);
        keyboardAutoCompleteManager = KeyboardAutoCompleteManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        context = context_;
        // Runs last so that setup sees every dependency assigned above.
        setup();
    }

}
