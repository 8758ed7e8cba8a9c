/*
 * Gives ErrorView AndroidAnnotations wiring: the constructor registers for a view-changed
 * callback, and the first onFinishInflate inflates error_view into this frame and fires it,
 * binding errorText.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;

public final class ErrorView_ extends ErrorView implements HasViews, OnViewChangedListener {

  /**
   * Stops the layout from being inflated twice if onFinishInflate runs again.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public ErrorView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public static ErrorView build(Context context, AttributeSet attrs) {
    // Created in code, the view gets no inflater callback, so build triggers inflation itself.
    ErrorView_ instance = new ErrorView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // Attaching the layout before notifying lets onViewChanged find error_text.
      inflate(getContext(), R.layout.error_view, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // With nothing to inject, init_ only registers this view on its own notifier and then restores
    // the previous one.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Stays null if the layout lacks error_text, and setText then throws.
    errorText = ((TextView) hasViews.internalFindViewById(R.id.error_text));
  }

}
