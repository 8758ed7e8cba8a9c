/*
 * Creates a new GrammarManager object for each request, with its collaborators filled in, and
 * moves three inherited operations onto other threads. Each getInstance_ call builds a new object
 * whose constructor runs init_ at once, and rebind swaps the context and fills the fields again.
 * findInt runs as a background task, and onResult and onDummyResult are queued to the main thread,
 * so callers of findInt get their results later, on the UI thread.
 */
package pl.telraria.manager;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import pl.telraria.grammar.GeneralGrammarManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class GrammarManager_
        extends GrammarManager {

    private Context context_;
    private Object rootFragment_;

    private GrammarManager_(Context context) {
        context_ = context;
        init_();
    }

    private GrammarManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    /**
     * Nothing is cached: every call yields a separate object, unlike GrammarManagerUA_.
     */
    public static GrammarManager_ getInstance_(Context context) {
        return new GrammarManager_(context);
    }

    public static GrammarManager_ getInstance_(Context context, Object rootFragment) {
        return new GrammarManager_(context, rootFragment);
    }

    /**
     * Each collaborator comes from its own getInstance_ call with the current context; this runs
     * in both constructors and in rebind.
     */
    private void init_() {
        voicesManager = VoicesManager_.getInstance_(context_);
        generalGrammarManager = GeneralGrammarManager_.getInstance_(context_);
        specialWordsManager = SpecialWordsManager_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        settingsManager = SettingsManager_.getInstance_(context_);
    }

    /**
     * Replaces the stored context and fetches every collaborator again through it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void onResult(final String requestTag, final String word, final int level, final long t, final Type type, final List<Word> words, final Word sourceWord, final Time time, final Tryb tryb, final Aspekt aspekt) {
        // Defers the parent's onResult to the main thread with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GrammarManager_.super.onResult(requestTag, word, level, t, type, words, sourceWord, time, tryb, aspekt);
            }
        }, 0L);
    }

    @Override
    protected void onDummyResult(final String requestTag, final String word, final int level, final long t, final Type type, final List<Word> words, final Word sourceWord, final Time time, final Tryb tryb, final Aspekt aspekt) {
        // Defers the parent's onDummyResult to the main thread in the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GrammarManager_.super.onDummyResult(requestTag, word, level, t, type, words, sourceWord, time, tryb, aspekt);
            }
        }, 0L);
    }

    @Override
    protected void findInt(final String requestTag, final String baseWord, final Integer level, final Word word, final long t, final Boolean textAsIs, final int grammar, final boolean female, final boolean engMode, final Type engType, final Integer engLevel, final Time engTime, final Kto engOsoba) {
        // Returns immediately; the parent's findInt runs in a background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GrammarManager_.super.findInt(requestTag, baseWord, level, word, t, textAsIs, grammar, female, engMode, engType, engLevel, engTime, engOsoba);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler so they are not lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
