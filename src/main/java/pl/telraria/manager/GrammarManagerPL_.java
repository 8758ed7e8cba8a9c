/*
 * Singleton form of GrammarManagerPL: getInstance_ creates one instance from the application
 * context, and init_ fills its collaborator fields. onResult and onDummyResult are deferred to the
 * UI thread through UiThreadExecutor, while findInt runs as a BackgroundExecutor task, so lookups
 * run off the main thread and result callbacks run on it. Each wrapper returns at once, and the
 * base method runs later with the same arguments.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.grammar.GeneralGrammarManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class GrammarManagerPL_
    extends GrammarManagerPL
{

    private Context context_;
    private Object rootFragment_;

    private static GrammarManagerPL_ instance_;

    private GrammarManagerPL_(Context context) {
        context_ = context;
    }

    private GrammarManagerPL_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Created once and shared; the application context is stored instead of the caller's context,
     * so the singleton does not hold the caller's.
     */
    public static GrammarManagerPL_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GrammarManagerPL_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Runs once inside the first getInstance_ call, before the instance is returned, so callers
     * never see unset fields.
     */
    private void init_() {
        voicesManager = VoicesManager_.getInstance_(context_);
        generalGrammarManager = GeneralGrammarManager_.getInstance_(context_);
        specialWordsManager = SpecialWordsManager_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        settingsManager = SettingsManager_.getInstance_(context_);
    }

    protected void onResult(final java.lang.String requestTag, final java.lang.String word, final int level, final long t, final GrammarManager.Type type, final java.util.List<Word> words, final Word sourceWord, final Time time, final Tryb tryb, final Aspekt aspekt) {
        // Queued with zero delay on the UI thread, so the base onResult code runs there even when
        // called from a background task; the caller does not wait for it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GrammarManagerPL_ .super.onResult(requestTag, word, level, t, type, words, sourceWord, time, tryb, aspekt);
            }

        }, 0L);
    }

    protected void onDummyResult(final java.lang.String requestTag, final java.lang.String word, final int level, final long t, final GrammarManager.Type type, final java.util.List<Word> words, final Word sourceWord, final Time time, final Tryb tryb, final Aspekt aspekt) {
        // Same hand-off as onResult: the base method runs later on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GrammarManagerPL_ .super.onDummyResult(requestTag, word, level, t, type, words, sourceWord, time, tryb, aspekt);
            }

        }, 0L);
    }

    protected void findInt(final java.lang.String requestTag, final java.lang.String baseWord, final java.lang.Integer level, final GrammarManager.Word word, final long t, final Boolean textAsIs, final int grammar, final boolean female, final boolean engMode, final GrammarManager.Type engType, final Integer engLevel, final Time engTime, final Kto engOsoba) {
        // Runs the base lookup as a background task; a throwable from it goes to the default
        // uncaught exception handler, not back to the caller, who has already returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, ""){


            @Override
            public void execute() {
                try {
                    GrammarManagerPL_ .super.findInt(requestTag, baseWord, level, word, t, textAsIs, grammar, female, engMode, engType, engLevel, engTime, engOsoba);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
