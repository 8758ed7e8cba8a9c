/*
 * Singleton holder for ClipboardManager. getInstance_ creates it once from the application
 * context, injects the event bus and SymbolUtils instances in init_, and returns that same object
 * on later calls.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;
import pl.telraria.utils.SymbolUtils_;

public final class ClipboardManager_
    extends ClipboardManager
{

    private Context context_;
    private Object rootFragment_;

    private ClipboardManager_(Context context) {
        context_ = context;
    }

    private ClipboardManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private static ClipboardManager_ instance_;

    public static ClipboardManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set aside while building and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context, so no activity is held by the singleton.
            instance_ = new ClipboardManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        bus = EventBus_.getInstance_(context_);
        symbolUtils = SymbolUtils_.getInstance_(context_);
    }

}
