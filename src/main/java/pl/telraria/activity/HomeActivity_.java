/*
 * Generated AndroidAnnotations subclass of HomeActivity that injects every manager and helper
 * field, then inflates the main layout and binds its views. In onCreate it makes its own notifier
 * current and registers itself as a view-change listener. It then fills the fields in init_, runs
 * the parent onCreate, restores the previous notifier and finally sets the content view. That last
 * call triggers onViewChanged, which binds four views and calls setup(). It also keeps a
 * per-activity bean map and provides intent builders for launching this class.
 */
package pl.telraria.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.grammar.GeneralGrammarManager_;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.AppUpdateManager_;
import pl.telraria.manager.BoardManager_;
import pl.telraria.manager.ExportManager_;
import pl.telraria.manager.FixedSymbolsManager_;
import pl.telraria.manager.HistoryManager_;
import pl.telraria.manager.LicenseManager_;
import pl.telraria.manager.MonthlySynchroManager_;
import pl.telraria.manager.PacketsManager_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.manager.RegistrationManager_;
import pl.telraria.manager.ScanModeManager_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SyncManager_;
import pl.telraria.manager.VoicesManager_;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.GlobalExecutor_;
import pl.telraria.utils.HomeScreenHelper_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.KeyboardSensitiveFrameLayout;
import pl.telraria.view.KeyboardWindow_;

public final class HomeActivity_ extends HomeActivity
      implements HasViews, BeanHolder, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration in init_ attaches to whichever notifier is current, so swapping in
    // onViewChangedNotifier_ first is what routes later notifications to this activity.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // Parent onCreate runs with all injected fields set; the view fields are bound only when a
    // setContentView call notifies, which at the latest happens two lines below.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Set after the notifier is restored, yet it still reaches onViewChanged, because this
    // activity is registered with its own notifier and setContentView notifies that one directly.
    setContentView(R.layout.main);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    // Unlike the other fields, built with new for each activity instance instead of fetched
    // through getInstance_.
    preferencesManager = new PreferencesManager_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    windowManager4BaseActivity = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
    // eventBus4DialogHandlingActivity and bus come from the same EventBus_.getInstance_ call, as
    // do the two ToastUtils fields.
    eventBus4DialogHandlingActivity = EventBus_.getInstance_(this);
    toastUtils4DialogHandlingActivity = ToastUtils_.getInstance_(this);
    appStateController = AppStateController_.getInstance_(this);
    bus = EventBus_.getInstance_(this);
    profileManager = ProfileManager_.getInstance_(this);
    syncManager = SyncManager_.getInstance_(this);
    licenseManager = LicenseManager_.getInstance_(this);
    registrationManager = RegistrationManager_.getInstance_(this);
    monthlyManager = MonthlySynchroManager_.getInstance_(this);
    androidUtils = AndroidUtils_.getInstance_(this, null);
    appUpdateManager = AppUpdateManager_.getInstance_(this);
    toastUtils = ToastUtils_.getInstance_(this);
    boardManager = BoardManager_.getInstance_(this);
    fixedSymbolsManager = FixedSymbolsManager_.getInstance_(this);
    generalGrammarManager = GeneralGrammarManager_.getInstance_(this);
    historyManager = HistoryManager_.getInstance_(this);
    voicesManager = VoicesManager_.getInstance_(this);
    globalExecutor = GlobalExecutor_.getInstance_(this);
    client = RestClient_.getInstance_(this);
    settingsManager = SettingsManager_.getInstance_(this);
    exportManager = ExportManager_.getInstance_(this);
    keyboardWindow = KeyboardWindow_.getInstance_(this, null);
    packetsManager = PacketsManager_.getInstance_(this);
    homeScreenHelper = HomeScreenHelper_.getInstance_(this);
    scanModeManager = ScanModeManager_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies after the view is in place, so every later setContentView call
    // rebinds the four views and runs setup() again.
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

  public static HomeActivity_.IntentBuilder_ intent(Context context) {
    return new HomeActivity_.IntentBuilder_(context);
  }

  public static HomeActivity_.IntentBuilder_ intent(Fragment supportFragment) {
    return new HomeActivity_.IntentBuilder_(supportFragment);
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

  @Override
  public void onViewChanged(HasViews hasViews) {
    // findViewById returns null for an id absent from the inflated layout, and each cast assumes
    // the layout's view type; a mismatch throws ClassCastException here.
    drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
    progress = ((View) hasViews.internalFindViewById(R.id.progressExportPDF));
    pdfCancel = ((View) hasViews.internalFindViewById(R.id.pdf_cancel));
    mainContainer = ((KeyboardSensitiveFrameLayout) hasViews.internalFindViewById(R.id.main_container));
    // Called only after all four views are looked up, so setup() can use them.
    setup();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<HomeActivity_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, HomeActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment must be attached, since its host activity becomes the intent's context.
      super(fragment.getActivity(), HomeActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment start delivers the result to the fragment. A non-activity context cannot get a
      // result, so requestCode is dropped and a plain start is used.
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
