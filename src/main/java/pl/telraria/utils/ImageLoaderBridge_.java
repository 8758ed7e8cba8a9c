/*
 * Builds one shared ImageLoaderBridge per process on the first getInstance_ call. init_ gets the
 * ActivityManager, takes RestClient, ProfileManager and StorageManager from their own singletons,
 * and sets context when the application context is App. It then runs setup.
 */
package pl.telraria.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.App;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.manager.StorageManager_;
import pl.telraria.network.RestClient_;

public final class ImageLoaderBridge_
    extends ImageLoaderBridge
{

    private Context context_;
    private Object rootFragment_;

    private ImageLoaderBridge_(Context context) {
        context_ = context;
    }

    private ImageLoaderBridge_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ImageLoaderBridge_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ImageLoaderBridge_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        am = ((ActivityManager) context_.getSystemService("activity"));
        restClient = RestClient_.getInstance_(context_);
        profileManager = ProfileManager_.getInstance_(context_);
        storageManager = StorageManager_.getInstance_(context_);
        // With an application context that is not App, the inherited context field stays null and
        // only a warning is logged.
        if (context_ instanceof App) {
            context = ((App) context_);
        } else {
            Log.w("ImageLoaderBridge_", (("Due to Context class " + context_
                    .getClass()
                    .getSimpleName()) + ", the @RootContext App won't be populated"));
        }
        // setup runs last because the Picasso builder reads context, am and restClient, which must
        // already be set.
        setup();
    }

    private static ImageLoaderBridge_ instance_;

}
