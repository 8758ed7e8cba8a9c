/*
 * One shared instance, created on the first getInstance_ call with the application context and
 * returned on later calls whatever Context is passed. Its executor already exists at that point,
 * because the superclass constructor calls refresh.
 */
package pl.telraria.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GlobalExecutor_
    extends GlobalExecutor
{

    private Context context_;
    private Object rootFragment_;
    private static GlobalExecutor_ instance_;

    private GlobalExecutor_(Context context_) {
        this.context_ = context_;
    }

    private GlobalExecutor_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static GlobalExecutor_ getInstance_(Context context_) {
        if (instance_ == null) {
            // The view-change notifier is set to null while the instance is built and restored
            // afterwards, so that shared notifier is left unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GlobalExecutor_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
