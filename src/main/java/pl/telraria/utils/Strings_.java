/*
 * Builds one shared Strings per process on the first getInstance_ call, from the application
 * context. init_ sets settingsManager and context before running setup.
 */
package pl.telraria.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.manager.SettingsManager_;

public final class Strings_
    extends Strings
{

    private Context context_;
    private Object rootFragment_;

    private Strings_(Context context) {
        context_ = context;
    }

    private Strings_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static Strings_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Strings_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * setup runs last, after the fields it serves are set, and creates the date formats.
     */
    private void init_() {
        settingsManager = SettingsManager_.getInstance_(context_);
        context = context_;
        setup();
    }

    private static Strings_ instance_;

}
