package pl.telraria.manager;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.BuildConfig;
import pl.telraria.utils.EventBus;

import timber.log.Timber;

/**
 * Works out which screen the application is in from what the managers hold. The first condition
 * that holds, in the order of State, decides. Every Changed event of those managers re-works the
 * state and posts Changed on the bus.
 */
public class AppStateController {

    /**
     * Register: no device token. Licensing: the same, in a build with Play licensing. FirstSync:
     * the packets are not all downloaded. GetVoices: the speech engine is still loading its
     * voices. Sync: the current profile has no boards yet. ForcedSync: the monthly synchronization
     * deadline has passed (only when the build forces it). Expired: the subscription has ended.
     */
    public enum State {
        Register, Licensing, FirstSync, GetVoices, Sync, ForcedSync, Expired, Operational
    }

    protected EventBus bus;
    protected PreferencesManager_ preferencesManager;
    protected RegistrationManager registrationManager;
    protected PacketsManager packetsManager;
    protected VoicesManager voicesManager;
    protected SyncManager syncManager;
    protected MonthlySynchroManager monthlyManager;

    protected void setup() {
        bus.register(this);
    }

    /**
     * Read afresh on every call, as the sync deadline and the subscription end pass with time.
     */
    public State getState() {
        // A Play licensing build registers the device through the licence check instead of a PIN.
        if (!registrationManager.isRegistered()) {
            return BuildConfig.PLAY_LICENSING ? State.Licensing : State.Register;
        }
        if (!packetsManager.hasAllPackets()) {
            return State.FirstSync;
        }
        if (!voicesManager.hasAllVoices()) {
            return State.GetVoices;
        }
        if (!syncManager.hasBoards()) {
            return State.Sync;
        }
        if (BuildConfig.SYNCHRO_FORCED && monthlyManager.isSynchroLock()) {
            return State.ForcedSync;
        }
        if (monthlyManager.isApplicationExpired()) {
            return State.Expired;
        }
        return State.Operational;
    }

    public void notifyChanged() {
        log("state " + getState());
        bus.post(new Changed());
    }

    /**
     * Unregisters this device on the server. RegistrationManager posts its Changed when done, and
     * the state then goes back to Register.
     */
    public void unregister(boolean deleteFiles) {
        registrationManager.unregisterBkg(preferencesManager.token().get(), deleteFiles);
    }

    @Subscribe
    public void onEvent(RegistrationManager.Changed event) {
        notifyChanged();
    }

    @Subscribe
    public void onEvent(LicenseManager.Changed event) {
        notifyChanged();
    }

    @Subscribe
    public void onEvent(PacketsManager.Changed event) {
        notifyChanged();
    }

    @Subscribe
    public void onEvent(VoicesManager.Events.Changed event) {
        notifyChanged();
    }

    @Subscribe
    public void onEvent(SyncManager.Changed event) {
        notifyChanged();
    }

    @Subscribe
    public void onEvent(MonthlySynchroManager.Changed event) {
        notifyChanged();
    }

    private void log(String msg) {
        Timber.i("APPSTATE " + msg);
    }

    /**
     * Carries no data. Listeners read getState().
     */
    public class Changed {
    }
}
