/*
 * Keeps one shared GrammarManagerUA object and moves three inherited operations onto other
 * threads. getInstance_ builds the object once from the application context and calls init_ to
 * fill the inherited collaborator fields from their own shared instances. Later calls return the
 * same object and ignore their argument. findInt is handed to a background executor, while
 * onResult and onDummyResult are queued onto the main thread, so search work stays off the UI
 * thread and the parent's result handlers run on it.
 */
package pl.telraria.manager;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.grammar.GeneralGrammarManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class GrammarManagerUA_
        extends GrammarManagerUA {

    /**
     * Null until the first getInstance_ call; after that every call returns this object.
     */
    private static GrammarManagerUA_ instance_;
    private Context context_;
    private Object rootFragment_;

    private GrammarManagerUA_(Context context) {
        context_ = context;
    }

    private GrammarManagerUA_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static GrammarManagerUA_ getInstance_(Context context_) {
        if (instance_ == null) {
            // Detaches the current view-change notifier while the object is built, so it is not
            // tied to whichever notifier is active; the previous one is restored once init_
            // returns.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Stores the application context rather than the caller's, so the long-lived object
            // does not keep an activity alive.
            instance_ = new GrammarManagerUA_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Fills the inherited collaborator fields with their shared instances; this has to finish
        // before any inherited method uses them.
        voicesManager = VoicesManager_.getInstance_(context_);
        generalGrammarManager = GeneralGrammarManager_.getInstance_(context_);
        specialWordsManager = SpecialWordsManager_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        settingsManager = SettingsManager_.getInstance_(context_);
        voicesManager = VoicesManager_.getInstance_(context_);
        generalGrammarManager = GeneralGrammarManager_.getInstance_(context_);
        specialWordsManager = SpecialWordsManager_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
    }

    @Override
    protected void onResult(final String requestTag, final String word, final int level, final long t, final Type type, final List<Word> words, final Word sourceWord, final Time time, final Tryb tryb, final Aspekt aspekt) {
        // The parent's onResult runs later on the main thread with zero delay, not on the calling
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GrammarManagerUA_.super.onResult(requestTag, word, level, t, type, words, sourceWord, time, tryb, aspekt);
            }
        }, 0L);
    }

    @Override
    protected void onDummyResult(final String requestTag, final String word, final int level, final long t, final Type type, final List<Word> words, final Word sourceWord, final Time time, final Tryb tryb, final Aspekt aspekt) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The call is posted to the main thread twice, so the parent's handler runs only
                // after a second pass through the main-thread queue.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        GrammarManagerUA_.super.onDummyResult(requestTag, word, level, t, type, words, sourceWord, time, tryb, aspekt);
                    }
                }, 0L);
            }
        }, 0L);
    }

    @Override
    protected void findInt(final String requestTag, final String baseWord, final Integer level, final Word word, final long t, final Boolean textAsIs, final int grammar, final boolean female, final boolean engMode, final Type engType, final Integer engLevel, final Time engTime, final Kto engOsoba) {
        // Returns at once; the parent's findInt runs later in a background task with zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // A second task is submitted from inside the first, so the actual work starts
                    // only when that inner task runs.
                    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                        @Override
                        public void execute() {
                            try {
                                GrammarManagerUA_.super.findInt(requestTag, baseWord, level, word, t, textAsIs, grammar, female, engMode, engType, engLevel, engTime, engOsoba);
                            } catch (Throwable e) {
                                // Hands any failure to the process-wide default handler instead of
                                // letting the executor drop it.
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                            }
                        }
                    });
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
