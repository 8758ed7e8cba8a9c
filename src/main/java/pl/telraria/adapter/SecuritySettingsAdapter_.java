/*
 * Subclass of SecuritySettingsAdapter that fills its injected fields by hand. Each constructor
 * stores the Context, and optionally a root fragment, then runs init_, which builds the
 * preferences accessor and fetches each bean instance for that context. The MainActivity root
 * context is assigned only when the Context is a MainActivity; otherwise a warning is logged and
 * the field is left as it was. init_ ends with setup and then createItems, so bus registration and
 * the row list come after every field is set.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.util.Log;

import pl.telraria.activity.MainActivity;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.HomeScreenHelper_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class SecuritySettingsAdapter_
    extends SecuritySettingsAdapter
{

    private Context context_;
    private Object rootFragment_;

    private SecuritySettingsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private SecuritySettingsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SecuritySettingsAdapter_ getInstance_(Context context) {
        return new SecuritySettingsAdapter_(context);
    }

    public static SecuritySettingsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SecuritySettingsAdapter_(context, rootFragment);
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        strings4ListAdapter = Strings_.getInstance_(context_);
        toastUtils4ListAdapter = ToastUtils_.getInstance_(context_);
        intStrings = Strings_.getInstance_(context_);
        profileManager = ProfileManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        appStateController = AppStateController_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        // Only androidUtils receives the root fragment; the other beans are obtained from the
        // context alone.
        androidUtils = AndroidUtils_.getInstance_(context_, rootFragment_);
        homeScreenHelper = HomeScreenHelper_.getInstance_(context_);
        if (context_ instanceof MainActivity) {
            mainActivity4ListAdapter = ((MainActivity) context_);
        } else {
            Log.w("SecuritySettingsAdapter", (("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext MainActivity won't be populated"));
        }
        if (context_ instanceof MainActivity) {
            activity = ((MainActivity) context_);
        } else {
            Log.w("SecuritySettingsAdapter", (("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext MainActivity won't be populated"));
        }
        setup();
        createItems();
    }

    /**
     * Points the instance at a new Context and reruns all of init_, so every bean is fetched again
     * and setup and createItems run again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
