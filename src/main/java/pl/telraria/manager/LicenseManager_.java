/*
 * Completes LicenseManager for use. getInstance_ creates one instance, and init_ fills every
 * dependency field of the base class. doCheck runs on the UI thread and hands checkBkg to a
 * background thread. The base class's calls to onLicensed and onRefused are then handed back to
 * the UI thread, so working and errorText change there and Changed is posted from there.
 */
package pl.telraria.manager;

import android.content.Context;

import com.google.android.vending.licensing.model.PlayClientRegisterResponse;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.model.ProfileDTO;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Strings_;

/**
 * Binds LicenseManager's dependencies, runs the licence request on a background thread and its
 * results on the UI thread.
 */
public final class LicenseManager_
    extends LicenseManager
{
    private static LicenseManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private LicenseManager_(Context context_) {
        this.context_ = ((Context)(context_));
    }

    private LicenseManager_(Context context_, Object rootFragment) {
        this.context_ = ((Context)(context_));
        rootFragment_ = rootFragment;
    }

    /**
     * Single lazily created instance on the application context.
     */
    public static LicenseManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier in place is set aside while the instance and its dependencies are
            // built, then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LicenseManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The preferences wrapper is constructed new, while every other dependency is the shared
        // instance from its getInstance_.
        preferencesManager = new PreferencesManager_(context_);
        deviceInfoProvider = DeviceInfoProvider_.getInstance_(context_);
        restClient = RestClient_.getInstance_(context_);
        strings = Strings_.getInstance_(context_);
        errorManager = ErrorManager_.getInstance_(context_);
        profileManager = ProfileManager_.getInstance_(context_);
        monthlyManager = MonthlySynchroManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        // The base class reads context, so it gets the application context kept in context_.
        context = context_;
    }

    @Override
    protected void onLicensed(final PlayClientRegisterResponse rsp, final List<ProfileDTO> profiles, final List<ProfileDTO> connectedProfiles, final String date) {
        // With a delay of 0 the call is handed to the UI thread; the final parameters keep the
        // results until it runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // LicenseManager_.super reaches the base version; calling onLicensed here would
                // only post again.
                LicenseManager_.super.onLicensed(rsp, profiles, connectedProfiles, date);
            }
        }
        , 0L);
    }

    @Override
    protected void onRefused(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LicenseManager_.super.onRefused(text);
            }
        }
        , 0L);
    }

    @Override
    protected void checkBkg(final String playUserId) {
        // The request runs on a background thread, so doCheck returns as soon as it has announced
        // progress.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The base checkBkg calls onLicensed or onRefused, which this class sends back
                    // to the UI thread.
                    LicenseManager_.super.checkBkg(playUserId);
                } catch (Throwable e) {
                    // Anything checkBkg lets through, errors included, goes to the default
                    // uncaught-exception handler as if thrown on this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doCheck() {
        // working is read and set on the UI thread only.
        BackgroundExecutor.checkUiThread();
        // checkUiThread throws when called off the UI thread, so no other thread can read or set
        // working at the same time.
        super.doCheck();
    }

}
