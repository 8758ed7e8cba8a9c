/*
 * Provides one process-wide ErrorManager whose message texts and helpers are filled in once.
 * getInstance_ creates the instance on its first call, bound to the application context, and runs
 * init_ to load the error strings from resources and look up the AndroidUtils_ and Strings_
 * instances. Every later call returns that same object.
 */
package pl.telraria.manager;

import android.content.Context;
import android.content.res.Resources;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.Strings_;

public final class ErrorManager_ extends ErrorManager {
  private static ErrorManager_ instance;

  private Context appContext;
  private Object rootFragment;

  private ErrorManager_(Context context) {
    appContext = context;
  }

  private ErrorManager_(Context context, Object rootFragment) {
    appContext = context;
    this.rootFragment = rootFragment;
  }

  public static ErrorManager_ getInstance_(Context context) {
    if (instance == null) {
      // The current view-change notifier is detached while the instance is built and put back
      // afterwards, so construction and init_ run with no notifier set.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance = new ErrorManager_(context.getApplicationContext());
      instance.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void init_() {
    Resources resources_ = appContext.getResources();
    this.errorNetwork = resources_.getString(R.string.error_network);
    this.errorNoNetwork = resources_.getString(R.string.error_no_network);
    this.errorServer = resources_.getString(R.string.error_server);
    this.errorUnknown = resources_.getString(R.string.error_unknown);
    this.errorNoChange = resources_.getString(R.string.error_no_change);
    this.errorInvalidPin = resources_.getString(R.string.error_invalid_pin);
    this.errorDevicesLimit = resources_.getString(R.string.error_devices_limit);
    this.errorInvalidLicense = resources_.getString(R.string.error_invalid_license);
    this.errorUpdateRequired = resources_.getString(R.string.error_update_required);
    this.errorDeviceNotExists = resources_.getString(R.string.error_devices_not_exists);
    // rootFragment is still null here, because getInstance_ uses the one-argument constructor.
    androidUtils = AndroidUtils_.getInstance_(appContext, rootFragment);
    strings = Strings_.getInstance_(appContext);
  }

}
