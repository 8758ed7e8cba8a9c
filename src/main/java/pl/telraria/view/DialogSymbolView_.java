/*
 * Builds a DialogSymbolView with AndroidAnnotations wiring. The constructor fills inherited
 * fields: corner radius, image padding and helper objects from their getInstance_ methods. The
 * first onFinishInflate inflates dialog_symbol into this view and fires the notifier. The notifier
 * then calls onViewChanged, which binds the child views, attaches click and touch listeners to the
 * button and runs setup. Because of this order, setup sees both the injected fields and the bound
 * views.
 */
package pl.telraria.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import carbon.widget.FrameLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.utils.ImageLoaderBridge_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class DialogSymbolView_ extends DialogSymbolView implements HasViews, OnViewChangedListener {

  /**
   * Keeps layout inflation and the view-changed callback to a single run.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public DialogSymbolView_(Context context, AttributeSet attrs, SymbolView.SymbolListener symbolListener) {
    super(context, attrs, symbolListener);
    init_();
  }

  public static DialogSymbolView build(Context context, AttributeSet attrs, SymbolView.SymbolListener symbolListener) {
    DialogSymbolView_ instance = new DialogSymbolView_(context, attrs, symbolListener);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // Children are attached to this view before the notifier fires, so the lookups in
      // onViewChanged can find them.
      inflate(getContext(), R.layout.dialog_symbol, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The notifier swap scopes registration to this instance. Injection happens before the
    // callback, so setup finds these fields set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    Resources resources_ = getContext().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    cornerRadius = resources_.getDimensionPixelSize(R.dimen.button_corner_radius);
    notPackageImagePadding = resources_.getDimensionPixelSize(R.dimen.symbol_image_optional_padding);
    toastUtils = ToastUtils_.getInstance_(getContext());
    imageLoaderBridge = ImageLoaderBridge_.getInstance_(getContext());
    strings = Strings_.getInstance_(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup returns null when the layout has no view with that id; the casts pass null through.
    backgroundView = ((FrameLayout) hasViews.internalFindViewById(R.id.background_view));
    button = hasViews.internalFindViewById(carbon.R.id.button);
    topText = ((TextView) hasViews.internalFindViewById(R.id.top_text));
    bottomText = ((TextView) hasViews.internalFindViewById(R.id.bottom_text));
    image = ((ImageView) hasViews.internalFindViewById(carbon.R.id.image));
    recInd = ((ImageView) hasViews.internalFindViewById(R.id.rec_ind));
    checkbox = ((CheckBox) hasViews.internalFindViewById(carbon.R.id.checkbox));
    topFrame = hasViews.internalFindViewById(R.id.top_frame);
    bottomFrame = hasViews.internalFindViewById(R.id.bottom_frame);
    // Listeners are attached only when the layout contains the carbon button id.
    if (button != null) {
      button.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          DialogSymbolView_.this.button();
        }
      });
    }
    if (button != null) {
      button.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          // On Android, returning true here consumes the touch, and the click listener then does
          // not fire for that gesture.
          return DialogSymbolView_.this.buttonTouch(view, motionEvent);
        }
      });
    }
    // Runs last, after every child field is bound.
    setup();
  }

}
