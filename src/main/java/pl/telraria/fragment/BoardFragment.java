/*
 * Runs the main symbol board screen: a dialog bar child fragment, an optional fixed-symbols column
 * on the left or right, and the symbol grid inherited from the base class. A tapped symbol either
 * goes straight to the base click handling or, for grammar-capable boards without audio, starts an
 * asynchronous grammar lookup. The lookup's response arrives on the event bus and opens a
 * GrammarMenu at the tapped symbol's window position. A picked word becomes a flat clone of the
 * tapped board with that word as its title. ScanModeManager drives scan mode, calling back through
 * scanExecutor to highlight and activate the dialog bar, grid, fixed column and keyboard. The last
 * tapped board, its view and location, and the three grammar menu references carry state across
 * these asynchronous steps.
 */
package pl.telraria.fragment;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.manager.BaseBoardManager;
import pl.telraria.manager.BoardManager;
import pl.telraria.manager.ExportManager;
import pl.telraria.manager.GrammarManager;
import pl.telraria.manager.ManagerProvider;
import pl.telraria.manager.ScanModeManager;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SpeechConfigurationProvider;
import pl.telraria.manager.SynthManager;
import pl.telraria.model.Board;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.Symbol;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.CloneUtil;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.GrammarMenu;
import pl.telraria.utils.SymbolUtils;
import pl.telraria.view.SymbolView;

import timber.log.Timber;

public class BoardFragment extends BaseBoardFragment implements FixedSymbolsFragment.FixedSymbolsProvider, SymbolGridFragment.ScanProvider, GrammarMenu.WordClickListener {

    /**
     * Every grammar lookup from this fragment carries this tag. The response handler drops any
     * response whose request tag differs, so results meant for other requesters are ignored.
     */
    private final String GRAMMAR_TAG = String.valueOf(BoardFragment.class) + "_grammar_tag";
    private static final String DIALOG_TAG = BoardFragment.class.getName() + "_dialog_tag";
    /**
     * One tag is used for both containers, so removeFixedSymbolsFragment finds the fixed fragment
     * whichever side currently holds it.
     */
    private static final String FIXED_SYMBOLS_TAG = BoardFragment.class.getName() + "_fixeds_tag";
    private static final String KEYBOARD_TAG = String.valueOf(BoardFragment.class) + "_keyboard_tag";

    @Bean
    protected EventBus bus;
    @Bean
    protected ExportManager exportManager;
    @Bean
    protected ScanModeManager scanModeManager;
    /**
     * Optional board to open once views exist. It is cleared after navigation so a repeated setup
     * on the same instance does not navigate again.
     */
    @Nullable
    @FragmentArg
    protected Long destinationId;
    /**
     * Supplies the board whose symbols fill the fixed column. Its board may be null, which
     * getFixedSymbolsCount reports as zero items.
     */
    @Bean
    protected BaseBoardManager fixedSymbolsManager;
    @Bean
    protected ManagerProvider grammarManager;
    @Bean
    protected SettingsManager settingsManager;
    @Bean
    protected SpeechConfigurationProvider speechConfigurationProvider;
    @Bean
    protected AndroidUtils androidUtils;
    @Bean
    protected SymbolUtils symbolUtils;

    @ViewById(R.id.fixed_symbols_left)
    protected View fixedSymbolsLeft;
    @ViewById(R.id.fixed_symbols_right)
    protected View fixedSymbolsRight;
    @ViewById(R.id.dummy_cover)
    protected View dummyCover;
    @ViewById(R.id.grammarmenu_cover)
    protected View grammarmenuCover;
    @ViewById(R.id.content_cover)
    protected View contentCover;

    private FixedSymbolsFragment fixedSymbolsFragment;
    private DialogBarFragment dialogBarFragment;

    /**
     * Cast of the base class's manager; it throws ClassCastException if that manager is not a
     * BoardManager.
     */
    BoardManager getBoardMan() {
        return (BoardManager) boardManager;
    }

    @AfterViews
    @Override
    protected void setup() {
        super.setup();
        // The dialog bar must be set before navigation or any addToDialog call, because
        // addToDialog and the scan executor use it without a null check.
        dialogBarFragment = (DialogBarFragment) ensureFragment(R.id.dialog, DialogBarFragment_.builder().build(), DIALOG_TAG);

        if (destinationId != null) {
            navigateTo(destinationId);
            destinationId = null;
        }
        symbolGridFragment.enableReactOnTouch();
        symbolGridFragment.enableSymbolsSpace();
    }


    @Override
    protected void addToDialog(Symbol symbol) {
        Timber.d("JJBQR3 before dialogBarFragment.addItem" );
        dialogBarFragment.addItem(symbol);
    }

    public BaseBoardManager getFixedSymbolsManager() {
        return fixedSymbolsManager;
    }

    @Override
    public int getFixedSymbolsCount() {
        if (fixedSymbolsManager.getBoard() == null) return 0;
        return fixedSymbolsManager.getBoard().symbolCount();
    }

    @Override
    public DisplayableModel getFixedSymbol(int index) {
        // No null check here, so callers must stay below getFixedSymbolsCount, which is 0 while
        // the board is null.
        return fixedSymbolsManager.getBoard().getSymbol(index);
    }

    @Override
    public void onFixedSymbolClicked(DisplayableModel symbol) {
        // Boards play their own audio unless they are folders marked don't-say. Other symbols play
        // a sound by readable name only. In every case the symbol is still added to the dialog.
        if (symbol instanceof Board) {
            Board board = (Board) symbol;
            if (!(board.isFolder() && board.isDontSay())) clickSoundManager.onClicked(symbol.getReadableName(), board.getAudioB64());
        }  else
            clickSoundManager.onClicked(symbol.getReadableName(), null);

        // The cast requires every fixed symbol to be a Symbol.
        addToDialog((Symbol) symbol);

    }

    @Override
    public int getSelectedFixedItem() {
        return scanModeManager.getSelectedFixedItem();
    }

    @Click(R.id.content_cover)
    protected void contentCover() {
        // The content cover is visible only while scanning. It turns any tap into a scan-mode
        // selection instead of letting it reach the views beneath.
        scanModeManager.onClick();
    }

    @Click(R.id.grammarmenu_cover)
    protected void grammarmenuCover() {
        // Taps go to the menu captured at the last user interaction; this is null before any menu
        // has been opened.
        if (forCoverGrammarMenu != null) forCoverGrammarMenu.onCoverClicked();
    }

    private void updateScanCover() {
        contentCover.setVisibility(isScanEnabled() ? View.VISIBLE : View.GONE);
    }

    protected boolean isScanEnabled() {
        return scanModeManager.isRunning();
    }

    /**
     * Keeps the scan cover in step with scan start and stop.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ScanModeManager.ModeChanged modeChanged) {
        updateScanCover();
    }


    /**
     * Resumed is posted as the last step of onResume.
     */
    public static class Events {
        public static class Resumed {}
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.i("onResume BoardFragment");
        // Scanning starts on every resume and stops in onPause, so it never runs while the
        // fragment is paused.
        scanModeManager.startScan(scanExecutor);

        updateScanCover();
        androidUtils.setDeviceVolume(speechConfigurationProvider.getInitVolume());

        updateFixedSymbolsView();

        createActionButton();

        // In export creation mode the page is captured 1000 ms later, giving the board time to lay
        // out and draw before createPage reads the view.
        if (exportManager.isCreationMode())
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    snapshotToPDF();
                }
            }, 1000);

        bus.post(new Events.Resumed());
    }

    /**
     * Width is recomputed on every call. If the chosen side is already visible, the existing
     * fragment is kept. Switching sides removes the old fragment and adds a new one in the other
     * container. Disabling hides both containers and removes the fragment.
     */
    private void updateFixedSymbolsView() {
        updateFixedSymbolWidth();

        if (settingsManager.getBoardSettings().getFixedButtonsEnabled()) {
            if (settingsManager.getBoardSettings().getFixedButtonsLeft()) {
                if (fixedSymbolsLeft.getVisibility() == View.VISIBLE) return;
                removeFixedSymbolsFragment();
                fixedSymbolsFragment = (FixedSymbolsFragment) ensureFragment(R.id.fixed_symbols_left, FixedSymbolsFragment_.builder().build(), FIXED_SYMBOLS_TAG);

                fixedSymbolsLeft.setVisibility(View.VISIBLE);
                fixedSymbolsRight.setVisibility(View.GONE);
            } else {
                if (fixedSymbolsRight.getVisibility() == View.VISIBLE) return;
                removeFixedSymbolsFragment();
                fixedSymbolsFragment = (FixedSymbolsFragment) ensureFragment(R.id.fixed_symbols_right, FixedSymbolsFragment_.builder().build(), FIXED_SYMBOLS_TAG);

                fixedSymbolsLeft.setVisibility(View.GONE);
                fixedSymbolsRight.setVisibility(View.VISIBLE);
            }
        } else {
            fixedSymbolsLeft.setVisibility(View.GONE);
            fixedSymbolsRight.setVisibility(View.GONE);
            removeFixedSymbolsFragment();
        }
    }

    private void updateFixedSymbolWidth() {
        // Before the fragment is attached to a MainActivity the widths are left unchanged.
        if(getMainActivity() == null){
            return;
        }
        int columns = settingsManager.getBoardSettings().getBoardColumnsPort();
        // Uses the portrait column count in any orientation. For example, a 1080 px screen with 4
        // columns gives 1080 × 1.05 / 5 = 226.8, truncated to 226 px.
        int symbolWidth = (int) (getMainActivity().getScreenWidth() * (1+0.05f) / (columns + 1));

        setViewWidth(fixedSymbolsLeft, symbolWidth);
        setViewWidth(fixedSymbolsRight, symbolWidth);
    }

    private void setViewWidth(View view, int width) {
        Timber.v("set view width " + view + " <- " + width);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    private void removeFixedSymbolsFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FIXED_SYMBOLS_TAG);
        if (fragment != null) {
            // Committing now makes the removal take effect before a following ensureFragment with
            // the same tag looks it up. Allowing state loss avoids an exception when this runs
            // after state was saved.
            getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        fixedSymbolsFragment = null;
    }


    @Override
    public void onPause() {


        // Scanning stops before the base pause runs.
        scanModeManager.stopScan();
        super.onPause();
    }

    @Override
    public void goBack() {
        // While scanning, back first leaves an active grammar-menu scan, otherwise steps back
        // within scan mode. Base navigation happens only when scanning is off.
        if (scanModeManager.isRunning()) {
            if(scanModeManager.isGrammarScanEnabled() && grammarMenu.isGrammarScanRunning()){
                grammarMenu.onBack();
            }else {
                scanModeManager.onBack();
            }
        } else {
            super.goBack();
        }
    }

    @Override
    public boolean canGoBack() {
        // Reports true while scanning so the back press reaches goBack instead of being handled
        // elsewhere.
        if (scanModeManager.isRunning()) return true;
        return super.canGoBack();
    }

    @Override
    public int getSelectedRow() {
        return scanModeManager.getSelectdBoardRow();
    }

    @Override
    public int getSelectedItem() {
        return scanModeManager.getSelectedGridItem();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Deferred with post so the new configuration's layout is applied before the dialog bar,
        // grid and fixed widths are refreshed.
        new Handler().post(() -> {
            if(dialogBarFragment != null){
                dialogBarFragment.update();
            }
            if(symbolGridFragment != null){
                symbolGridFragment.update();
            }
            updateFixedSymbolWidth();
        });
    }

    public int getDialogBarBottom() {
        // Returns the navigation fragment view's height, or 0 when that fragment or its view is
        // absent.
        if (boardNavigationFragment == null || boardNavigationFragment.getView() == null) return 0;
        return boardNavigationFragment.getView().getHeight();
    }

    /**
     * grammarMenu is the menu configured for the next lookup. prevGrammarMenu is the menu last
     * opened, handed over and cleared at user interaction. forCoverGrammarMenu receives taps on
     * the grammar cover. After an open, isGrammarMenuCreated is false, so createActionButton
     * builds a fresh menu.
     */
    GrammarMenu grammarMenu, prevGrammarMenu, forCoverGrammarMenu;
    boolean isGrammarMenuCreated;

    @Override
    public void symbolClicked(SymbolView symbolView, Symbol symbol) {
        Timber.d("JJBQR3 symbolClicked lastClSymbolView: " + lastClickedSymbolView);
        Timber.d("JJBQR3 symbolClicked lastClickedSymbol: " + lastClickedSymbol );
        // Window coordinates are stored so showGrammarResults can place the menu after the
        // asynchronous response, when the view may have changed.
        if (symbolView != null) symbolView.getLocationInWindow(lastClickedSymbolLocation);
        log("JJBQR3 symbol clicked " + symbol + " " + symbol.getId() + ", is folder: " + symbol.isFolder() + " location " + lastClickedSymbolLocation[0] + ", " + lastClickedSymbolLocation[1]);
        // Boards that are not Visible are ignored entirely. A non-board symbol clears
        // lastClickedSymbol so addGrammarWord cannot clone a stale board.
        if (symbol instanceof Board) {
            if(((Board) symbol).getVisibility()!= Board.Visibility.Visible){
                Timber.d("JJBQR3 symbol instanceof Board" );
                return;
            }
        }
        else  {
            Timber.d("JJBQR3 lastClickedSymbol = null" );
            lastClickedSymbol = null;
        }

        lastClickedSymbolView = symbolView;

        if (symbol instanceof Board) {
            lastClickedSymbol = (Board) symbol;
            // The base click runs directly when scanning without grammar scan, for folders, or
            // when the grammar value is 1. Otherwise symbols with audio also go directly, and the
            // rest start a lookup that is answered in onEvent(GrammarResultResponse).
            if ((scanModeManager.isEnabled() && !this.settingsManager.getScanSettings().getGrammarScan())|| lastClickedSymbol.isFolder() || lastClickedSymbol.getGrammar() == 1) {
                Timber.d("JJBQR3 symbolClicked else1" );
                super.symbolClicked(symbolView, symbol);
            } else {

                if (symbol.hasAudio()) {
                    super.symbolClicked(symbolView, symbol);
                } else {

                    grammarManager.getGrammarManager().find(GRAMMAR_TAG, symbol.getTitle(), symbol.getTextAsIs(), lastClickedSymbol.getGrammar());

                }
            }
        } else {
            Timber.d("JJBQR3 symbolClicked else2" );
            super.symbolClicked(symbolView, symbol);
        }
    }

    /**
     * The board a chosen grammar word is cloned from; null after a non-board click.
     */
    private Board lastClickedSymbol;
    private SymbolView lastClickedSymbolView;
    private int[] lastClickedSymbolLocation = new int[2];

    private void snapshotToPDF() {

        View view = BoardFragment.this.getView();

        // Captures the whole fragment view as one export page.
        exportManager.createPage(view);
    }


    @org.greenrobot.eventbus.Subscribe
    public void onEvent(GrammarManager.GrammarResultResponse response) {
        if (!GRAMMAR_TAG.equals(response.getRequestTag())) {
            Timber.d("JJBQR3 onEvent if" );
            return;
        }
        log("JJBQR3 L2 response " + response);
        // With no word forms, normal scanning is restarted when grammar scan is on. The original
        // board is then clicked as if no lookup had happened.
        if (response.getWords().isEmpty()) {
            Timber.d("JJBQR3 getWords isEmpty" );
            if(scanModeManager.isEnabled() && settingsManager.getScanSettings().getGrammarScan()){
                scanModeManager.startScan(scanExecutor);
            }
            super.symbolClicked(lastClickedSymbolView, lastClickedSymbol);
            return;
        }

        showGrammarResults(lastClickedSymbolLocation[0], lastClickedSymbolLocation[1], response);
    }

    public void addGrammarWord(String word) {
        Timber.i("addGrammarWord orginal: " + lastClickedSymbol);
        if (lastClickedSymbol == null) return;
        // A flat clone leaves the original board untouched. Only the title and spoken name change
        // to the chosen word, so the dialog receives the inflected form.
        Board newBoard = CloneUtil.cloneFlat(lastClickedSymbol);
        newBoard.setTitle(word);
        newBoard.setSpokenName(word);
        Timber.d("JJBQR3 addGrammarWord copy: " + newBoard);
        super.symbolClicked(lastClickedSymbolView, newBoard);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(MainActivity.OnUserInteraction userInteraction) {
        userInteraction();
    }

    public void userInteraction() {
        log("newhit on user interaction");
        // The menu opened last is handed to the cover and detached from prevGrammarMenu before the
        // delayed close, so a menu opened meanwhile is not closed by this call.
        forCoverGrammarMenu = prevGrammarMenu;
        // the menu opened last time is closed after a short delay
        GrammarMenu openedMenu = prevGrammarMenu;
        prevGrammarMenu = null;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 400 ms, the captured menu is closed only if it is still open. The covers
                // are hidden only if the current grammarMenu is not open, so a menu opened in the
                // meantime keeps them visible.
                if (openedMenu != null && openedMenu.isOpened()) {
                    openedMenu.close();
                    log("newhit close");

                    if (!grammarMenu.isOpened()) {
                        if (dummyCover != null) dummyCover.setVisibility(View.INVISIBLE);
                        if (grammarmenuCover != null) grammarmenuCover.setVisibility(View.INVISIBLE);
                    }
                }
                }

        }, 400);

        // Makes sure a GrammarMenu exists for the next lookup.
        createActionButton();

    }

        /**
         * A new menu is built only after showGrammarResults has cleared the flag, so each opened
         * menu is replaced rather than reconfigured.
         */
        private void createActionButton() {
            log("newhit create " + isGrammarMenuCreated);
            if (!isGrammarMenuCreated) {
                grammarMenu = new GrammarMenu(getActivity(), this);
                grammarMenu.setScanModeManager(scanModeManager);
                isGrammarMenuCreated = true;
            }
        }

    private void showGrammarResults(int x, int y, GrammarManager.GrammarResultResponse response) {
        Timber.d("JJBQR3 showGrammarResults" );
        // Scan-mode grid clicks pass no view, so a missing view is accepted only while grammar
        // scan is on.
        if (lastClickedSymbolView == null && !(scanModeManager.isEnabled() && settingsManager.getScanSettings().getGrammarScan())) {
            toastUtils.dev("no SymbolView");
            return;
        }
        // A response arriving while a menu is still open is dropped.
        if (grammarMenu != null && grammarMenu.isOpened()) {
            return;
        }

        Timber.i("grammar menu open " + response);
        grammarMenu.configure(response);
        // The dummy cover is shown and used as the menu's anchor. userInteraction hides it again
        // once no menu is open.
        dummyCover.setVisibility(View.VISIBLE);
        grammarMenu.open(dummyCover);
        // With grammar scan, scanning moves into the menu and the grammar cover is raised above
        // other views to catch taps.
        if(isScanEnabled() && settingsManager.getScanSettings().getGrammarScan()){
            scanModeManager.startGrammarScan();
            grammarmenuCover.setVisibility(View. VISIBLE);
            grammarmenuCover.bringToFront();
        }

        // Marks the menu for replacement and records it as the one to close at the next user
        // interaction.
        isGrammarMenuCreated = false;
        prevGrammarMenu = grammarMenu;
        log("newhit open");
    }

    @Override
    public void onGrammarWordClicked(GrammarManager.GrammarResultResponse configuration, GrammarManager.Word word) {
        if(configuration != null){
            log("onGrammarWordClicked nextLevel " + configuration.getNextLevel() + " > " + configuration);
        }

        // With no configuration or no next level the word is final: it is added, and normal
        // scanning resumes when grammar scan is on. Otherwise the next level is requested with the
        // same tag, so its response returns to onEvent.
        if (configuration == null || configuration.getNextLevel() == null) {
            addGrammarWord(word.getWord());
            if(scanModeManager.isEnabled() && settingsManager.getScanSettings().getGrammarScan()){
                scanModeManager.startScan(scanExecutor);
            }
        } else {
            grammarManager.getGrammarManager().find(GRAMMAR_TAG,
                    word, configuration.getNextLevel(), configuration.getGrammar());
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(SynthManager.SayStatusChanged statusChanged) {
        // Speech status changes are forwarded only while the grammar menu is open.
        if (grammarMenu != null && grammarMenu.isOpened()) {
            grammarMenu.handleSayStatusChanged(statusChanged);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(KeyEvent event) {
        // Physical key events reach the grammar menu only while it is open.
        if (grammarMenu != null && grammarMenu.isOpened()) {
            grammarMenu.handlePhysicalKeyEvent(event);
        }
    }

    /**
     * ScanModeManager calls these callbacks to highlight and activate parts of the screen. Dialog
     * bar callbacks rely on setup having created dialogBarFragment. Fixed-column callbacks do
     * nothing when the fixed column is disabled.
     */
    private final ScanModeManager.ScanExecutor scanExecutor = new ScanModeManager.ScanExecutor() {

        @Override
        public void selectTopBar() {
            dialogBarFragment.scanSelectAll();
        }

        @Override
        public void unselectTopBar() {
            dialogBarFragment.scanUnselect();
        }

        @Override
        public void selectDialog() {
            dialogBarFragment.scanSelectDialog();
        }

        @Override
        public void selectBackspace() {
            dialogBarFragment.scanSelectBackspace();
        }

        @Override
        public void selectClear() {
            dialogBarFragment.scanSelectClear();
        }

        @Override
        public void unselectGrid() {
            symbolGridFragment.update();
        }

        @Override
        public void selectGridRow(int row) {
            // Scrolls first so the selected row is on screen, then redraws the grid.
            symbolGridFragment.scrollToRow(row);
            symbolGridFragment.update();
        }

        @Override
        public void selectGridItem(int item) {
            symbolGridFragment.scrollToItem(item);
            symbolGridFragment.update();
        }

        @Override
        public void selectFixed() {
            if (fixedSymbolsFragment != null) fixedSymbolsFragment.scanSelectAll();
        }

        @Override
        public void selectKeyboard() {
            dialogBarFragment.scanSelectKeyboard();
        }

        @Override
        public void unselectFixed() {
            if (fixedSymbolsFragment != null) fixedSymbolsFragment.scanSelectNone();
        }

        @Override
        public void selectFixedItem(int item) {
            if (fixedSymbolsFragment != null) fixedSymbolsFragment.scanSelectItem(item);
        }

        @Override
        public int countGridItems() {
            return countItems();
        }

        @Override
        public DisplayableModel getGridItem(int index) {
            return getItem(index);
        }

        @Override
        public void onFixedItemClicked(int index) {
            // Unlike onFixedSymbolClicked, a scan selection adds the symbol without playing a
            // click sound.
            addToDialog(fixedSymbolsManager.getBoard().getSymbol(index));
        }

        @Override
        public void onGridItemClicked(int index) {
            // Passes no view, which is why showGrammarResults accepts a missing view during
            // grammar scan.
            itemClicked(null, items.get(index));
        }

        @Override
        public void onKeyboardClicked() {
            dialogBarFragment.keyboardContainer();
            // After the keyboard is opened, scanning switches to the keyboard.
            scanModeManager.setKeyboardScanning(true);
        }

        @Override
        public void onDialogClicked() {
            dialogBarFragment.onDialogClicked();
        }

        @Override
        public void onClearClicked() {
            dialogBarFragment.onClearClicked();
        }

        @Override
        public void onBackspaceClicked() {
            dialogBarFragment.onBackspaceClicked();
        }

        @Override
        public DisplayableModel getFixedItem(int index) {
            return fixedSymbolsManager.getBoard().getSymbol(index);
        }

        @Override
        public void onGrammarClicked() {
            // A grammar click in scan mode counts as a user interaction, closing the open menu
            // after the usual delay.
            userInteraction();
        }
    };

}
