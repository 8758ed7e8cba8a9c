/*
 * Supplies the app's IvSpeaker as a lazily created singleton holding the application context,
 * which init_ copies into the inherited context field that loadLib and getVoxdbForLibvoice read.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IvSpeaker_
    extends IvSpeaker
{

    private static IvSpeaker_ instance;
    private Context appContext;
    private Object rootFragment;

    private IvSpeaker_(Context context) {
        appContext = context;
    }

    private IvSpeaker_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
    }

    public static IvSpeaker_ getInstance_(Context context) {
        if (instance == null) {
            // The current view-change notifier is detached during construction and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new IvSpeaker_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        context = appContext;
    }

}
