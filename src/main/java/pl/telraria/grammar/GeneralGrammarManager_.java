/*
 * Wraps GeneralGrammarManager as a lazily created, process-wide instance bound to the application
 * context. The first getInstance_ call sets the inherited context and runs setup on the caller's
 * thread. test and odmiana are queued on BackgroundExecutor and return at once. The analysis and
 * transform methods instead assert they already run on a background thread before delegating to
 * the parent.
 */
package pl.telraria.grammar;

import android.content.Context;
import android.util.Pair;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeneralGrammarManager_
  extends GeneralGrammarManager
{
  private static GeneralGrammarManager_ instance_;
  private Context context_;
  private Object rootFragment_;
  
  private GeneralGrammarManager_(Context context) {
    context_ = context;
  }
  
  private GeneralGrammarManager_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }
  
  public static GeneralGrammarManager_ getInstance_(Context context) {
    if (instance_ == null) {
      // No notifier is active while the instance initializes, so nothing it builds registers with
      // a fragment's view notifier.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is kept instead of the caller's, so the cached instance does not
      // hold on to an activity.
      instance_ = new GeneralGrammarManager_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }
  
  private void init_() {
    context = context_;
    setup();
  }
  
  @Override
  public void test() {
    // The task has zero delay, and the parent's body runs on an executor thread. Any failure is
    // passed to the default uncaught-exception handler rather than lost with the task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          GeneralGrammarManager_.super.test();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void odmiana() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          GeneralGrammarManager_.super.odmiana();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public String testWhatCanBeDone(String word, boolean fast) {
    // Callers must already be off the main thread; this method does not switch threads itself.
    BackgroundExecutor.checkBgThread();
    return super.testWhatCanBeDone(word, fast);
  }
  
  @Override
  public void whatCanBeDone(String word, boolean fast) {
    BackgroundExecutor.checkBgThread();
    super.whatCanBeDone(word, fast);
  }
  
  @Override
  protected void analyzeTest(String word) {
    BackgroundExecutor.checkBgThread();
    super.analyzeTest(word);
  }
  
  @Override
  public String analyze(String simpleWord) {
    BackgroundExecutor.checkBgThread();
    return super.analyze(simpleWord);
  }
  
  @Override
  public Pair<String, String> analyze2(String simpleWord) {
    BackgroundExecutor.checkBgThread();
    return super.analyze2(simpleWord);
  }
  
  @Override
  public List<String> transform(String word, String requestedForm) {
    BackgroundExecutor.checkBgThread();
    return super.transform(word, requestedForm);
  }
  
  @Override
  public String transformWord(String word, String requestedForm) {
    BackgroundExecutor.checkBgThread();
    return super.transformWord(word, requestedForm);
  }

}
