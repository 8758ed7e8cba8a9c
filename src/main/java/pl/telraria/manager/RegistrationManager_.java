/*
 * Supplies the single RegistrationManager instance and decides which thread each step runs on.
 * register must be called on the UI thread. registerBkg and unregisterBkg run the parent's network
 * calls on a background executor, and the onSuccess and onError overloads are posted back to the
 * UI thread. As a result, working, errorText and every Changed post are handled on the UI thread,
 * while only the network round trip happens off it.
 */
package pl.telraria.manager;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.model.ProfileDTO;
import pl.telraria.model.RegisterRequest;
import pl.telraria.model.RegisterResponse;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class RegistrationManager_
    extends RegistrationManager
{
    private static RegistrationManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private RegistrationManager_(Context context_) {
        this.context_ = ((Context)(context_));
    }

    private RegistrationManager_(Context context_, Object rootFragment) {
        this.context_ = ((Context)(context_));
        rootFragment_ = rootFragment;
    }

    /**
     * Same lazy singleton pattern as the other managers, holding the application context.
     */
    public static RegistrationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RegistrationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Building this manager also creates the ProfileManager_ singleton, and runs its setup, if it
     * does not exist yet. The context field is filled here because the parent's onSuccess(boolean)
     * reads strings through it.
     */
    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        deviceInfoProvider = DeviceInfoProvider_.getInstance_(context_);
        restClient = RestClient_.getInstance_(context_);
        strings = Strings_.getInstance_(context_);
        errorManager = ErrorManager_.getInstance_(context_);
        storageManager = StorageManager_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        profileManager = ProfileManager_.getInstance_(context_);
        monthlyManager = MonthlySynchroManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        context = context_;
    }

    /**
     * deleteFiles is captured for the posted task, so the preference removal and directory
     * deletion in the parent run on the UI thread.
     */
    protected void onSuccess(final boolean deleteFiles) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
    RegistrationManager_.super.onSuccess(deleteFiles);
}

        }
        , 0);
    }

    protected void onError(final ApiException e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
    RegistrationManager_.super.onError(e);
}

        }
        , 0);
    }

    protected void onSuccess(final RegisterResponse rsp, final List<ProfileDTO> profiles, final List<ProfileDTO> connectedProfiles, final String date) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
    RegistrationManager_.super.onSuccess(rsp, profiles, connectedProfiles, date);
}

        }
        , 0);
    }

    /**
     * Any Throwable other than the ApiException the parent catches goes to the default uncaught
     * exception handler. In that case neither onSuccess nor onError is reached.
     */
    protected void registerBkg(final RegisterRequest req) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
    RegistrationManager_.super.registerBkg(req);
} catch (Throwable e) {
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
            }

        });
    }

    /**
     * The token and flag are captured. The network call runs off the UI thread, and its result
     * returns through the UI-thread onSuccess(boolean) or onError.
     */
    protected void unregisterBkg(final String token, final boolean deleteFiles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
    RegistrationManager_.super.unregisterBkg(token, deleteFiles);
} catch (Throwable e) {
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
            }

        });
    }

    /**
     * checkUiThread fails when called off the main thread. The validation and working flag change
     * in the parent therefore happen on the UI thread, and this call returns as soon as
     * registerBkg has queued its task.
     */
    public void register(final String pin) {
        BackgroundExecutor.checkUiThread();
        super.register(pin);
    }

}
