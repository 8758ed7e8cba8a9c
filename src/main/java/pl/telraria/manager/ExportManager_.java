/*
 * Supplies the single ExportManager for the process, created on the first request with the
 * application context. init_ wires in the board manager, event bus, executor and context, then
 * calls setup so that results are posted to the main thread.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;
import pl.telraria.utils.GlobalExecutor_;

public final class ExportManager_ extends ExportManager {
  private static ExportManager_ instance;

  private Context appContext;
  private Object rootFragment;

  private ExportManager_(Context context) {
    appContext = context;
  }

  private ExportManager_(Context context, Object rootFragment) {
    appContext = context;
    this.rootFragment = rootFragment;
  }

  public static ExportManager_ getInstance_(Context context) {
    if (instance == null) {
      // The view-change notifier is detached during construction and restored afterwards.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance = new ExportManager_(context.getApplicationContext());
      instance.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void init_() {
    this.boardManager = BoardManager_.getInstance_(appContext);
    this.bus = EventBus_.getInstance_(appContext);
    this.executor = GlobalExecutor_.getInstance_(appContext);
    this.context = appContext;
    setup();
  }

}
