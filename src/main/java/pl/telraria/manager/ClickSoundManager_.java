/*
 * Singleton subclass of ClickSoundManager that wires its dependencies from the application
 * context. getInstance_ builds the object once, fills the vibrator, configuration provider, synth
 * manager and context in init_, and returns that same object on every later call.
 */
package pl.telraria.manager;

import android.content.Context;
import android.os.Vibrator;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClickSoundManager_
    extends ClickSoundManager
{

    private Context context_;
    private Object rootFragment_;

    private ClickSoundManager_(Context context) {
        context_ = context;
    }

    private ClickSoundManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private static ClickSoundManager_ instance_;

    public static ClickSoundManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is detached while the instance is built and put
            // back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's, so the singleton does
            // not keep an activity alive.
            instance_ = new ClickSoundManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Vibrator may be null here, and hasVibrator checks for that before vibrating.
        vibrator = ((Vibrator) context_.getSystemService(Context.VIBRATOR_SERVICE));
        speechConfigurationProvider = SpeechConfigurationProvider_.getInstance_(context_);
        synthManager = SynthManager_.getInstance_(context_);
        context = context_;
    }

}
