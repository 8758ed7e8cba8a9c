/*
 * A single shared RestClient that wires its dependencies by hand and then runs setup once.
 * getInstance_ builds it from the application context and fills the preference, string,
 * device-info and toast helpers in init_. It calls setup last, once those are in place. getApi
 * adds a check that rejects calls from the main thread.
 */
package pl.telraria.network;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.App;
import pl.telraria.manager.DeviceInfoProvider_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class RestClient_
        extends RestClient {

    private Context context_;

    private Object rootFragment_;

    /**
     * Created on the first getInstance_ call and returned by every later call.
     */
    private static RestClient_ instance_;

    private RestClient_(Context context) {
        context_ = context;
    }

    private RestClient_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static RestClient_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is suspended while the instance is built and restored right
            // after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context lets the shared instance outlive any activity, and lets the
            // App check in init_ succeed.
            instance_ = new RestClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        strings = Strings_.getInstance_(context_);
        deviceInfoProvider = DeviceInfoProvider_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        // setup and the error handler use this field, so it must be set before setup runs.
        if (context_ instanceof App) {
            this.context = ((App) context_);
        } else {
            Log.w("RestClient_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext App won't be populated");
        }
        // Runs last because it reads preferences, strings and device info, all assigned above.
        setup();
    }

    @Override
    public ApiConnector getApi() {
        // Rejects main-thread callers, since every ApiConnector call blocks on the network.
        BackgroundExecutor.checkBgThread();
        return super.getApi();
    }

}
