/*
 * Singleton subclass of SyncManager that wires its collaborators and moves its work onto threads.
 * syncInBkg runs on a background executor, while onProfilesLoaded, onSuccess and onFailure are
 * each posted to the UI thread. The first getInstance_ call builds the instance from the
 * application context and runs init_. init_ assigns the dependencies and then calls setup. Later
 * calls return the same instance.
 */
package pl.telraria.manager;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.model.ProfileDTO;
import pl.telraria.model.SyncDTO;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class SyncManager_
        extends SyncManager {
    private Context appContext;
    private static SyncManager_ instance_;
    private Object rootFragment_;

    private SyncManager_(Context context) {
        appContext = context;
    }

    private SyncManager_(Context context, Object rootFragment) {
        appContext = context;
        rootFragment_ = rootFragment;
    }

    public static SyncManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Any current view-change notifier is set aside while the instance is built and put
            // back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context keeps the long-lived singleton from holding a
            // shorter-lived context.
            instance_ = new SyncManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // PreferencesManager_ is created fresh, while the rest come from their own getInstance_
        // calls. setup comes last because it registers on bus.
        preferencesManager = new PreferencesManager_(appContext);
        profileManager = ProfileManager_.getInstance_(appContext);
        bus = EventBus_.getInstance_(appContext);
        restClient = RestClient_.getInstance_(appContext);
        storageManager = StorageManager_.getInstance_(appContext);
        toastUtils = ToastUtils_.getInstance_(appContext);
        monthlyManager = MonthlySynchroManager_.getInstance_(appContext);
        boardManager = BoardManager_.getInstance_(appContext);
        fixedSymbolsManager = FixedSymbolsManager_.getInstance_(appContext);
        errorManager = ErrorManager_.getInstance_(appContext);
        androidUtils = AndroidUtils_.getInstance_(appContext, rootFragment_);
        deviceInfoProvider = DeviceInfoProvider_.getInstance_(appContext);
        context = appContext;
        setup();
    }

    @Override
    protected void onProfilesLoaded(final List<ProfileDTO> profiles, final List<ProfileDTO> connectedProfiles) {
        // Posted with no delay to the UI thread, so the profile list is saved there rather than on
        // the sync worker.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SyncManager_.super.onProfilesLoaded(profiles, connectedProfiles);
            }
        }, 0L);
    }

    @Override
    protected void onSuccess(final boolean syncSuccess, final SyncDTO syncDTO, final String date) {
        // The state changes and the Changed event in the base onSuccess happen on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SyncManager_.super.onSuccess(syncSuccess, syncDTO, date);
            }
        }, 0L);
    }

    @Override
    protected void onFailure(final Exception ex) {
        // The error text, the conflict flag and the working reset in the base onFailure are
        // applied on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SyncManager_.super.onFailure(ex);
            }
        }, 0L);
    }

    @Override
    protected void syncInBkg(final String[] images, final String profileName, final SyncDTO currentSyncDto) {
        // The whole network and file sequence runs on a background worker, so maybeSynchronize
        // returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SyncManager_.super.syncInBkg(images, profileName, currentSyncDto);
                } catch (Throwable e) {
                    // The base method already catches Exception. Any other Throwable, such as an
                    // Error, goes to the default uncaught handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
