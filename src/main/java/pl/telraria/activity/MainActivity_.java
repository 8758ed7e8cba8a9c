/*
 * Extends MainActivity so that its collaborator fields are filled and its views are bound before
 * its own setup code uses them. onCreate makes this class's view-change notifier the current one,
 * fills the fields in init_ and runs the parent's onCreate. It then puts the previous notifier
 * back and sets the main layout. Every setContentView variant fires the notifier, which calls
 * onViewChanged; that method looks up four views and calls setup(). A nested builder makes launch
 * intents from a Context or a support Fragment, and a class-keyed map holds extra objects.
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

public final class MainActivity_
    extends MainActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier; here that is this
     * activity, registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class, so putting a second object for the same class replaces the first.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, registerOnViewChangedListener in init_ attaches this
        // activity to it; the old one is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent's onCreate already sees every injected field
        // set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps listeners registered later off this activity's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged, so the view fields and setup() run only after every field
        // from init_ is assigned.
        setContentView(R.layout.main);
    }

    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Most fields come from getInstance_ calls, while the preferences manager is built fresh for
     * this activity; registration must come before any setContentView for onViewChanged to fire.
     */
    private void init_(Bundle savedInstanceState) {
        preferencesManager = new PreferencesManager_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        windowManager4BaseActivity = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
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

    /**
     * Each setContentView variant notifies after the parent sets the content, so the view fields
     * are looked up again and setup() runs again on every call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * The cast is unchecked, and a class that was never put gives null.
     */
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * findViewById returns null for an id the current layout lacks, so these fields depend on
     * R.layout.main holding all four ids.
     */
    public void onViewChanged(HasViews hasViews) {
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        progress = ((View) hasViews.internalFindViewById(R.id.progressExportPDF));
        pdfCancel = ((View) hasViews.internalFindViewById(R.id.pdf_cancel));
        mainContainer = ((KeyboardSensitiveFrameLayout) hasViews.internalFindViewById(R.id.main_container));
        setup();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * The fragment's host activity serves as the context, and the fragment is kept so that
         * startForResult can deliver the result to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Three paths: with a fragment, the fragment gets the result; with an Activity context,
         * ActivityCompat starts it with lastOptions; any other context gets a plain startActivity,
         * which ignores requestCode and returns no result.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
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
