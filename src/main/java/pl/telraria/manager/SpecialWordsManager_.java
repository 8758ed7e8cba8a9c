/*
 * Hands out one shared SpecialWordsManager, built from the application context, and fills its
 * grammar manager with the shared GeneralGrammarManager_ instance.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.grammar.GeneralGrammarManager_;

public final class SpecialWordsManager_
    extends SpecialWordsManager
{

    private Context context_;
    private Object rootFragment_;

    /**
     * Created on the first getInstance_ call and returned by every later call, whatever context
     * that call passes.
     */
    private static SpecialWordsManager_ instance_;

    private SpecialWordsManager_(Context context) {
        context_ = context;
    }

    private SpecialWordsManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SpecialWordsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Detaches the active view-change notifier while the bean is built, then restores it
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SpecialWordsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        generalGrammarManager = GeneralGrammarManager_.getInstance_(context_);
    }

}
