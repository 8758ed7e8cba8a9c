/*
 * Connects a GrammarSettingsAdapter to a Context: each getInstance_ builds a new instance, and its
 * init_ fills the inherited fields from that context and then builds the rows. init_ reads the
 * normal font size in pixels and gets Strings_ and ToastUtils_ instances for the base
 * ListAdapter's fields as well as this adapter's own. It sets the activity references only when
 * the context is a MainActivity and logs a warning otherwise. rebind swaps in a new context and
 * reruns init_, which also rebuilds the item list.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class GrammarSettingsAdapter_
    extends GrammarSettingsAdapter
{

  private Context context_;
  private Object rootFragment_;

  private GrammarSettingsAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private GrammarSettingsAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static GrammarSettingsAdapter_ getInstance_(Context context) {
    return new GrammarSettingsAdapter_(context);
  }

  public static GrammarSettingsAdapter_ getInstance_(Context context, Object rootFragment) {
    return new GrammarSettingsAdapter_(context, rootFragment);
  }

  private void init_() {
    Resources resources_ = context_.getResources();
    normalFontSize = resources_.getDimensionPixelSize(R.dimen.font_normal);
    super.strings4ListAdapter = Strings_.getInstance_(context_);
    super.toastUtils4ListAdapter = ToastUtils_.getInstance_(context_);
    intStrings = Strings_.getInstance_(context_);
    toastUtils = ToastUtils_.getInstance_(context_);
    // For any other context the activity fields keep whatever they held before, which is null on
    // first construction.
    if (context_ instanceof MainActivity) {
      super.mainActivity4ListAdapter = ((MainActivity) context_);
    } else {
      Log.w("GrammarSettingsAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
    }
    if (context_ instanceof MainActivity) {
      activity = ((MainActivity) context_);
    } else {
      Log.w("GrammarSettingsAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
    }
    // Runs last so the rows exist once construction returns; createItems clears first, so repeated
    // rebinds do not duplicate rows.
    createItems();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
