/*
 * Supplies the single FixedSymbolsManager for the process and moves board saves off the calling
 * thread. getInstance_ builds the instance once with the application context, and init_ wires in
 * preferences, toasts, the event bus and the sync and profile managers before calling setup.
 * saveBkg queues the inherited save on the AndroidAnnotations BackgroundExecutor and returns at
 * once.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class FixedSymbolsManager_ extends FixedSymbolsManager {
  private static FixedSymbolsManager_ instance;

  private Context appContext;
  private Object rootFragment;

  private FixedSymbolsManager_(Context context) {
    appContext = context;
  }

  private FixedSymbolsManager_(Context context, Object rootFragment) {
    appContext = context;
    this.rootFragment = rootFragment;
  }

  public static FixedSymbolsManager_ getInstance_(Context context) {
    if (instance == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance = new FixedSymbolsManager_(context.getApplicationContext());
      instance.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void init_() {
    // Unlike the other collaborators, a new PreferencesManager_ is created here rather than
    // fetched through getInstance_.
    this.preferencesManager = new PreferencesManager_(appContext);
    this.toastUtils = ToastUtils_.getInstance_(appContext);
    this.bus = EventBus_.getInstance_(appContext);
    this.syncManager = SyncManager_.getInstance_(appContext);
    this.profileManager = ProfileManager_.getInstance_(appContext);
    setup();
  }

  @Override
  public void saveBkg(final String data) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          FixedSymbolsManager_.super.saveBkg(data);
        } catch (Throwable throwable) {
          // Errors from the background save go to the default uncaught-exception handler, because
          // the caller returned long before and is not waiting for them.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }

}
