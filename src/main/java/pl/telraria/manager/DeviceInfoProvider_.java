/*
 * Singleton holder for DeviceInfoProvider. getInstance_ builds it once from the application
 * context, and init_ injects Strings and AndroidUtils. The App field is set only when that
 * application context is an App; otherwise a warning is logged and the field stays null, which is
 * what getUid and isProUser then pass on.
 */
package pl.telraria.manager;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.App;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.Strings_;

public final class DeviceInfoProvider_
    extends DeviceInfoProvider
{

    private Context context_;
    private Object rootFragment_;

    private DeviceInfoProvider_(Context context) {
        context_ = context;
    }

    private DeviceInfoProvider_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private static DeviceInfoProvider_ instance_;

    public static DeviceInfoProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context means the App check in init_ sees the process-wide
            // application object, not an activity.
            instance_ = new DeviceInfoProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        strings = Strings_.getInstance_(context_);
        // rootFragment_ is null on this path, since only the one-argument constructor is used.
        androidUtils = AndroidUtils_.getInstance_(context_, rootFragment_);
        if (context_ instanceof App) {
            context = ((App) context_);
        } else {
            Log.w("DeviceInfoProvider_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext App won't be populated"));
        }
    }

}
