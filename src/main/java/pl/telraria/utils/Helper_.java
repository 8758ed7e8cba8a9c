/*
 * One shared Helper, built on the first getInstance_ call from the application context. init_
 * stores that context as the root context and uses it to get a ToastUtils, and later calls ignore
 * their Context argument. The view-change notifier is set to null while the instance is built and
 * restored afterwards.
 */
package pl.telraria.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Helper_
    extends Helper
{

    private Context context_;
    private Object rootFragment_;
    private static Helper_ instance_;

    private Helper_(Context context_) {
        this.context_ = context_;
    }

    private Helper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static Helper_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Helper_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        toastUtils = ToastUtils_.getInstance_(context_);
        context = context_;
    }
}
