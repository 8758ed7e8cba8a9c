/*
 * Hosts every main screen of the app in one content container, with overlays such as searches,
 * browsers and help added on top in a separate dialog container. updateState reads the state from
 * AppStateController and picks the screen, and it also decides when to empty the back stack and
 * lock the navigation drawer. Most work arrives as bus events, handled only between onResume and
 * onPause, when the activity is registered. Settings, sync and scan mode can be behind a PIN
 * dialog, and the matching OnPinVerified event performs the real action. PDF export shows boards
 * one page at a time, and each ExportManager.PageAdded event asks for the next page.
 */
package pl.telraria.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.SecuritySettingsAdapter;
import pl.telraria.app.R;
import pl.telraria.fragment.AboutSettingsFragment;
import pl.telraria.fragment.BaseFragment;
import pl.telraria.fragment.BoardFragment;
import pl.telraria.fragment.BoardFragment_;
import pl.telraria.fragment.BrowserFragment;
import pl.telraria.fragment.BrowserFragment_;
import pl.telraria.fragment.ContactsFragment;
import pl.telraria.fragment.ContactsFragment_;
import pl.telraria.fragment.DialogBarFragment_;
import pl.telraria.fragment.EditorBoardFragment;
import pl.telraria.fragment.EditorBoardFragment_;
import pl.telraria.fragment.FirstSyncFragment_;
import pl.telraria.fragment.GetVoicesFragment_;
import pl.telraria.fragment.ImageSearchFragment;
import pl.telraria.fragment.ImageSearchFragment_;
import pl.telraria.fragment.LicenseFragment;
import pl.telraria.fragment.LicenseFragment_;
import pl.telraria.fragment.NavigationFragment;
import pl.telraria.fragment.NavigationFragment_;
import pl.telraria.fragment.PacketSymbolsFragment_;
import pl.telraria.fragment.PdfViewerFragment_;
import pl.telraria.fragment.Pendeable;
import pl.telraria.fragment.PinFragment;
import pl.telraria.fragment.PinFragment_;
import pl.telraria.fragment.ProfilePickerFragment_;
import pl.telraria.fragment.RecordsClearedPendeable;
import pl.telraria.fragment.RegisterFragment;
import pl.telraria.fragment.RegisterFragment_;
import pl.telraria.fragment.SettingsFragment;
import pl.telraria.fragment.SettingsFragment_;
import pl.telraria.fragment.ShareViewFragment_;
import pl.telraria.fragment.SimpleHelpFragment;
import pl.telraria.fragment.SimpleHelpFragment_;
import pl.telraria.fragment.SubExpiredFragment_;
import pl.telraria.fragment.SymbolGridFragment_;
import pl.telraria.fragment.SymbolSearchFragment;
import pl.telraria.fragment.SymbolSearchFragment_;
import pl.telraria.fragment.SyncFragment;
import pl.telraria.fragment.SyncFragment_;
import pl.telraria.fragment.TxtViewerFragment_;
import pl.telraria.grammar.GeneralGrammarManager;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppUpdateManager;
import pl.telraria.manager.BoardManager;
import pl.telraria.manager.ExportManager;
import pl.telraria.manager.FixedSymbolsManager;
import pl.telraria.manager.HistoryManager;
import pl.telraria.manager.LicenseManager;
import pl.telraria.manager.MonthlySynchroManager;
import pl.telraria.manager.PacketsManager;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.ProfileManager;
import pl.telraria.manager.RegistrationManager;
import pl.telraria.manager.ScanModeManager;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SyncManager;
import pl.telraria.manager.SynonProvider;
import pl.telraria.manager.VoicesManager;
import pl.telraria.native_tts.SpeechError;
import pl.telraria.network.RestClient;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.FirebaseWrapper;
import pl.telraria.utils.GlobalExecutor;
import pl.telraria.utils.HomeScreenHelper;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.KeyboardSensitiveFrameLayout;
import pl.telraria.view.KeyboardWindow;

import timber.log.Timber;

/**
 * The bus handlers below run only while the activity is registered, which is from onResume until
 * onPause. The shared flags clearBackStack, pendingPacketReset and lastState are read and reset
 * inside updateState.
 */
public class MainActivity extends DialogHandlingActivity {

    /**
     * Full screens replace each other in CONTENT_ID. addNewFragmentAsDialog stacks overlays in
     * DIALOG_CONTENT_ID, so the screen underneath stays in place.
     */
    private final static int CONTENT_ID = R.id.content;
    private final static int DIALOG_CONTENT_ID = R.id.dialog_frame;
    private static final String BROWSER_TAG = "browser_fragment";
    private static final String SIMPLE_HELP_TAG = "simple_help_tag";
    /**
     * String.valueOf of a Class gives "class " plus the full name, so this tag is "class
     * pl.telraria.activity.MainActivity_settings_pin_verify". onEvent(OnPinVerified) compares
     * against these tags to know which action the verified PIN was for.
     */
    private static final String SETTINGS_PIN_VERIFY = String.valueOf(MainActivity.class) + "_settings_pin_verify";
    private static final String EDITOR_PIN_VERIFY = String.valueOf(MainActivity.class) + "_editor_pin_verify";
    private static final String SEARCH_TAG = "search_tag";
    /**
     * DRAWER_TAG finds the existing navigation fragment again in setup. Every main screen except
     * settings shares CONTENT_TAG, so tag lookups find the current board, editor or sync screen.
     */
    private static final String DRAWER_TAG = String.valueOf(MainActivity.class) + "_drawer";
    private static final String CONTENT_TAG = String.valueOf(MainActivity.class) + "_content";
    private static final String SETTINGS_TAG = String.valueOf(MainActivity.class) + "_settings";
    private static final String SYNC_PIN_VERIFY = String.valueOf(MainActivity.class) + "_sync_pin_verify";
    private static final String SHARE_TAG = "share_tag";
    /**
     * Set by onEnterOperationalState and onExitOperationalState. It is used once, in the Register
     * or Operational branch of updateState, which pops the whole back stack and then resets the
     * flag.
     */
    private boolean clearBackStack = false;

    protected DrawerLayout drawerLayout;
    protected NavigationFragment navigationFragment;
    protected AppStateController appStateController;
    protected SyncManager syncManager;
    protected LicenseManager licenseManager;
    protected ProfileManager profileManager;
    protected RegistrationManager registrationManager;
    protected ExportManager exportManager;

    protected GeneralGrammarManager generalGrammarManager;
    protected ScanModeManager scanModeManager;
    protected PreferencesManager_ preferencesManager;
    protected AndroidUtils androidUtils;

    protected GlobalExecutor globalExecutor;

    protected AppUpdateManager appUpdateManager;

    protected View pdfCancel;
    protected View progress;

    protected KeyboardSensitiveFrameLayout mainContainer;

    protected SettingsManager settingsManager;

    protected VoicesManager voicesManager;

    protected RestClient client;

    protected BoardManager boardManager;

    protected FixedSymbolsManager fixedSymbolsManager;

    protected PacketsManager packetsManager;

    protected HistoryManager historyManager;

    protected EventBus bus;

    protected HomeScreenHelper homeScreenHelper;

    protected ToastUtils toastUtils;

    protected KeyboardWindow keyboardWindow;

    private FirebaseAnalytics mFirebaseAnalytics;

    protected MonthlySynchroManager monthlyManager;

    /**
     * Starts as null, so the first updateState call never matches it. That call always goes on to
     * show the screen for the current state, and none of the transition hooks fire on it.
     */
    AppStateController.State lastState;

    /**
     * Set by startPacketsReset. It is only used the next time updateState switches into
     * Operational, which then empties the back stack.
     */
    private boolean pendingPacketReset = false;

    /**
     * Notices waiting for fragments to pick up. startRecordingsClear adds to the list, a
     * PendeablesList event hands the list out, and posting a Pendeable on the bus removes it again
     * through List.remove and equals.
     */
    private List<Pendeable> pendeables = new ArrayList<>();

    /**
     * Registered with enabled set to true, so by default it takes every back press. It first
     * closes the drawer, then gives the content fragment its own back handling, then applies the
     * rules for the back stack.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // An open drawer uses up the back press, so neither the fragment nor the back stack is
            // touched.
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                return;
            }
            // let the current content fragment handle back first
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            // The fragment's own goBack takes priority over popping the back stack.
            if (fragment != null && fragment.canGoBack()) {
                fragment.goBack();
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                Timber.d("Back stack size " + getSupportFragmentManager().getBackStackEntryCount() + ", super.onBackPressed()");
                // Board and sync screens are pushed with addToBackStack, so when one of them is
                // the only entry, popping it would leave an empty container. The activity finishes
                // instead, unless homeScreenHelper is active, and then the back press is ignored.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1 && (fragment instanceof BoardFragment || fragment instanceof SyncFragment)) {
                    if (homeScreenHelper.isActive())
                        return;
                    finish();
                } else {
                    // pass back on to the default handling with this callback disabled
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            } else {
                // With an empty back stack, the default handling finishes the activity. An active
                // homeScreenHelper swallows the press instead.
                if (homeScreenHelper.isActive())
                    return;
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        }
    };

    /**
     * Returns the live list, so any change a caller makes affects the pending notices held here.
     */
    public List<Pendeable> getPendeables() {
        return pendeables;
    }

    public void closeNavigationDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * These are empty marker classes sent as bus events. OnUserInteraction is posted on every user
     * interaction, OnPausedMainActivity from onPause, and MenuOpened when the drawer opens.
     */
    public class OnUserInteraction {
    }

    public static class OnPausedMainActivity {
    }

    /**
     * Carries the activity's own list object, not a copy, in reply to
     * RequestPendablesForBaseFragment.
     */
    public static class PendeablesList {
        public List<Pendeable> pendeables;

        public PendeablesList(List<Pendeable> pendeables) {
            this.pendeables = pendeables;
        }
    }

    public class MenuOpened {
    }

    /**
     * Opens as an overlay in the dialog container with the back stack name "contacts", so back
     * removes it.
     */
    public void showContacts() {
        ContactsFragment f = ContactsFragment_.builder().build();
        addNewFragmentAsDialog(f, "contacts", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to this activity as lifecycle owner, so the androidx dispatcher only calls it
        // while the activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // hidden until onResume decides whether the activity stays
        getWindow().getDecorView().setVisibility(View.GONE);

        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.primary_dark));

        // The keep-screen-on setting is read only here. A change takes effect through the
        // RecreateActivityRequest handler, which calls recreate and so runs onCreate again.
        if (settingsManager.getSecuritySettings().getKeepDisplayOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        FirebaseCrashlytics.getInstance().setCustomKey("native_tts", true);
        voicesManager.updateNativeTTSEngine(true, true);

        // Runs on every onCreate, including each recreate.
        enqueueSpeechRefreshWorker();

        // update now, on startup
        if (androidUtils.isInternetOnline())
            appUpdateManager.getLastVersionNumberInternal();
    }

    /**
     * WorkManager keeps one periodic job under the name "NativeTTSRefresh". With REPLACE, each
     * call swaps the scheduled job for the new request instead of adding a second one.
     */
    private void enqueueSpeechRefreshWorker() {
        WorkManager.getInstance(this).
                enqueueUniquePeriodicWork("NativeTTSRefresh", ExistingPeriodicWorkPolicy.REPLACE,
                        voicesManager.getTTSRefreshWorkRequest());
    }

    @Override
    protected void onResume() {
        super.onResume();

        bus.register(this);

        Timber.d("onResume MainActivity");
        // When replaceIfRequired returns true, the activity finishes at once. The TTS error
        // dialogs and the state update below are skipped, and the window stays GONE.
        if (homeScreenHelper.replaceIfRequired(getIntent())) {
            finish();
            return;
        } else {
            // okay to reappear on screen
            getWindow().getDecorView().setVisibility(View.VISIBLE);
        }

        // Runs on every resume. Any non-silent error still held by voicesManager opens another
        // dialog each time.
        showNativeTTSErrors();

        globalExecutor.refresh();
        // The state is checked again on each resume. Because of the lastState check, the screen is
        // only replaced if the state changed while the activity was away.
        updateState();
    }

    /**
     * Keeps the TTS error dialogs that were opened so DissmisNativeTTSError can close them all.
     * Entries build up until that event clears the list.
     */
    private List<MaterialDialog> nativeTTSDialogsList = new ArrayList<>();

    /**
     * Opens one info dialog for each non-silent error in the map. A fixed generic message stands
     * in when getFriendlyMsg returns null.
     */
    private void showNativeTTSErrors() {
        for (SpeechError e : voicesManager.getSpeechErrors().values()) {
            if (e.isSilent())
                continue;
            MaterialDialog dialog = toastUtils.showInfoDialog(this,
                    e.getFriendlyMsg() != null ? e.getFriendlyMsg() : "Wystąpił błąd syntezy mowy");
            nativeTTSDialogsList.add(dialog);
        }
    }

    @Override
    protected void onPause() {
        // Posted before unregistering, so other subscribers learn about the pause while the
        // activity is still the one handling bus events.
        bus.post(new OnPausedMainActivity());
        bus.unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // These also run on recreate, before the new instance's onCreate starts.
        globalExecutor.shutdown();
        voicesManager.shutdown();
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Activity.onUserInteraction runs for every key, touch and trackball event sent to the
        // activity, so this posts very often.
        bus.post(new OnUserInteraction());
    }

    /**
     * Each call adds another back stack listener, layout listener and drawer listener. An existing
     * navigation fragment found by DRAWER_TAG is reused, for example after recreation, so no
     * second drawer is added.
     */
    protected void setup() {
        syncManager.clearError();
        profileManager.ping();
        navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(DRAWER_TAG);
        if (navigationFragment == null) {
            navigationFragment = NavigationFragment_.builder().build();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.navigation_dawer_container, navigationFragment, DRAWER_TAG)
                    .commit();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Every push or pop updates the cached uiState and the navigation menu's marker
                // for the current screen.
                updateCurrentAppContentIndicator();
            }
        });

        // The height lost from the visible frame is taken as the on-screen keyboard. For a root
        // view 1920 high and a visible frame from 0 to 1100, onHeightChanged gets 820, which is
        // over the 300 threshold.
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            drawerLayout.getWindowVisibleDisplayFrame(r);
            onHeightChanged(drawerLayout.getRootView().getHeight() - (r.bottom - r.top));
        });


        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the menu hides the keyboard, refreshes the menu entries and tells
                // subscribers through MenuOpened.
                hideKeyboard();
                navigationFragment.update();
                bus.post(new MenuOpened());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Over 300 pixels counts as a keyboard. On the board, and only while its search is hidden, the
     * custom keyboard window is shown. At 300 or less, for example 48, the window is hidden unless
     * scan mode marked the keyboard as shown.
     */
    private void onHeightChanged(int h) {
        Timber.i("on height changed " + h);
        if (h > 300) {
            if (getCurrentUiState() == UiState.Board) {
                BoardFragment f = (BoardFragment) getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
                if (!f.isSearchVisible())
                    showSoftKeyboard(true);
            }
        } else if (!isKeyboardShown()) {
            showSoftKeyboard(false);
        }
    }

    /**
     * The window is placed at the bottom of the board's dialog bar, and it only opens if the
     * content-tagged fragment is a BoardFragment. Passing false hides it whatever screen is shown.
     */
    public void showSoftKeyboard(boolean visibility) {
        Timber.d("on height changed, visibility %b", visibility);
        if (visibility) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
            if (f instanceof BoardFragment) {
                BoardFragment fragment = (BoardFragment) f;
                keyboardWindow.show(fragment.getDialogBarBottom());
            }
        } else {
            keyboardWindow.hide();
        }
    }

    private void updateState() {
        Timber.d("updateState MainActivity");
        AppStateController.State state = appStateController.getState();
        // The drawer lock and the crash and analytics user ID are set on every call, even when the
        // state has not changed. If no device ID is stored, the fixed "EMPTY DEVID!" text is used.
        if (state == AppStateController.State.Operational) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            FirebaseCrashlytics.getInstance().setUserId(preferencesManager.deviceId().getOr("EMPTY DEVID!"));
            if (mFirebaseAnalytics != null)
                mFirebaseAnalytics.setUserId(preferencesManager.deviceId().getOr("EMPTY DEVID!"));
        }
        else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Stopping here keeps each resume and each repeated Changed event from replacing the
        // current screen with a fresh copy.
        if (state == lastState)
            return;

        if (state == AppStateController.State.Operational && lastState == AppStateController.State.Sync) {
            voicesManager.updateNativeTTSEngine(false, true);
        }

        // The flag is used by the switch below in this same call. For Sync to Operational, it is
        // set here, then the Operational case pops the whole back stack, resets it and shows the
        // board.
        if ((lastState == AppStateController.State.Sync ||
                lastState == AppStateController.State.GetVoices) && state == AppStateController.State.Operational)
            onEnterOperationalState();
        if (lastState == AppStateController.State.Operational && state == AppStateController.State.Register)
            onExitOperationalState();

        // Saved before the screen changes, so any Changed event fired during them compares against
        // the new state.
        lastState = state;
        Timber.d("AppState=" + state);
        switch (state) {
            case Register:
                // The Register case empties the back stack only when leaving Operational, so back
                // cannot return to screens from that session.
                if (clearBackStack) {
                    clearBackstack();
                    clearBackStack = false;
                }
                showRegisterScreen();
                break;

            case Licensing:
                showLicenseScreen();
                break;

            case FirstSync:
                showFirstSync();
                break;

            case GetVoices:
                showGettingVoices();
                break;

            case Operational:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                if (clearBackStack) {
                    clearBackstack();
                    clearBackStack = false;
                }
                // Packets were cleared while another state was shown. The back stack is dropped
                // now, once, before the board appears.
                if (pendingPacketReset) {
                    clearBackstackAfterPacketsReset();
                    pendingPacketReset = false;
                }
                // Does nothing if a board is already showing, so entering Operational from a board
                // screen keeps it.
                showBoardFragment();
                break;

            case ForcedSync:
                // With the stack emptied, the sync screen becomes its only entry, and the back
                // handler then finishes the activity instead of popping it.
                clearBackstack();
                // falls through to show the sync screen
            case Sync:
                showSyncFragmentInt();
                break;

            case Expired:
                // The whole stack is popped so back cannot return to working screens under the
                // expired screen.
                clearBackstack();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                showExpiredFragment();
                break;
        }
    }

    /**
     * Swapped in with no back stack entry, like the other state screens shown through the
     * two-argument replaceFragment.
     */
    private void showLicenseScreen() {
        replaceFragment(LicenseFragment_.builder().build(), CONTENT_TAG);
    }

    /**
     * This and onEnterOperationalState have the same effect. Only the transition that calls them
     * differs.
     */
    private void onExitOperationalState() {
        clearBackStack = true;
    }

    private void onEnterOperationalState() {
        clearBackStack = true;
    }

    public void showBoardEditorFragment() {
        showBoardEditorFragmentInt();
    }

    /**
     * The editor opens on the board's current destination, or with null when no board is the
     * content fragment. It goes on the back stack, so back returns to the board.
     */
    private void showBoardEditorFragmentInt() {
        Long destinationId = null;
        BoardFragment boardFragment = getBoardFragment();
        if (boardFragment != null)
            destinationId = boardFragment.getDestinationId();
        replaceFragment(EditorBoardFragment_.builder().destinationId(destinationId).build(), CONTENT_TAG, true);
    }

    /**
     * Returns null when the fragment under CONTENT_TAG is missing or is not a board.
     */
    private BoardFragment getBoardFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
        return f instanceof BoardFragment ? (BoardFragment) f : null;
    }

    private EditorBoardFragment getEditorBoardFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
        return f instanceof EditorBoardFragment ? (EditorBoardFragment) f : null;
    }

    /**
     * Popping with a null name and INCLUSIVE removes every back stack entry. The pop is queued and
     * runs later on the main thread, not during this call.
     */
    private void clearBackstack() {
        getSupportFragmentManager().
                popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void clearBackstackAfterPacketsReset() {
        clearBackstack();
    }

    /**
     * The fragment in the container is checked first, and the tag lookup is the fallback. The
     * editor's destination is passed along so that leaving the editor shows the same board.
     */
    public void showBoardFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
        if (f == null)
            f = getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (f instanceof BoardFragment)
            return;
        Long destinationId = null;
        EditorBoardFragment editorBoardFragment = getEditorBoardFragment();
        if (editorBoardFragment != null)
            destinationId = editorBoardFragment.getDestinationId();
        replaceFragment(BoardFragment_.builder().destinationId(destinationId).build(), CONTENT_TAG, true);
    }

    /**
     * Exports one page for each id from exportManager. The first id is shown here, and each
     * PageAdded event shows the next one. The export ends when popNext returns null, and Success
     * or Failed hides the progress view. For ids 5 and 7, board 5 shows, then 7, then nothing.
     */
    public void startBoardExportToPDF() {
        exportManager.enterPDFCreationMode(androidUtils.getScreenWidth(), androidUtils.getScreenHeight());
        progress.setVisibility(View.VISIBLE);
        pdfCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelBoardExportToPDF();
            }
        });
        Long id = exportManager.popNext();
        if (id != null) {
            showBoardFragmentDest(id);
        }
    }

    public void startPacketsReset() {
        // The flag is set before clearing, so the Operational branch of updateState knows to drop
        // the old back stack.
        pendingPacketReset = true;
        packetsManager.clearPackets();
    }

    public void startRecordingsClear() {
        boardManager.clearRecordings();
        fixedSymbolsManager.clearRecordings();
        // The editor gets this notice later through the pendeables list, under the editor class's
        // name.
        pendeables.add(new RecordsClearedPendeable(EditorBoardFragment_.class.getName()));
        toastUtils.displayShort("Skasowano wszystkie nagrania głosu");
        FirebaseWrapper.logRecClear(this);
    }

    /**
     * Only hides the progress view and leaves PDF mode. Any page already being shown is left in
     * place.
     */
    private void cancelBoardExportToPDF() {
        progress.setVisibility(View.GONE);
        exportManager.exitPDFCreationMode();
    }

    private void showBoardFragmentDest(Long id) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
        if (f == null)
            f = getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
        // No back stack entry is added, so exporting many pages does not pile up entries.
        replaceFragment(BoardFragment_.builder().destinationId(id).build(), CONTENT_TAG, false); // for PDF export
    }

    /**
     * With a settings PIN set, only the PIN dialog opens here. Settings themselves open when an
     * OnPinVerified with SETTINGS_PIN_VERIFY arrives.
     */
    public void showSettingsFragment() {
        if (settingsManager.getSecuritySettings().hasSettingsPin())
            PinFragment_.builder()
                    .tag(SETTINGS_PIN_VERIFY)
                    .type(PinFragment.Type.Verify)
                    .currentPin(settingsManager.getSecuritySettings().getSettingsPin())
                    .title(getString(R.string.settings_pin_verify))
                    .build().
                    show(getSupportFragmentManager(), SETTINGS_PIN_VERIFY);
        else
            showSettingsFragmentInt();
    }

    private void showSettingsFragmentInt() {
        // Kept under SETTINGS_TAG, not CONTENT_TAG. getCurrentUiState still finds it as the
        // fragment in the content container.
        replaceFragment(SettingsFragment_.builder().build(), SETTINGS_TAG, true);
    }

    /**
     * Follows the same PIN pattern as settings. Without a scan PIN, scan mode is switched on at
     * once.
     */
    public void enableScanMode() {

        if (settingsManager.getSecuritySettings().hasScanPin())
            PinFragment_.builder()
                    .tag(SCAN_PIN_VERIFY)
                    .type(PinFragment.Type.Verify)
                    .currentPin(settingsManager.getSecuritySettings().getScanPin())
                    .title(getString(R.string.scan_pin_verify))
                    .build().
                    show(getSupportFragmentManager(), SCAN_PIN_VERIFY);
        else
            scanModeManager.setEnabled(true);
    }

    public void showRegisterProductRationale() {
        toastUtils.showTwoButtonsCustomDialog(this, getString(R.string.register_product_info),
                getString(R.string.menu_title_register_product), getString(R.string.cancel),
                new ToastUtils.OnYesNoClicked() {
                    @Override
                    public void yes() {
                        // Opens the registration page in whatever app handles ACTION_VIEW for that
                        // address, then calls this listener's own dismiss, which does nothing.
                        String url = getString(R.string.register_product_url);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        dismiss();
                    }

                    @Override
                    public void no() {

                    }

                    @Override
                    public void dismiss() {

                    }
                }, false);
    }

    @Subscribe
    public void onEvent(SyncManager.SyncError error) {
        // Only the "error.noChange" sync error unlocks the drawer. Other errors leave the lock
        // mode as it is.
        if (error.getError().equals("error.noChange"))
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Subscribe
    public void onEvent(BaseFragment.RequestPendablesForBaseFragment request) {
        // Posted through the main looper, so the reply goes out after the current event has
        // finished being delivered, not from inside it.
        new Handler(Looper.getMainLooper()).post(() ->
                bus.post(new PendeablesList(pendeables)));
    }

    @Subscribe
    public void onEvent(OnPinVerified onPinVerified) {
        // The editor PIN tag is deliberately dropped. Each of the other three tags runs the action
        // that was held back behind its PIN dialog, and unknown tags are ignored.
        if (!onPinVerified.getTag().equals(EDITOR_PIN_VERIFY))
            if (onPinVerified.getTag().equals(SETTINGS_PIN_VERIFY))
                showSettingsFragmentInt();
            else if (onPinVerified.getTag().equals(SYNC_PIN_VERIFY))
                showSyncFragmentInt();
            else if (onPinVerified.getTag().equals(SCAN_PIN_VERIFY))
                scanModeManager.setEnabled(true);
    }

    @Subscribe
    public void onEvent(SynonProvider.OnHunspellError e) {
        toastUtils.displayShort(getString(R.string.err_hunspell_general_text));
    }

    /**
     * The expiry reminder comes first. Otherwise the monthly sync prompt shows at most once while
     * popupShown is true; the last prompt before lock uses a full-screen red dialog, and earlier
     * ones use an ordinary yes/no dialog. Neither dialog closes on an outside touch.
     */
    private void checkAppValidity() {
        // no checks during forced sync or when expired
        if (appStateController != null && appStateController.getState() == AppStateController.State.ForcedSync) {
            return;
        }
        if (appStateController != null && appStateController.getState() == AppStateController.State.Expired) {
            return;
        }
        Timber.d("AppValidityCheckRequest from BoardFragment");
        if (monthlyManager.shouldShowExpirationReminder()) {
            toastUtils.showInfoDialog(this, monthlyManager.getExpirationReminderText());
            monthlyManager.expirationReminderShown();
        } else if (monthlyManager.isMonthlySynchroRequired() && !monthlyManager.isPopupShown()) {
            monthlyManager.setPopupShown(true);
            if (monthlyManager.isLastTimeBeforeLock()) {
                toastUtils.showFullscreenYesNoDialog(this, getString(R.string.synchro_lasttime_alert),
                        new ToastUtils.OnYesNoClicked() {
                            @Override
                            public void yes() {
                                // Accepting needs a connection. showSync is skipped when the sync
                                // screen is already the content fragment, and it may still ask for
                                // the sync PIN first.
                                if (androidUtils.isInternetOnline()) {
                                    BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
                                    // do not show sync if on sync fragment
                                    if (fragment != null && !(fragment instanceof SyncFragment))
                                        showSync();
                                    else
                                        Timber.d("SyncFrgament is shown");
                                } else {
                                    toastUtils.displayLong(getString(R.string.must_online_synchro_reminder));
                                }
                            }

                            @Override
                            public void no() {

                            }

                            @Override
                            public void dismiss() {
                                // Dismissing pushes the next sync date back by the short interval
                                // and clears popupShown, so the prompt can come back later.
                                monthlyManager.prolongateNextSynchroTime(MonthlySynchroManager.Type.Short);
                                monthlyManager.setPopupShown(false);
                            }
                        }, ToastUtils.DialogType.RedYesNo, ToastUtils.OutsideTouch.DONT_CLOSE);
            } else
                toastUtils.showYesNoDialog(this, R.string.synchro_timeisup_alert, new ToastUtils.OnYesNoClicked() {
                    @Override
                    public void yes() {
                        // This repeats the non-final prompt's accept path: sync needs a connection
                        // and is not reopened over an existing sync screen.
                        if (androidUtils.isInternetOnline()) {
                            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
                            if (fragment != null && !(fragment instanceof SyncFragment))
                                showSync();
                            else
                                Timber.d("SyncFrgament is shown");
                        } else {
                            toastUtils.displayLong(getString(R.string.must_online_synchro_reminder));
                        }
                    }

                    @Override
                    public void no() {

                    }

                    @Override
                    public void dismiss() {
                        // As with the red prompt, dismissing pushes the date back by the short
                        // interval and allows the prompt again.
                        monthlyManager.prolongateNextSynchroTime(MonthlySynchroManager.Type.Short);
                        monthlyManager.setPopupShown(false);
                    }
                }, true, ToastUtils.OutsideTouch.DONT_CLOSE);
        }
    }

    @Subscribe
    public void onEvent(BoardFragment.Events.Resumed event) {
        // validity is checked whenever the board comes back to the foreground
        checkAppValidity();
        try {
            // The TTS refresh is delayed 500 ms after the board resumes. The try block only covers
            // posting the task; an exception thrown later inside run is not caught here.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    voicesManager.maybeNativeTTSRefresh();
                }
            }, 500);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Subscribe
    public void onEvent(ExportManager.PageAdded event) {
        // Drives the page loop begun in startBoardExportToPDF. The loop stops when exportManager
        // has no id left.
        Long id = exportManager.popNext();
        if (id != null) {
            showBoardFragmentDest(id);
        }
    }

    @Subscribe
    public void onEvent(ExportManager.Success event) {
        // The success text and the file path are joined with nothing in between.
        toastUtils.displayLong(event.getSuccessText() + event.getPath());
        progress.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(ExportManager.Failed event) {
        toastUtils.displayLong(event.getError());
        progress.setVisibility(View.GONE);
    }

    /**
     * The result goes back to target with the given request code through the target-fragment link.
     * Symbol search and image search share SEARCH_TAG as their tag and back stack name.
     */
    public void showSymbolSearch(Fragment target, boolean selectable, int code) {
        SymbolSearchFragment f = SymbolSearchFragment_.builder().selectable(selectable).build();
        f.setTargetFragment(target, code);
        addNewFragmentAsDialog(f, SEARCH_TAG, true);
    }

    public void showImageSearch(Fragment target, int code) {
        ImageSearchFragment f = ImageSearchFragment_.builder().build();
        f.setTargetFragment(target, code);
        addNewFragmentAsDialog(f, SEARCH_TAG, true);
    }

    private void showBrowserFragment() {
        replaceFragment(BrowserFragment_.builder().build(), CONTENT_TAG);
    }

    private void showPdfViewerFragment(String pdf) {
        // Added on top of the current content instead of replacing it, so back shows the screen
        // underneath again. The file name is passed under the "NAME" argument.
        addNewFragment(PdfViewerFragment_.builder().arg("NAME", pdf).build(), "PdfViewerFragment", true);
    }

    private void showTxtViewerFragment(String txt){
        addNewFragment(TxtViewerFragment_.builder().arg("NAMETXT",txt).build(),"TxtViewerFragment",true);
    }

    /**
     * The two browser methods differ only in the selectable flag given to the builder.
     */
    public void showBrowserForSingleFragment(Fragment target, int code) {
        BrowserFragment browser = BrowserFragment_.builder().selectable(false).build();
        browser.setTargetFragment(target, code);
        addNewFragmentAsDialog(browser, BROWSER_TAG, true);
    }

    public void showBrowserForManyFragment(Fragment target, int code) {
        BrowserFragment browser = BrowserFragment_.builder().selectable(true).build();
        browser.setTargetFragment(target, code);
        addNewFragmentAsDialog(browser, BROWSER_TAG, true);
    }

    public void showSimpleHelp(String text) {
        SimpleHelpFragment simpleHelpFragment = SimpleHelpFragment_.builder().info(text).build();
        addNewFragmentAsDialog(simpleHelpFragment, SIMPLE_HELP_TAG, true);
    }

    private void showPacketSymbols() {
        replaceFragment(PacketSymbolsFragment_.builder().build(), CONTENT_TAG);
    }

    private void showPacketSymbolsDraggable() {
        replaceFragment(SymbolGridFragment_.builder().build(), CONTENT_TAG);
    }

    private void showDialogFragment() {
        replaceFragment(DialogBarFragment_.builder().build(), CONTENT_TAG);
    }

    private void showFirstSync() {
        replaceFragment(FirstSyncFragment_.builder().build(), CONTENT_TAG);
    }

    private void showGettingVoices() {
        replaceFragment(GetVoicesFragment_.builder().build(), CONTENT_TAG);
    }

    public void showShareView() {
        addNewFragmentAsDialog(ShareViewFragment_.builder().build(), SHARE_TAG, true);
    }

    /**
     * Although declared here, the constant is set during class initialization, before any method
     * that uses it runs.
     */
    private static final String SCAN_PIN_VERIFY = String.valueOf(MainActivity.class) + "_scan_pin_verify";

    /**
     * With a sync PIN set, only the dialog opens here. The sync screen appears when an
     * OnPinVerified with SYNC_PIN_VERIFY arrives.
     */
    public void showSync() {
        if (settingsManager.getSecuritySettings().hasSyncPin())
            PinFragment_.builder()
                    .tag(SYNC_PIN_VERIFY)
                    .type(PinFragment.Type.Verify)
                    .currentPin(settingsManager.getSecuritySettings().getSyncPin())
                    .title(getString(R.string.sync_pin_verify))
                    .build().
                    show(getSupportFragmentManager(), SYNC_PIN_VERIFY);
        else
            showSyncFragmentInt();
    }

    private void showSyncFragmentInt() {
        // The sync screen is pushed on the back stack. After a ForcedSync has emptied the stack,
        // it is the only entry.
        replaceFragment(SyncFragment_.builder().build(), CONTENT_TAG, true);
    }

    private void showExpiredFragment() {
        replaceFragment(SubExpiredFragment_.builder().build(), CONTENT_TAG);
    }

    public void showRegisterScreen() {
        replaceFragment(RegisterFragment_.builder().build(), CONTENT_TAG);
    }

    protected void addNewFragmentAsDialog(BaseFragment fragment, String tag, boolean addToBackStack) {
        addNewFragment(DIALOG_CONTENT_ID, fragment, tag, addToBackStack);
    }

    public void addNewFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        addNewFragment(CONTENT_ID, fragment, tag, addToBackStack);
    }

    /**
     * add keeps the existing fragments in the container, and the back stack entry is named after
     * the tag. The keyboard is hidden first so it does not cover the new fragment.
     */
    protected void addNewFragment(int containerId, BaseFragment fragment, String tag, boolean addToBackStack) {
        hideKeyboard();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(containerId, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * The two-argument form hides the keyboard and never adds a back stack entry. Callers of the
     * three-argument form directly leave the keyboard as it is.
     */
    protected void replaceFragment(Fragment fragment, String tag) {
        hideKeyboard();
        replaceFragment(fragment, tag, false);
    }

    private void hideKeyboard() {
        androidUtils.hideKeyboard(drawerLayout);
    }

    protected void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(CONTENT_ID, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        transaction.commit();
        // force update of UI because we'll check fragment states below
        getSupportFragmentManager().executePendingTransactions();
        updateCurrentAppContentIndicator();
    }

    @Subscribe
    public void onEvent(AppStateController.Changed event) {
        // Every state change from the controller goes through the same updateState logic used on
        // resume.
        updateState();
    }

    @Subscribe
    public void onEvent(VoicesManager.Events.ShowNativeTTSErrors event) {
        // The TTS handlers do nothing before registration, so errors and messages are not shown on
        // the register screen.
        if (!registrationManager.isRegistered())
            return;
        showNativeTTSErrors();
    }

    @Subscribe
    public void onEvent(VoicesManager.Events.TTSInitEnded event) {
        if (!registrationManager.isRegistered())
            return;
        showNativeTTSErrors();
    }

    @Subscribe
    public void onEvent(VoicesManager.Events.ShowToastRequest request) {
        if (!registrationManager.isRegistered())
            return;
        toastUtils.displayShort(request.text);
    }

    @Subscribe
    public void onEvent(VoicesManager.DissmisNativeTTSError er) {
        if (!registrationManager.isRegistered())
            return;
        // Closes each recorded dialog that is still showing, then empties the list whatever the
        // outcome.
        for (MaterialDialog dialog : nativeTTSDialogsList
        ) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        nativeTTSDialogsList.clear();
    }

    @Subscribe
    public void onEvent(RegisterFragment.ShowPdfRequest request) {
        showPdfViewerFragment(request.getName());
    }

    @Subscribe
    public void onEvent(LicenseFragment.ShowPdfRequest request) {
        showPdfViewerFragment(request.getName());
    }

    @Subscribe
    public void onEvent(AboutSettingsFragment.ShowTxtRequest request){ showTxtViewerFragment(request.getName());
    }

    @Subscribe
    public void onEvent(Pendeable event) {
        // A Pendeable posted on the bus marks that notice as handled. Its equals decides which
        // entry is removed.
        pendeables.remove(event);
    }

    @Subscribe
    public void onEvent(ProfileManager.RestoreBoardSuccess event) {
        // Both action callbacks do nothing. The dialog only informs the user.
        toastUtils.showActionDialog(this, getString(R.string.board_restore_success_dialog_text),
                getString(R.string.rozumiem), new ToastUtils.OnActionClicked() {
                    @Override
                    public void action() {
                    }

                    @Override
                    public void dismissed() {
                    }
                });
    }

    @Subscribe
    public void onEvent(ProfileManager.RestoreBoardError event) {
        toastUtils.showActionDialog(this, getString(R.string.board_restore_error_dialog_text),
                getString(R.string.rozumiem), new ToastUtils.OnActionClicked() {
                    @Override
                    public void action() {
                    }

                    @Override
                    public void dismissed() {
                    }
                });
    }

    /**
     * A cached copy set by updateCurrentAppContentIndicator. getUiState returns this cached copy,
     * and getCurrentUiState works the value out fresh.
     */
    private UiState uiState = UiState.Other;

    public enum UiState {
        Board, Editor, Settings, Other, Unsel
    }

    /**
     * Changed only by the scan mode keyboard actions below and by setKeyboardShown.
     * onHeightChanged does not hide the keyboard window while this is true.
     */
    boolean keyboardShown = false;

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    @Subscribe
    public void onEvent(ScanModeManager.KeyboardAction event) {
        // action 1 shows the soft keyboard, action 2 hides it
        if (event.getAction() == 1) {
            // The system keyboard is forced open only over a board. On other screens, action 1
            // does nothing and keyboardShown stays false.
            if (getSupportFragmentManager().findFragmentByTag(CONTENT_TAG) instanceof BoardFragment) {
                InputMethodManager imgr = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                setKeyboardShown(true);
            }
        } else if (event.getAction() == 2) {
            // Hides both the custom window and the system keyboard. Without a focused view, a new
            // unattached View supplies the token, and that token is null.
            keyboardWindow.hide();
            setKeyboardShown(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view == null) {
                view = new View(this);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Subscribe
    public void onEvent(SecuritySettingsAdapter.RecreateActivityRequest request) {
        // Recreating runs onCreate again, which applies security settings such as keep-screen-on
        // that are read only there.
        recreate();
    }

    public UiState getUiState() {
        return uiState;
    }

    public UiState getCurrentUiState() {
        // The fragment in the container is preferred, and the tag lookup is the fallback. Unsel is
        // never returned here. A settings screen is only recognised through the container, since
        // it has its own tag.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
        if (f == null)
            f = getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (f instanceof BoardFragment)
            return UiState.Board;
        if (f instanceof EditorBoardFragment)
            return UiState.Editor;
        if (f instanceof SettingsFragment)
            return UiState.Settings;
        return UiState.Other;
    }

    private void updateCurrentAppContentIndicator() {
        uiState = getCurrentUiState();
        // Before setup has created the navigation fragment, only the cached state is updated.
        if (navigationFragment != null)
            navigationFragment.update();
    }

    public void showProfilePicker() {
        // Opens as a dialog overlay with the back stack name "profile_picker", so back closes it.
        addNewFragmentAsDialog(ProfilePickerFragment_.builder().build(), "profile_picker", true);
    }

    /**
     * Every key event is posted on the bus before anything else. While scan mode runs, the event
     * is consumed and never reaches normal dispatch. Otherwise it is dispatched, and the result
     * of super is returned.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Timber.d("MainActivity dispatchKeyEvent");
        bus.post(event);
        if (scanModeManager.isRunning()) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    // a secondary mouse button press is posted on the bus as a BACK key
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Timber.d("MainActivity dispatchTouchEvent");
        // Runs only on API 30 and up, and only for the first pointer of a mouse press. The button
        // state must be exactly BUTTON_SECONDARY, so pressing it together with another button does
        // not match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ev.getToolType(0) ==
                    MotionEvent.TOOL_TYPE_MOUSE && ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (ev.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    // Only an ACTION_DOWN event is made, and it goes to the bus alone. It never
                    // reaches dispatchKeyEvent or the back callback, and returning true keeps the
                    // click from the views.
                    KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    bus.post(e);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
