/*
 * Supplies one shared AudioRecorder: getInstance_ builds it on the application context the first
 * time it is asked for, and fills its bus and context before handing it out.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class AudioRecorder_
    extends AudioRecorder
{

    private Context context_;
    private Object rootFragment_;
    private static AudioRecorder_ instance_;

    private AudioRecorder_(Context context) {
        context_ = context;
    }

    private AudioRecorder_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static AudioRecorder_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is set aside while the instance is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AudioRecorder_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * The bus must be set here, before the instance is returned.
     */
    private void init_() {
        bus = EventBus_.getInstance_(context_);
        context = context_;
    }

}
