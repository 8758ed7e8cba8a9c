/*
 * Singleton form of GrammarManagerRU, built once from the application context, with init_ filling
 * its collaborator fields. onResult and onDummyResult hand the base methods to the UI thread
 * through UiThreadExecutor, and findInt hands the base lookup to BackgroundExecutor. onDummyResult
 * and findInt each queue a second task from inside the first, so the base call runs only after two
 * hand-offs. Every wrapper returns to its caller before the base method runs.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.grammar.GeneralGrammarManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class GrammarManagerRU_
    extends GrammarManagerRU
{

    private Context context_;
    private Object rootFragment_;

    private static GrammarManagerRU_ instance_;

    private GrammarManagerRU_(Context context) {
        context_ = context;
    }

    private GrammarManagerRU_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Lazy creation, with the view-change notifier cleared during construction and restored
     * afterwards; later calls return the same instance whatever context they pass.
     */
    public static GrammarManagerRU_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GrammarManagerRU_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Runs once inside getInstance_, before the instance is handed out, so callers never see unset
     * fields.
     */
    private void init_() {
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

    protected void onResult(final java.lang.String requestTag, final java.lang.String word, final int level, final long t, final GrammarManager.Type type, final java.util.List<Word> words, final Word sourceWord, final Time time, final Tryb tryb, final Aspekt aspekt) {
        // Queued on the UI thread with zero delay; the base onResult runs there later with the
        // captured arguments.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GrammarManagerRU_ .super.onResult(requestTag, word, level, t, type, words, sourceWord, time, tryb, aspekt);
            }

        }, 0L);
    }

    protected void onDummyResult(final java.lang.String requestTag, final java.lang.String word, final int level, final long t, final GrammarManager.Type type, final java.util.List<Word> words, final Word sourceWord, final Time time, final Tryb tryb, final Aspekt aspekt) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The inner task is queued from within the outer one, so the base onDummyResult
                // runs in a second UI-thread task that the first one queues.
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        GrammarManagerRU_ .super.onDummyResult(requestTag, word, level, t, type, words, sourceWord, time, tryb, aspekt);
                    }

                }, 0L);
            }

        }, 0L);
    }

    protected void findInt(final java.lang.String requestTag, final java.lang.String baseWord, final java.lang.Integer level, final GrammarManager.Word word, final long t, final Boolean textAsIs, final int grammar, final boolean female, final boolean engMode, final GrammarManager.Type engType, final Integer engLevel, final Time engTime, final Kto engOsoba) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, ""){


            @Override
            public void execute() {
                try {
                    // The outer background task only queues an inner one, which runs the base
                    // findInt. The inner catch sends a throwable from the lookup to the default
                    // uncaught exception handler, while the outer catch covers only the queuing
                    // step.
                    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, ""){


                        @Override
                        public void execute() {
                            try {
                                GrammarManagerRU_ .super.findInt(requestTag, baseWord, level, word, t, textAsIs, grammar, female, engMode, engType, engLevel, engTime, engOsoba);
                            } catch (Throwable e) {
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
