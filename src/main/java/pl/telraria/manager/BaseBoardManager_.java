/*
 * Creates a new BaseBoardManager on each call, wiring in preferences, toasts, the event bus and
 * the sync manager, then running setup. rebind repeats this wiring for another context. saveBkg is
 * moved onto the BackgroundExecutor of AndroidAnnotations.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class BaseBoardManager_
    extends BaseBoardManager
{

    private Context context_;
    private Object rootFragment_;

    public static BaseBoardManager_ getInstance_(Context context) {
        return new BaseBoardManager_(context);
    }

    private BaseBoardManager_(Context context) {
        context_ = context;
        // init_ runs inside the constructor, so setup, with its createNew and bus registration,
        // has happened before getInstance_ returns.
        init_();
    }

    private BaseBoardManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BaseBoardManager_ getInstance_(Context context, Object rootFragment) {
        return new BaseBoardManager_(context, rootFragment);
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        syncManager = SyncManager_.getInstance_(context_);
        setup();
    }

    /**
     * Running init_ again also runs setup again, which replaces the board with an empty stub and
     * registers with the bus once more.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void saveBkg(final String current) {
        // Returns at once and the write happens later; any throwable goes to the default uncaught
        // exception handler, not to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BaseBoardManager_.super.saveBkg(current);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

}
