/*
 * Builds one shared HomeScreenHelper per process. getInstance_ creates it on the first call from
 * the application context, and init_ fills the inherited fields from their own singletons. Later
 * calls return the same object. The OnViewChangedNotifier is set to null during construction and
 * restored afterwards.
 */
package pl.telraria.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.manager.PreferencesManager_;

public final class HomeScreenHelper_
    extends HomeScreenHelper
{

    private Context context_;
    private Object rootFragment_;

    private HomeScreenHelper_(Context context) {
        context_ = context;
    }

    private HomeScreenHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The null check is not synchronized, and after the first call the context argument is
     * ignored.
     */
    public static HomeScreenHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HomeScreenHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // A new PreferencesManager_ is made here, while Strings_ and EventBus_ come from their
        // shared instances.
        preferencesManager = new PreferencesManager_(context_);
        strings = Strings_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        context = context_;
    }

    private static HomeScreenHelper_ instance_;

}
