/*
 * Provides one lazily created ToastUtils instance bound to the application context. Its
 * initialization must assign strings and context and then call setup(), in that order, because
 * setup builds the shared Toast from context.
 */
package pl.telraria.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ToastUtils_
    extends ToastUtils
{

    private Context context_;
    private Object rootFragment_;

    private ToastUtils_(Context context) {
        context_ = context;
    }

    private ToastUtils_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore the context they
     * pass.
     */
    public static ToastUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ToastUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // context must be assigned before setup(), because the Toast it creates needs a non-null
        // context.
        strings = Strings_.getInstance_(context_);
        context = context_;
        setup();
    }

    private static ToastUtils_ instance_;

}
