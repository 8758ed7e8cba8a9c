/*
 * Creates a KeyboardAdapter bound to a Context: init_ fetches the EventBus_, AndroidUtils_ and
 * ToastUtils_ instances for that context. It sets activity when the context is an Activity and
 * otherwise clears it and logs a warning, then calls setup to enable stable ids. rebind swaps in a
 * new context and reruns init_, replacing every field it sets.
 */
package pl.telraria.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class KeyboardAdapter_
    extends KeyboardAdapter
{

  private Context context_;
  private Object rootFragment_;

  private KeyboardAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private KeyboardAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static KeyboardAdapter_ getInstance_(Context context) {
    return new KeyboardAdapter_(context);
  }

  public static KeyboardAdapter_ getInstance_(Context context, Object rootFragment) {
    return new KeyboardAdapter_(context, rootFragment);
  }

  private void init_() {
    bus = EventBus_.getInstance_(context_);
    // Only this helper receives the root fragment, which is null when the one-argument factory was
    // used.
    androidUtils = AndroidUtils_.getInstance_(context_, rootFragment_);
    toastUtils = ToastUtils_.getInstance_(context_);
    if (context_ instanceof Activity) {
      activity = ((Activity) context_);
    } else {
      activity = null;
      Log.w("KeyboardAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext Activity won't be populated"));
    }
    setup();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
