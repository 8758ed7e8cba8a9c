/*
 * Subclass of NavigationAdapter that can only be built through the static getInstance_ methods,
 * which keep the given context and, optionally, a root fragment. init_ has no work here, so rebind
 * only swaps the stored context.
 */
package pl.telraria.adapter;

import android.content.Context;

public final class NavigationAdapter_
    extends NavigationAdapter
{

  private Context context_;
  private Object rootFragment_;

  private NavigationAdapter_(Context context) {
    super();
    context_ = context;
    init_();
  }

  private NavigationAdapter_(Context context, Object rootFragment) {
    super();
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static NavigationAdapter_ getInstance_(Context context) {
    return new NavigationAdapter_(context);
  }

  public static NavigationAdapter_ getInstance_(Context context, Object rootFragment) {
    return new NavigationAdapter_(context, rootFragment);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
  }

}
