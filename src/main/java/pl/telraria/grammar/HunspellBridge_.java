/*
 * Provides one HunspellBridge per process, bound to the application context. The first
 * getInstance_ call sets context and runs setup, which copies the dictionary files and creates the
 * native checker on that caller's thread. spell and suggest with a limit check that they run off
 * the main thread. suggest without a limit reaches the checked override through the parent.
 */
package pl.telraria.grammar;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HunspellBridge_
  extends HunspellBridge
{
  private static HunspellBridge_ instance_;
  private Context context_;
  private Object rootFragment_;
  
  private HunspellBridge_(Context context) {
    context_ = context;
  }
  
  private HunspellBridge_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }
  
  public static HunspellBridge_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new HunspellBridge_(context.getApplicationContext());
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
  public int spell(String word) {
    BackgroundExecutor.checkBgThread();
    return super.spell(word);
  }
  
  @Override
  public List<String> suggest(String searchQuery, int maxResult) {
    BackgroundExecutor.checkBgThread();
    return super.suggest(searchQuery, maxResult);
  }
  
}
