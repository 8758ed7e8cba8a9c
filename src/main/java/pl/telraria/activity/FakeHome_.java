/*
 * Generated AndroidAnnotations subclass of FakeHome that sets the window manager before onCreate,
 * reports content-view changes to listeners, keeps a per-activity bean map and offers intent
 * builders for launching this class. Launching FakeHome itself would leave
 * windowManager4BaseActivity null, so isLandscape and getScreenWidth would throw
 * NullPointerException.
 */
package pl.telraria.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FakeHome_ extends FakeHome
      implements HasViews, BeanHolder {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The activity's own notifier is made current while init_ and the base onCreate run, so
    // listeners registered then attach to it; the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the BaseActivity screen helpers work from the first
    // lifecycle call.
    windowManager4BaseActivity = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifies only after the view is set, so listeners can look views up; this class registers no
    // listener itself.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FakeHome_.IntentBuilder_ intent(Context context) {
    return new FakeHome_.IntentBuilder_(context);
  }

  public static FakeHome_.IntentBuilder_ intent(Fragment supportFragment) {
    return new FakeHome_.IntentBuilder_(supportFragment);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getBean(Class<T> type) {
    // Returns null for a type that was never put.
    return ((T) beans_.get(type));
  }

  @Override
  public <T> void putBean(Class<T> type, T bean) {
    beans_.put(type, bean);
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<FakeHome_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, FakeHome_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // Uses the fragment's host activity as the context, so the fragment must be attached or
      // getActivity() returns null.
      super(fragment.getActivity(), FakeHome_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment start delivers the result to the fragment. A non-activity context cannot
      // receive a result, so it falls back to a plain start and requestCode is dropped.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
