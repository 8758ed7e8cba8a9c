/*
 * Singleton form of GrammarManagerProvider that, on the first getInstance_ call, builds itself
 * from the application context and fills its three manager fields from the UA, PL and RU
 * singletons.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GrammarManagerProvider_
    extends GrammarManagerProvider
{

    private Context context_;
    private Object rootFragment_;

    private static GrammarManagerProvider_ instance_;

    private GrammarManagerProvider_(Context context) {
        context_ = context;
    }

    private GrammarManagerProvider_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static GrammarManagerProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GrammarManagerProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * All three fields are set, though only grammarManagerPL is handed out; calling
     * GrammarManagerRU_.getInstance_ creates that singleton here if nothing created it before.
     */
    private void init_() {
        grammarManagerUA = GrammarManagerUA_.getInstance_(context_);
        grammarManagerPL = GrammarManagerPL_.getInstance_(context_);
        grammarManagerRU = GrammarManagerRU_.getInstance_(context_);
    }

}
