/*
 * Singleton form of GMManager that wires its dependencies and moves processCzasownik and
 * testWhatCanBeDone onto the AndroidAnnotations BackgroundExecutor, so both return before their
 * work is done. getInstance_ creates the instance once, init_ fills the fields, and setup runs
 * last.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.grammar.GeneralGrammarManager_;
import pl.telraria.utils.EventBus_;

public final class GMManager_
    extends GMManager
{

    private Context context_;
    private Object rootFragment_;

    private static GMManager_ instance_;

    private GMManager_(Context context) {
        context_ = context;
    }

    private GMManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Lazily builds the single instance from the application context; the view-change notifier is
     * set to null during construction and restored afterwards.
     */
    public static GMManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GMManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        bus = EventBus_.getInstance_(context_);
        // rootFragment_ is always null here, because getInstance_ uses the one-argument
        // constructor.
        grammarManager = GrammarManager_.getInstance_(context_, rootFragment_);
        generalGrammarManager = GeneralGrammarManager_.getInstance_(context_);
        // Registration comes after bus is set; calling setup earlier would fail on a null bus.
        setup();
    }

    public void processCzasownik(final GrammarManager.GrammarResultResponse response) {
        // Runs the base logic as a background task with no delay; any throwable is passed to the
        // default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    GMManager_.super.processCzasownik(response);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public void testWhatCanBeDone(final java.lang.String word, final boolean isFull) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, ""){


            @Override
            public void execute() {
                try {
                    GMManager_.super.testWhatCanBeDone(word, isFull);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
