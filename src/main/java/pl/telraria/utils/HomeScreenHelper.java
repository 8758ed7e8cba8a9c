/*
 * Decides whether this app acts as the device home screen, and switches that role on and off.
 * isDefault asks the PackageManager whether this package holds a preferred HOME activity, and
 * isActive combines that answer with the stored asHomeScreen option. toggle flips the option,
 * enables or disables the HomeActivity_ component, then opens the HOME intent or the home chooser.
 * replaceIfRequired hands a HOME intent on to another launcher when the app is default but the
 * option is off. Listeners learn of a toggle through a TypeChanged event posted on the shared bus.
 */
package pl.telraria.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import pl.telraria.activity.FakeHome_;
import pl.telraria.activity.HomeActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.PreferencesManager_;

import timber.log.Timber;

/**
 * Helper allowing to handle default home screen selection
 */
public class HomeScreenHelper {
    /**
     * These fields are filled by HomeScreenHelper_ when its single instance is built, and the
     * methods below use them without null checks.
     */
    protected PreferencesManager_ preferencesManager;

    protected Context context;

    protected Strings strings;

    protected EventBus bus;


    /**
     * Both conditions must hold: being the system default with the option off, or the option on
     * without being default, both give false.
     */
    public boolean isActive() {
        return isDefault() && preferencesManager.asHomeScreen().get();
    }


    /**
     * When this app is the default home but the home screen option is off and the intent
     * targets HomeActivity_, starts the first other activity handling the HOME intent.
     *
     * @return true if the intent was handled that way, false if caller
     *         activity should keep working
     */
    public boolean replaceIfRequired(final Intent intent) {
        // A null intent, or one with no categories, leaves the calling activity to run normally.
        if (intent == null) {
            return false;
        }

        if (intent.getCategories() == null) {
            return false;
        }

        // The try covers only the first category lookup used for logging; any exception there is
        // sent to Crashlytics and the method gives up with false.
        try {
            log("has home cat: " + intent.getCategories().contains(Intent.CATEGORY_LAUNCHER));
        } catch (Exception e) {
            log("Null categories, recording crashlytics report and return false");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        log("active: " + preferencesManager.asHomeScreen().get());
        log("isDefault: " + isDefault());
        log("cats: " + intent.getCategories());
        log("intent: " + intent);

        // A launcher tap, whose categories contain CATEGORY_LAUNCHER, always returns false, so the
        // app opens normally; only other intents, such as HOME, can be redirected.
        if (!intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            // Skip when feature enabled, non-default or non-home screen intent
            if (!isDefault() || preferencesManager.asHomeScreen().get() || !intent.getComponent()
                    .getClassName()
                    .equals(HomeActivity_.class.getName())) {
                // Redirect happens only when the app is default, the option is off and the intent
                // targets HomeActivity_; any other mix lets the caller keep working.
                return false;
            }

            // List activities handling the HOME intent
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // The MAIN and HOME query also returns this app's own HomeActivity_, which the loop
            // skips by class name.
            List<ResolveInfo> infos = context.getPackageManager()
                    .queryIntentActivities(homeIntent, 0);
            for (ResolveInfo info : infos) {
                log("info: " + info.activityInfo.name);
                if (HomeActivity_.class.getName().equals(info.activityInfo.name)) {
                    continue; // skip home activity
                }
                // create actual component
                ComponentName c = new ComponentName(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name);
                // NEW_TASK is needed because the context is the application context, not an
                // activity; RESET_TASK_IF_NEEDED brings the other launcher's task to its start
                // state.
                Intent internalLaunch = new Intent(Intent.ACTION_MAIN);
                internalLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
                internalLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                internalLaunch.setComponent(c);
                context.startActivity(internalLaunch);
                break; // Launch always first non-home activity
            }
            // True is returned once the loop ends, also when HomeActivity_ was the only match and
            // nothing was started.
            return true;
        }
        return false;
    }

    private void log(String data) {
        Timber.i("HOME_BEAN " + data);
    }


    /**
     * Briefly enables the fake home activity and opens the HOME intent,
     * so that the default home screen has to be chosen again.
     */
    public void resetDefaultPreferred() {
        // FakeHome_ is enabled only around the startActivity call and disabled right after;
        // DONT_KILL_APP keeps the process alive through both state changes.
        final PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, FakeHome_.class);
        packageManager.setComponentEnabledSetting(componentName,
                                                  PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                                  PackageManager.DONT_KILL_APP);
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(selector);
        packageManager.setComponentEnabledSetting(componentName,
                                                  PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                                  PackageManager.DONT_KILL_APP);
    }


    /**
     * Only preferred activities registered for this package with the MAIN and HOME filter are
     * listed, so the first entry whose package equals the app's own gives true; an empty list
     * gives false.
     */
    boolean isDefault() {
        boolean result = false;
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> intentList = new ArrayList<IntentFilter>();
        intentList.add(homeFilter);

        final String appPackageName = context.getPackageName();
        String homePackageName;
        List<ComponentName> preferredActivities = new ArrayList<ComponentName>();
        context.getPackageManager()
                .getPreferredActivities(intentList, preferredActivities, context.getPackageName());

        for (ComponentName currentComponentName : preferredActivities) {
            homePackageName = currentComponentName.getPackageName();

            if (appPackageName.equals(homePackageName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * When already default, this flips the option, disables HomeActivity_ with
     * DONT_KILL_APP, notifies listeners, and opens HOME only if the option is now on.
     */
    public void toggle() {
        // Example: default with the option off, the option becomes true, HomeActivity_ is
        // disabled, listeners are told, and the HOME intent is started because the option now
        // reads true; with the option on, it turns off and no intent is started.
        if (isDefault()) {
            preferencesManager.asHomeScreen().put(!preferencesManager.asHomeScreen().get());
            context.getPackageManager()
                    .setComponentEnabledSetting(new ComponentName(context, HomeActivity_.class),
                                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                                PackageManager.DONT_KILL_APP);
            notifyChanged();
            if (preferencesManager.asHomeScreen().get()) {
                final Intent selector = new Intent(Intent.ACTION_MAIN);
                selector.addCategory(Intent.CATEGORY_HOME);
                selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(selector);
            }
        } else {
            // When not default, the option is forced on and HomeActivity_ is enabled so it can be
            // picked; no TypeChanged event is posted in this branch.
            preferencesManager.asHomeScreen().put(true);

            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, HomeActivity_.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            resetDefaultPreferred();
            // On API 35 and above the system home settings screen is opened as well, after the
            // chooser from resetDefaultPreferred.
            if (Build.VERSION.SDK_INT >= 35) {
                final Intent homeSettings = new Intent(Settings.ACTION_HOME_SETTINGS);
                homeSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(homeSettings);
            }
        }
    }

    /**
     * Wraps the HOME intent in a chooser titled with "Wybierz" plus the app name; both intents
     * carry NEW_TASK because the context is not an activity.
     */
    private void showHomePicker() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, "Wybierz " + strings.get(R.string.app_name));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Every call posts a fresh TypeChanged object; subscribers react to its type alone.
     */
    private void notifyChanged() {
        bus.post(new TypeChanged());
    }


    /**
     * Carries no data; being an inner class, each event holds a reference to the helper that
     * posted it.
     */
    public class TypeChanged {

    }
}
