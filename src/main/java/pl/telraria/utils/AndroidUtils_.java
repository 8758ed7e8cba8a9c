/*
 * Concrete AndroidUtils handed out by getInstance_, which builds a new instance on every call.
 * init_ fills the inherited injected fields from the given Context, and rebind repeats that with
 * another Context. The activity field is set only when the Context is an Activity.
 */
package pl.telraria.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

import pl.telraria.manager.PreferencesManager_;

public final class AndroidUtils_
    extends AndroidUtils
{

    private Context context_;
    private Object rootFragment_;

    private AndroidUtils_(Context context_) {
        this.context_ = context_;
        init_();
    }

    private AndroidUtils_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AndroidUtils_ getInstance_(Context context_) {
        return new AndroidUtils_(context_);
    }

    public static AndroidUtils_ getInstance_(Context context, Object rootFragment) {
        return new AndroidUtils_(context, rootFragment);
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        // The audio manager comes from the application context, while the window and power
        // managers come from the given context.
        audioManager = (AudioManager)context_.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        windowManager = (WindowManager)context_.getSystemService(Context.WINDOW_SERVICE);
        powerManager = (PowerManager)context_.getSystemService(Context.POWER_SERVICE);
        if (context_ instanceof Activity) {
            Activity activity;
            activity = ((Activity) context_);
            this.activity = ((Activity) activity);
        } else {
            Log.w("AndroidUtils_", (new StringBuilder()).append("Due to Context class ").append(context_.getClass().getSimpleName()).append(", the @RootContext Activity won't be populated").toString());
        }
        context = context_;
    }

    /**
     * Replaces the stored context and reruns init_, which recreates the preferences manager and
     * reads each system service again.
     */
    public void rebind(Context context_) {
        this.context_ = context_;
        init_();
    }
}
