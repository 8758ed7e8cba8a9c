/*
 * Lazily builds one process-wide ProfileManager bound to the application context, wires its
 * collaborators and then runs setup(). It reroutes the parent's work by thread. Profile loading
 * and board restoring run on a background executor. The success and error callbacks are posted to
 * the UI thread. A Throwable raised in background work is handed to the thread's default uncaught
 * exception handler instead of vanishing inside the executor.
 */
package pl.telraria.manager;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.App;
import pl.telraria.model.ProfileDTO;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.EventBus_;

public final class ProfileManager_
    extends ProfileManager
{
    /**
     * Null until the first getInstance_ call, after which the same instance is returned for the
     * rest of the process.
     */
    private static ProfileManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private ProfileManager_(Context context_) {
        this.context_ = ((Context)(context_));
    }

    private ProfileManager_(Context context_, Object rootFragment) {
        this.context_ = ((Context)(context_));
        rootFragment_ = rootFragment;
    }

    /**
     * Stores the application context rather than the caller's context, so the singleton does not
     * keep an Activity alive. The current OnViewChangedNotifier is cleared while the instance is
     * built and then put back, so the caller's notifier is left as it was.
     */
    public static ProfileManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ProfileManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every collaborator is assigned before setup() runs, so setup can use them. The app field is
     * filled only when the context is an App; otherwise a warning is logged and app stays null.
     */
    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        restClient = RestClient_.getInstance_(context_);
        appStateController = AppStateController_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        if (context_ instanceof App) {
            app = ((App) context_);
        } else {
            Log.w("ProfileManager_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext App won't be populated");
        }
        setup();
    }

    /**
     * Posted with a zero delay, so the parent's handler runs later on the UI thread, after this
     * method has returned.
     */
    protected void onError(final ApiException e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
    ProfileManager_.super.onError(e);
}

        }
        , 0);
    }

    protected void onSuccess(final List<ProfileDTO> profiles, final List<ProfileDTO> connectedProfiles) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
    ProfileManager_.super.onSuccess(profiles, connectedProfiles);
}

        }
        , 0);
    }

    protected void onRestoreError(final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
    ProfileManager_.super.onRestoreError(e);
}

        }
        , 0);
    }

    protected void onRestoreSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
    ProfileManager_.super.onRestoreSuccess();
}

        }
        , 0);
    }

    /**
     * The parent's loading runs off the UI thread, and its results reach the UI thread through the
     * overridden onSuccess and onError.
     */
    protected void loadProfilesBkg() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
    ProfileManager_.super.loadProfilesBkg();
} catch (Throwable e) {
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
            }

        });
    }

    /**
     * Captures profileName for the background run; restore results come back through
     * onRestoreSuccess or onRestoreError on the UI thread.
     */
    protected void restoreBoardsBkg(final String profileName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
    ProfileManager_.super.restoreBoardsBkg(profileName);
} catch (Throwable e) {
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
            }

        });
    }

}
