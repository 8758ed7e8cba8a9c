/*
 * Concrete speech settings adapter that wires every collaborator of SpeechSettingsAdapter from a
 * Context and then builds the row list. Instances come from the getInstance_ factories, which
 * store the context and, optionally, a root fragment that is passed only to the Android utilities,
 * then call init_. The activity fields are filled only when the context is a MainActivity;
 * otherwise a warning is logged and they are not assigned. rebind swaps the context and repeats
 * the whole setup.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.util.Log;

import pl.telraria.activity.MainActivity;
import pl.telraria.manager.ClickSoundManager_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.SynthManager_;
import pl.telraria.manager.VoicesManager_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class SpeechSettingsAdapter_
    extends SpeechSettingsAdapter
{

    private Context context_;

    private Object rootFragment_;

    private SpeechSettingsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private SpeechSettingsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SpeechSettingsAdapter_ getInstance_(Context context) {
        return new SpeechSettingsAdapter_(context);
    }

    public static SpeechSettingsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SpeechSettingsAdapter_(context, rootFragment);
    }

    /**
     * Creates new manager and helper instances for the current context on each call, and runs
     * createItems last so the rows exist once construction returns.
     */
    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        strings4ListAdapter = Strings_.getInstance_(context_);
        toastUtils4ListAdapter = ToastUtils_.getInstance_(context_);
        intStrings = Strings_.getInstance_(context_);
        voicesManager = VoicesManager_.getInstance_(context_);
        clickSoundManager = ClickSoundManager_.getInstance_(context_);
        androidUtils = AndroidUtils_.getInstance_(context_, rootFragment_);
        synthManager = SynthManager_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        if (context_ instanceof MainActivity) {
            mainActivity4ListAdapter = ((MainActivity) context_);
        } else {
            Log.w("SpeechSettingsAdapter_", ("Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
        }
        if (context_ instanceof MainActivity) {
            activity = ((MainActivity) context_);
        } else {
            Log.w("SpeechSettingsAdapter_", ("Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
        }
        createItems();
    }

    /**
     * Re-runs init_, so collaborators are replaced and rows rebuilt, while rootFragment_ keeps its
     * earlier value.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
