/*
 * Runs a symbol search dialog: the query is sent to SymbolSearchManager, and the results are shown
 * in a child SymbolGridFragment that reads them back through the UniversalAdapter.Provider methods
 * here. Typing only updates the clear button and the board's visibility. A search runs once with
 * null at setup, then on the keyboard's search action and on clear. Each manager Changed event
 * calls update, which refreshes the loading indicator, the grid, the board and the menu state. In
 * single mode a tapped symbol goes back to the target fragment. In selectable mode the checked
 * symbols are collected in selectedSymbols, and the Add item sends them back as boards.
 */
package pl.telraria.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.List;

import junit.framework.Assert;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.UniversalAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.SymbolSearchManager;
import pl.telraria.model.Board;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.Symbol;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.SymbolUtils;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Toolbar;

import timber.log.Timber;

@EFragment(R.layout.symbol_search)
public class SymbolSearchFragment extends BaseDialogFragment implements UniversalAdapter.Provider, SymbolGridFragment.OnScrollListener {

    /**
     * Tag passed to ensureFragment in setup for the results grid placed in R.id.board.
     */
    private static final String BOARD_TAG = SymbolSearchFragment.class.getName() + "_board_tag";
    /**
     * Results grid; it pulls items and check state back through this fragment's Provider methods
     * and is redrawn through update().
     */
    private SymbolGridFragment symbolGridFragment;
    @Bean
    protected
    SymbolSearchManager symbolSearchManager;
    @Bean
    protected
    ToastUtils toastUtils;
    @Bean
    protected
    AndroidUtils androidUtils;
    @Bean
    protected
    SymbolUtils symbolUtils;
    @ViewById(R.id.clear_query)
    protected
    View clearQuery;
    @ViewById(R.id.query)
    protected
    EditText query;
    @ViewById(carbon.R.id.time)
    protected
    TextView time;
    @ViewById(R.id.loading)
    protected
    View loading;
    @ViewById(R.id.board)
    protected
    View board;
    @ViewById(R.id.toolbar)
    protected
    Toolbar toolbar;
    /**
     * Chooses single-pick mode, where a tap returns one symbol, or multi-select mode, with check
     * boxes and the Select all and Add menu items.
     */
    @FragmentArg
    protected
    boolean selectable;

    /**
     * Set in setup; updateCopyItem dereferences both, so it must only run after setup.
     */
    MenuItem selectAllMenuItem;
    MenuItem addMenuItem;
    /**
     * Checked symbols in selectable mode, shared by selectAll, onCheckChanged, isChecked and
     * copySelected; contains and remove go by Symbol.equals.
     */
    private final List<Symbol> selectedSymbols = Lists.newArrayList();

    @Override
    public void scrolled() {
        Timber.i("view scrolled");
    }

    /**
     * Fires on every keystroke but does not search; it only shows the clear button when the
     * trimmed query is non-empty and rechecks the board's visibility.
     */
    @TextChange(R.id.query)
    protected void query() {
        Timber.i("CPQuery chng: " + getQuery());
        clearQuery.setVisibility(TextUtils.isEmpty(getQuery()) ? View.GONE : View.VISIBLE);
        updateBackground();
    }

    /**
     * A search starts only on the keyboard's search action, and returning true consumes it; any
     * other action returns false so default handling goes on.
     */
    @EditorAction(R.id.query)
    protected boolean onEditorActionsOnHelloTextView(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            symbolSearchManager.search(getQuery());
            return true;
        }
        return false;
    }

    /**
     * Newlines become spaces before trimming, so "cat\ndog " becomes "cat dog", and input of only
     * whitespace counts as empty.
     */
    private String getQuery() {
        return query.getText().toString().replace('\n', ' ').trim();
    }

    /**
     * Emptying the field also fires query() through the text watcher; the search then runs with an
     * empty string and the keyboard is reopened.
     */
    @Click
    protected void clearQuery() {
        query.setText(null);
        symbolSearchManager.search(getQuery());
        showKeyboard();
    }

    private void showKeyboard() {
        AndroidUtils.showKeyboard(query);
    }

    @Override
    public void onDestroyView() {
        // Must run before super.onDestroyView, because the subclass nulls query right after this
        // method returns.
        hideKeyboard();
        super.onDestroyView();
    }

    private void hideKeyboard() {
        androidUtils.hideKeyboard(query);
    }

    /**
     * Runs once the views are bound; the menus must be inflated before findItem, and the grid must
     * exist before the first search so that update() can redraw it.
     */
    @AfterViews
    protected
    void setup() {
        // Both menus go into the same toolbar, and their items show only in selectable mode.
        toolbar.inflateMenu(R.menu.select_all);
        selectAllMenuItem = toolbar.getMenu().findItem(R.id.menu_select_all);
        selectAllMenuItem.setVisible(selectable);

        toolbar.inflateMenu(R.menu.add);
        addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        addMenuItem.setVisible(selectable);

        toolbar.setNavigationOnClickListener(view -> dismiss());
        toolbar.setOnMenuItemClickListener(new androidx.appcompat.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_select_all:
                        selectAll();
                        return true;
                    case R.id.menu_add:
                        copySelected();
                        return true;
                }
                return false;
            }
        });
        symbolGridFragment = (SymbolGridFragment) ensureFragment(R.id.board, SymbolGridFragment_.builder().build(), BOARD_TAG);
        symbolGridFragment.setSelectable(selectable);

        query.requestFocus();
        AndroidUtils.showKeyboard(query);
        // A null query starts the first search; its results come back through the Changed event.
        symbolSearchManager.search(null);
    }

    /**
     * Toggles the selection: if nothing is checked, every current result is added, otherwise all
     * are cleared. With 2 of 5 checked, a tap gives 0, and the next tap gives 5.
     */
    private void selectAll() {
        if (selectedSymbols.isEmpty()) {
            for (SymbolSearchManager.Result result : symbolSearchManager.getResults()) {
                selectedSymbols.add(result.getSymbol());
            }
        } else {
            selectedSymbols.clear();
        }
        symbolGridFragment.update();
        updateCopyItem();
        toastUtils.dev("sell all " + selectedSymbols.size());
    }

    private void copySelected() {
        // The checked symbols are turned into boards by symbolUtils, and the raw List cast lets
        // them pass as List<Board>. Then both the parent and this dialog close.
        getParent().onSymbolsSelected(getTargetRequestCode(), (List) symbolUtils.toBoard(selectedSymbols));
        getParent().dismiss();
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the manager's current state on every resume.
        update();
        updateCopyItem();
    }

    /**
     * Select all is enabled only when there are results, and Add only when at least one symbol is
     * checked.
     */
    private void updateCopyItem() {
        selectAllMenuItem.setEnabled(!symbolSearchManager.getResults().isEmpty());
        addMenuItem.setEnabled(!selectedSymbols.isEmpty());
    }

    /**
     * Common refresh for resume and Changed events; the subclass skips it while no activity is
     * attached.
     */
    protected void update() {
        loading.setVisibility(symbolSearchManager.isLoading() ? View.VISIBLE : View.GONE);
        symbolGridFragment.update();
        updateBackground();
        updateCopyItem();
    }

    private void updateBackground() {
        // && binds tighter than ||, so the board shows when there are results and no load is
        // running, or whenever the query is non-empty. Results 0 with query "ab" show it; 3
        // results while loading with an empty query hide it. INVISIBLE keeps the layout space.
        board.setVisibility(symbolSearchManager.getResults().size() != 0 && !symbolSearchManager.isLoading() || !TextUtils.isEmpty(getQuery()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public DisplayableModel getItem(int index) {
        // The index must be below countItems; it maps straight to the manager's result list.
        return symbolSearchManager.getResults().get(index).getSymbol();
    }

    @Override
    public RecyclerViewDragDropManager getDragManager() {
        return null;
    }

    @Override
    public int countItems() {
        return symbolSearchManager.getResults().size();
    }

    @Override
    public void removeItem(int position) {
    }

    @Override
    public void moveItem(int oldPosition, int newPosition) {
        // Dragging is off (no drag manager, nothing draggable), and a move that still arrives
        // makes Assert.fail throw.
        Assert.fail();
    }

    @Override
    public void itemClicked(View view, DisplayableModel item) {
        // Only Symbol items react; other DisplayableModel types are ignored.
        if (item instanceof Symbol)
            symbolClicked((Symbol) item);
    }

    @Override
    public boolean isItemDraggable(Symbol board) {
        return false;
    }

    @Override
    public float getBoardAlpha(Board board) {
        return 1;
    }

    @Override
    public void onKeyboardItemBind(long keyboardId, EditText item) {

    }

    @Override
    public Boolean isChecked(Symbol symbol) {
        return selectedSymbols.contains(symbol);
    }

    @Override
    public void onCheckChanged(Symbol symbol, boolean checked) {
        // Keeps selectedSymbols in step with the grid check boxes, then re-evaluates whether Add
        // is enabled.
        if (checked)
            selectedSymbols.add(symbol);
        else
            selectedSymbols.remove(symbol);
        updateCopyItem();
    }

    public void symbolClicked(Symbol symbol) {
        // In selectable mode a tap is ignored, because picking happens through the check boxes.
        if (selectable)
            return;
        hideKeyboard();
        Timber.i("symbol clicked " + symbol.getTitle());
        // The parent is read before dismiss and notified after it.
        OnSymbolSelectedListener parent = getParent();
        dismiss();
        parent.onSymbolSelected(getTargetRequestCode(), symbol);
    }

    private OnSymbolSelectedListener getParent() {
        // The target fragment must implement OnSymbolSelectedListener, or the cast throws
        // ClassCastException.
        return (OnSymbolSelectedListener) getTargetFragment();
    }

    @Subscribe
    public void onEvent(SymbolSearchManager.Changed changed) {
        update();
    }

    /**
     * Contract for the target fragment: it takes one picked symbol or the checked set as boards.
     * Its dismiss lets copySelected close it too.
     */
    public interface OnSymbolSelectedListener {
        void onSymbolSelected(int requestCode, Symbol symbol);

        void onSymbolsSelected(int requestCode, List<Board> boards);

        void dismiss();
    }
}
