/*
 * Shows one board of symbols at a time in a child grid fragment, with an optional navigation
 * fragment and an on-demand search fragment. Each navigation rebuilds the items list from the
 * current board: front buttons, then visible child symbols, then end buttons. The grid reads that
 * list through the adapter provider methods. Clicks go from itemClicked to symbolClicked, which
 * plays a sound and then either opens a folder or hands the symbol to addToDialog. The path list
 * and currentBoard hold the navigation state, and forward jumps may be deferred on a main-thread
 * handler that back, home and view teardown cancel.
 */
package pl.telraria.fragment;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.common.collect.Lists;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.SpecialButtonFactory;
import pl.telraria.adapter.UniversalAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.BaseBoardManager;
import pl.telraria.manager.BoardManager;
import pl.telraria.manager.ClickSoundManager;
import pl.telraria.manager.RegistrationManager;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SymbolConfigurationProvider;
import pl.telraria.model.Board;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.Symbol;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.SymbolView;

import timber.log.Timber;

public class BaseBoardFragment extends BaseFragment implements
        UniversalAdapter.Provider,
        BoardNavigationFragment.NavigationProvider,
        BoardSearchFragment.BoardSearchListener {

    protected static final String NAVI_TAG = BaseBoardFragment.class.getName() + "_navi_tag";
    protected static final String BOARD_TAG = BaseBoardFragment.class.getName() + "_board_tag";
    public static final String BRD_SEARCH_TAG = BaseBoardFragment.class.getName() + "_search_tag";

    protected BaseBoardManager boardManager;

    protected SpecialButtonFactory specialButtonFactory;

    protected ToastUtils toastUtils;

    protected ClickSoundManager clickSoundManager;

    protected SymbolConfigurationProvider symbolConfigurationProvider;

    protected SettingsManager baseSettingsManager;

    protected SymbolGridFragment symbolGridFragment;

    protected BoardNavigationFragment boardNavigationFragment;

    private BoardSearchFragment boardSearchFragment;

    /**
     * Runs deferred forward jumps on the main thread; navigateBack, navigateHome and onDestroyView
     * remove its pending callbacks, so a late jump cannot undo them.
     */
    private final Handler navigationHandler = new Handler(Looper.getMainLooper());

    /**
     * Boards from just below the root down to the current one; empty means the root board is
     * shown. Its size drives canNavigateBack and the navigation titles.
     */
    final LinkedList<Board> path = Lists.newLinkedList();

    /**
     * A single slot: each forward jump overwrites it. Example: root scrolled to 10, open A (saves
     * 10), scroll A to 5, open B (saves 5); back to A restores 5, and back to root again restores
     * 5.
     */
    private int recyclerPosition = 0; // scroll position restored when navigating back

    /**
     * Adapter backing list, rebuilt from scratch by updateCurrentBoard; positions given to getItem
     * index straight into it.
     */
    final List<DisplayableModel> items = Lists.newArrayList();

    /**
     * getView() is read without a null check, so this needs a created view. ensureFragment keeps a
     * child already attached under the same tag and class, so repeated calls do not recreate the
     * children.
     */
    protected void setup() {
        final boolean searchVisible = baseSettingsManager.getBoardSettings().getShowSearchSymbol();
        boolean hasSeparateNavigation = getView().findViewById(R.id.navigation) != null;
        // Only layouts with a navigation container get this fragment; elsewhere
        // boardNavigationFragment stays null, which update() checks for.
        if (hasSeparateNavigation) {    
            boardNavigationFragment = (BoardNavigationFragment) ensureFragment(R.id.navigation, BoardNavigationFragment_.builder().searchVisible(searchVisible).build(), NAVI_TAG);
        }
        symbolGridFragment = (SymbolGridFragment) ensureFragment(R.id.board, SymbolGridFragment_.builder().build(), BOARD_TAG);
        // From API 35 the board container is padded by the bottom system-bar inset so symbols stay
        // clear of the bars; returning CONSUMED stops the insets from reaching its children.
        if (Build.VERSION.SDK_INT >= 35) { // Android 15
            View view = getView(); 
            if (view != null) { 
                View boardView = view.findViewById(R.id.board); 
                if (boardView != null) { 
                    ViewCompat.setOnApplyWindowInsetsListener( boardView,
                            (v, insets) -> { 
                                v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                                return WindowInsetsCompat.CONSUMED; });
                }
            }
        }
        // Runs last because updateCurrentBoard calls symbolGridFragment.update(), which needs the
        // grid fragment set above.
        ensureCurrentBoard();
    }

    protected void update() {
        if (boardNavigationFragment != null) {
            boardNavigationFragment.update();
        }
        symbolGridFragment.update();
    }

    /**
     * A registration change refreshes the children but keeps the item list.
     */
    @Subscribe
    public void onEvent(RegistrationManager.Changed changed) {
        update();
    }

    public BaseBoardManager getBoardManager() {
        return boardManager;
    }

    @Override
    public RecyclerViewDragDropManager getDragManager() {
        return symbolGridFragment.getDragManager();
    }

    @Override
    public DisplayableModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int countItems() {
        return items.size();
    }

    /**
     * These provider hooks do nothing in this class: no item can be removed, dragged, moved or
     * checked, and isChecked answers null.
     */
    @Override
    public void removeItem(int position) {

    }

    @Override
    public boolean isItemDraggable(Symbol symbol) {
        return false;
    }

    @Override
    public void moveItem(int from, int to) {

    }

    @Override
    public void onCheckChanged(Symbol task, boolean checked) {

    }

    @Override
    public void onKeyboardItemBind(long id, EditText text) {

    }

    @Override
    public Boolean isChecked(Symbol task) {
        return null;
    }

    /**
     * Home and back buttons navigate, and board symbols go to symbolClicked with the view cast to
     * SymbolView. Any other type only shows a developer toast.
     */
    @Override
    public void itemClicked(View view, DisplayableModel itemAt) {
        log("JJBQR3 item clicked " + itemAt.getItemType() + " " + itemAt);
        switch (itemAt.getItemType()) {
            case HomeButton:
                navigateHome();
                break;
            case BackButton:
                navigateBack();
                break;
            case BoardSymbol:
                Symbol symbol = (Symbol) itemAt;
                symbolClicked((SymbolView) view, symbol);
                break;
            default:
                toastUtils.dev("UNKN " + itemAt.getItemType());
        }
    }

    protected void log(String s) {
        Timber.i("BRDF " + s);
    }

    @Override
    public float getBoardAlpha(Board board) {
        // Boards that are neither Visible nor Gone stay in the grid (filterVisible keeps them) but
        // are drawn fully transparent.
        return board.getVisibility() == Board.Visibility.Visible ? 1f : 0f;
    }

    public void symbolClicked(SymbolView symbolView, Symbol symbol) {
        log("JJBQR3 symbol clicked " + symbol.getId()+", is folder: "+symbol.isFolder() + " " + symbol);
        boolean checkVisibility = symbol instanceof Board;
        // Outside edit mode a board that is not Visible ignores clicks; isEditMode is false here,
        // so only an overriding subclass makes such boards clickable.
        if (checkVisibility) {
            if (
                    ((Board) symbol).getVisibility() != Board.Visibility.Visible
                            && !isEditMode()) {
                return;
            }
        }
        // A folder board marked dontSay still reaches the click sound manager, but with a null
        // name and audio; every other symbol passes its readable name and base64 audio.
        if (symbol instanceof Board && ((Board) symbol).isFolder() && ((Board) symbol).isDontSay()) {
            clickSoundManager.onClicked(null, null);
        } else {
            clickSoundManager.onClicked(symbol.getReadableName(), symbol.getAudioB64());
        }
        // A folder opens through navigateTo, possibly after the change delay. With alwaysAdd it is
        // also added to the dialog at once, before any delayed jump, while a non-folder is only
        // added.
        if (symbol.isFolder()) {
            navigateTo(symbol.getId());
            if (symbol instanceof Board && ((Board) symbol).isAlwaysAdd()) {
                Timber.d("JJBQR3 before addToDialog1");
                addToDialog(symbol);
            }
        } else {
            Timber.d("JJBQR3 before addToDialog2");
            addToDialog(symbol);
        }
    }

    protected boolean isEditMode() {
        return false;
    }

    /**
     * Here it only logs; overriding classes do the actual collecting.
     */
    protected void addToDialog(Symbol symbol) {
        Timber.d("JJBQR3 inside addToDialog BBF");
    }

    private Board currentBoard;

    public Board getCurrentBoard() {
        return currentBoard;
    }

    /**
     * An empty path makes the manager's root board current; otherwise the deepest path entry is
     * current, e.g. path [A, B] gives B.
     */
    void ensureCurrentBoard() {
        if (path.isEmpty()) {
            setCurrentBoard(getBoardManager().getBoard());
        } else {
            setCurrentBoard(path.getLast());
        }
    }

    protected void setCurrentBoard(Board currentBoard) {
        log("set current board: " + currentBoard);
        this.currentBoard = currentBoard;
        updateCurrentBoard();
    }

    /**
     * The current board is first reset from the held path. Then, below the root, the whole path is
     * looked up again by the last id, so it is rebuilt from the changed data; that second step
     * honours the change delay.
     */
    @Subscribe
    public void onEvent(final BoardManager.Changed event) {
        ensureCurrentBoard();
        if (!path.isEmpty()) {
            navigateTo(path.getLast().getId());
        }
    }

    /**
     * Gives [Home, s1, s2, ..., Back] when home is at the start and back at the end; a null
     * current board leaves only the buttons.
     */
    protected void updateCurrentBoard() {
        items.clear();
        addFrontButtons();
        if (currentBoard != null) {
            List<Board> symbols = getCurrentBoard().getSymbols();
            List<Board> visibleSymbols = filterVisible(symbols);
            items.addAll(visibleSymbols);
        }
        addBackButtons();
        symbolGridFragment.update();
    }

    /**
     * Only Gone is dropped; every other visibility is kept.
     */
    protected List filterVisible(List<Board> symbols) {
        List<Board> result = Lists.newArrayList();
        for (Board symbol : symbols) {
            Board.Visibility visibility = symbol.getVisibility();
            if (visibility != Board.Visibility.Gone) {
                result.add(symbol);
            }
        }
        return result;
    }

    /**
     * Buttons appear only below the root. Each goes here only when configured for the end, and
     * addFrontButtons takes the other case, so each button is added at most once per rebuild.
     */
    protected void addBackButtons() {
        if (symbolConfigurationProvider.isHomeButtonVisible() && canNavigateBack()) {
            if (symbolConfigurationProvider.isHomeButtonAtEnd()) {
                items.add(specialButtonFactory.getHomeSymbol());
            }
        }
        if (symbolConfigurationProvider.isBackButtonVisible() && canNavigateBack()) {
            if (symbolConfigurationProvider.isBackButtonAtEnd()) {
                items.add(specialButtonFactory.getBackSymbol());
            }
        }
    }

    protected void addFrontButtons() {
        if (symbolConfigurationProvider.isHomeButtonVisible() && canNavigateBack()) {
            if (!symbolConfigurationProvider.isHomeButtonAtEnd()) {
                items.add(specialButtonFactory.getHomeSymbol());
            }
        }
        if (symbolConfigurationProvider.isBackButtonVisible() && canNavigateBack()) {
            if (!symbolConfigurationProvider.isBackButtonAtEnd()) {
                items.add(specialButtonFactory.getBackSymbol());
            }
        }
    }

    @Override
    public boolean canGoBack() {
        return canNavigateBack();
    }

    protected boolean canNavigateBack() {
        return getPathLevelCount() > 0;
    }

    @Override
    public void goBack() {
        navigateBack();
    }

    /**
     * Removing from an empty path is caught and logged, so back at the root just redisplays the
     * root board. The saved scroll position is handed to the grid before the rebuild.
     */
    protected void navigateBack() {
        navigationHandler.removeCallbacksAndMessages(null);
        try {
            path.removeLast();
        } catch (final NoSuchElementException ex) {
            Timber.e("NoSuchElementException handled during navigating back");
        }
        if (path.isEmpty()) {
            currentBoard = getBoardManager().getBoard();
        } else {
            currentBoard = path.getLast();
        }
        symbolGridFragment.setRecyclerPosition(recyclerPosition);
        updateCurrentBoard();
        // Also refreshes the navigation fragment, so the grid is updated a second time.
        update();
    }

    @Override
    public void navigateHome() {
        navigationHandler.removeCallbacksAndMessages(null);
        path.clear();
        if (path.isEmpty()) {
            currentBoard = getBoardManager().getBoard();
        } else {
            currentBoard = path.getLast();
        }
        symbolGridFragment.setRecyclerPosition(recyclerPosition);
        updateCurrentBoard();
        update();
    }

    /**
     * The path is looked up right away, so a delayed jump uses the boards found at click time. The
     * delay is in seconds: 0.5 posts the jump 500 ms later, and below 0.01 it runs at once.
     */
    @Override
    public void navigateTo(final long id) {
        Timber.i("FIND navigateTo " + id);
        final LinkedList<Board> found = getBoardManager().find(id);
        Timber.i("FIND navigateTo result" + found);
        float delay = baseSettingsManager.getBoardSettings().getChangeDelay();
        if (delay < 0.01f) {
            navigateToImpl(found);
        } else {
            navigationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToImpl(found);
                }
            }, (long) (1000 * delay));
        }
    }

    /**
     * found must hold at least one board, since its last element is read first. Its first element
     * is dropped from path: [root, A, B] gives path [A, B] with B current, and [root] gives an
     * empty path with root current. The grid's scroll position is saved, then the grid is reset to
     * the top.
     */
    private void navigateToImpl(LinkedList<Board> found) {
        log("set current board: " + currentBoard);
        currentBoard = found.getLast();
        path.clear();
        path.addAll(found);
        recyclerPosition = symbolGridFragment.getRecyclerPosition();
        if (!path.isEmpty()) {
            path.removeFirst();
        }
        symbolGridFragment.setRecyclerPosition(0);
        updateCurrentBoard();
        update();
    }

    @Override
    public int getPathLevelCount() {
        return path.size();
    }

    @Override
    public Long getPathLevelId(int i) {
        // Index 0 is the shallowest board below the root, and getPathLevelCount()-1 is the current
        // one.
        return path.get(i).getId();
    }

    @Override
    public String getPathLevelTitle(int i) {
        return path.get(i).getTitle();
    }

    @Override
    public void onSearchClicked() {
        // Forces a fresh search fragment into its frame on every click, with no back-stack entry.
        boardSearchFragment = (BoardSearchFragment) replaceFragment(R.id.board_search_frame, BoardSearchFragment_.builder().build(), BRD_SEARCH_TAG, false, true);
    }

    public boolean isSearchVisible() {
        return getChildFragmentManager().findFragmentByTag(BRD_SEARCH_TAG) != null;
    }

    /**
     * Null at the root, otherwise the current board's id.
     */
    public Long getDestinationId() {
        return path.isEmpty() ? null : path.getLast().getId();
    }

    @Override
    public void onDestroyView() {
        // Drops pending delayed jumps so none runs after the view is gone.
        navigationHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
