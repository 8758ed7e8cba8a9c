package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

/**
 * Binds AppStateController's managers and registers it on the bus once they are all set.
 */
public final class AppStateController_
    extends AppStateController
{
    private static AppStateController_ instance_;
    private Context context_;
    private Object rootFragment_;

    private AppStateController_(Context context_) {
        this.context_ = ((Context)(context_));
    }

    private AppStateController_(Context context_, Object rootFragment) {
        this.context_ = ((Context)(context_));
        rootFragment_ = rootFragment;
    }

    /**
     * Single lazily created instance on the application context. The instance is stored before
     * init_, so managers that hold this controller get it while it is still being bound.
     */
    public static AppStateController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppStateController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        bus = EventBus_.getInstance_(context_);
        registrationManager = RegistrationManager_.getInstance_(context_);
        packetsManager = PacketsManager_.getInstance_(context_);
        voicesManager = VoicesManager_.getInstance_(context_);
        syncManager = SyncManager_.getInstance_(context_);
        monthlyManager = MonthlySynchroManager_.getInstance_(context_);
        // Registered last, so no event arrives before every manager is set.
        setup();
    }

}
