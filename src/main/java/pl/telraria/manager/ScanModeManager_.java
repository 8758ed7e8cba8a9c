/*
 * Keeps one process-wide ScanModeManager: getInstance_ builds it on first call with the
 * application context, then init fills each inherited collaborator field from the matching
 * singleton's getInstance_ and calls setup last, so setup sees every dependency already assigned.
 * The view-change notifier is set to null during construction and restored afterwards.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class ScanModeManager_
    extends ScanModeManager
{

    private Context appContext_;

    /**
     * Stays null for the instance made by getInstance_, which uses the one-argument constructor,
     * so AndroidUtils_ receives a null root fragment.
     */
    private Object rootFragment_;

    private static ScanModeManager_ instance_;

    private ScanModeManager_(
        Context context, Object rootFragment) {
        appContext_ = context;
        rootFragment_ = rootFragment;
    }

    private ScanModeManager_(Context context) {
        appContext_ = context;
    }

    public static ScanModeManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's, so the shared instance
            // does not keep a caller-supplied context such as an activity.
            instance_ = new ScanModeManager_(context.getApplicationContext());
            instance_.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init() {
        toastUtils = ToastUtils_.getInstance_(appContext_);
        androidUtils = AndroidUtils_.getInstance_(appContext_, rootFragment_);
        dialogConfigurationProvider = DialogConfigurationProvider_.getInstance_(appContext_);
        settingsManager = SettingsManager_.getInstance_(appContext_);
        synthManager = SynthManager_.getInstance_(appContext_);
        fixedSymbolsManager = FixedSymbolsManager_.getInstance_(appContext_);
        bus = EventBus_.getInstance_(appContext_);
        dialogItemsManager = DialogItemsManager_.getInstance_(appContext_);
        context = appContext_;
        // Must stay after every assignment above, since setup may use any of these fields.
        setup();
    }

}
