/*
 * Concrete NavigationDrawerAdapter created through getInstance_, which stores the context and runs
 * init_. init_ reads the two icon colours and gets every bean, including the fields ListAdapter
 * uses, from its getInstance_ factory. It then assigns the activity fields when the context
 * allows, and calls setup last, so the item list is built only after profileManager is set. rebind
 * repeats the whole sequence for a new context, which also rebuilds the items.
 */
package pl.telraria.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.manager.ScanModeManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class NavigationDrawerAdapter_
    extends NavigationDrawerAdapter
{

  private Context context_;
  private Object rootFragment_;

  private NavigationDrawerAdapter_(Context context) {
    super();
    context_ = context;
    init_();
  }

  private NavigationDrawerAdapter_(Context context, Object rootFragment) {
    super();
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static NavigationDrawerAdapter_ getInstance_(Context context) {
    return new NavigationDrawerAdapter_(context);
  }

  public static NavigationDrawerAdapter_ getInstance_(Context context, Object rootFragment) {
    return new NavigationDrawerAdapter_(context, rootFragment);
  }

  private void init_() {
    activeIconColor = ContextCompat.getColor(context_, R.color.white);
    inactiveIconColor = ContextCompat.getColor(context_, R.color.grey);
    strings4ListAdapter = Strings_.getInstance_(context_);
    toastUtils4ListAdapter = ToastUtils_.getInstance_(context_);
    intStrings = Strings_.getInstance_(context_);
    profileManager = ProfileManager_.getInstance_(context_);
    bus = EventBus_.getInstance_(context_);
    toastUtils = ToastUtils_.getInstance_(context_);
    appStateController = AppStateController_.getInstance_(context_);
    scanModeManager = ScanModeManager_.getInstance_(context_);
    strings = Strings_.getInstance_(context_);
    // Each activity field is filled only when the context is of that type. Otherwise a warning is
    // logged and the field keeps its previous value, which is null after the first init_.
    if (context_ instanceof MainActivity) {
      mainActivity4ListAdapter = ((MainActivity) context_);
    } else {
      Log.w("NavigationDrawerAdapter", "Due to Context class "+ context_.getClass().getSimpleName()+", the @RootContext MainActivity won't be populated");
    }
    if (context_ instanceof Activity) {
      activity = ((Activity) context_);
    } else {
      Log.w("NavigationDrawerAdapter", "Due to Context class "+ context_.getClass().getSimpleName()+", the @RootContext Activity won't be populated");
    }
    // Must stay last: setup runs update, which needs profileManager and notifies the RecyclerView
    // of the change.
    setup();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
