/*
 * Subclass of ProfilesAdapter that can only be built through the static getInstance_ methods,
 * which keep the context and an optional root fragment. init_ is empty, so rebind only replaces
 * the stored context.
 */
package pl.telraria.adapter;

import android.content.Context;

public final class ProfilesAdapter_
    extends ProfilesAdapter
{

  private Context context_;
  private Object rootFragment_;

  private ProfilesAdapter_(Context context) {
    super();
    context_ = context;
    init_();
  }

  private ProfilesAdapter_(Context context, Object rootFragment) {
    super();
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static ProfilesAdapter_ getInstance_(Context context) {
    return new ProfilesAdapter_(context);
  }

  public static ProfilesAdapter_ getInstance_(Context context, Object rootFragment) {
    return new ProfilesAdapter_(context, rootFragment);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
  }

}
