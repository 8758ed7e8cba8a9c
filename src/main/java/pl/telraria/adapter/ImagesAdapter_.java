/*
 * Creates an ImagesAdapter bound to a Context: init_ fetches the ImageLoaderBridge_ instance for
 * that context and then calls setup to enable stable ids. rebind swaps in a new context and
 * repeats both steps.
 */
package pl.telraria.adapter;

import android.content.Context;

import pl.telraria.utils.ImageLoaderBridge_;

public final class ImagesAdapter_
    extends ImagesAdapter
{

  private Context context_;
  private Object rootFragment_;

  private ImagesAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private ImagesAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static ImagesAdapter_ getInstance_(Context context) {
    return new ImagesAdapter_(context);
  }

  public static ImagesAdapter_ getInstance_(Context context, Object rootFragment) {
    return new ImagesAdapter_(context, rootFragment);
  }

  private void init_() {
    imageLoaderBridge = ImageLoaderBridge_.getInstance_(context_);
    // Runs after the loader is in place and before the caller can attach the adapter to a
    // RecyclerView.
    setup();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
