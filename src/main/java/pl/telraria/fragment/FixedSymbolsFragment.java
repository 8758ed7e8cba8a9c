/*
 * Shows a parent-supplied list of fixed symbols in a single-column grid and sends taps on them
 * back to that parent. The items, their count, the selected index and the click handling all come
 * from the nearest FixedSymbolsProvider ancestor, so this fragment holds no symbol data of its
 * own. setup() creates the inner grid, and update() does nothing until it has run. The scan
 * methods show or hide a cover view over the list, or scroll the grid to one item. A
 * FixedSymbolsManager.Changed event redraws the grid.
 */
package pl.telraria.fragment;

import android.os.Build;
import android.view.View;
import android.widget.EditText;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.UniversalAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.FixedSymbolsManager;
import pl.telraria.manager.GrammarManager;
import pl.telraria.model.Board;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.Symbol;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.SymbolView;

import timber.log.Timber;

public class FixedSymbolsFragment extends BaseFragment implements UniversalAdapter.Provider, SymbolGridFragment.ScanProvider {
    /**
     * Tag built from the class name plus a suffix. It is passed to ensureFragment together with
     * the R.id.board container.
     */
    protected static final String BOARD_TAG = FixedSymbolsFragment.class.getName() + "_board_tag";

    protected GrammarManager grammarManager;
    protected SymbolGridFragment symbolGridFragment;
    /**
     * Set only when a visible Board is tapped, and cleared when a non-board symbol is tapped. A
     * tap on a hidden board leaves it unchanged.
     */
    private Board lastClickedSymbol;
    private SymbolView lastClickedSymbolView;
    /**
     * Reused two-element [x, y] buffer that getLocationInWindow fills on each tap.
     */
    private int[] lastClickedSymbolLocation = new int[2];

    protected ToastUtils toastUtils;
    protected View scanCover;

    /**
     * Shows the cover over the whole list to mark every item as selected by the scan, then
     * redraws.
     */
    public void scanSelectAll() {
        scanCover.setVisibility(View.VISIBLE);
        update();
    }

    public void scanSelectNone() {
        scanCover.setVisibility(View.GONE);
        update();
    }

    /**
     * Scrolls the grid to the item at itemPos before redrawing, so the scanned item is on screen.
     */
    public void scanSelectItem(final int itemPos) {
        symbolGridFragment.scrollToItem(itemPos);
        symbolGridFragment.update();
    }

    @Override
    public int getSelectedItem() {
        // The selection index is kept by the parent, not by this fragment.
        return getParent().getSelectedFixedItem();
    }

    public void update() {
        // The null check covers scan calls or change events that arrive before setup() has created
        // the grid.
        if (symbolGridFragment != null) {
            symbolGridFragment.update();
        }
    }

    protected void setup() {
        symbolGridFragment = (SymbolGridFragment) ensureFragment(R.id.board, SingleColumnSymbolGridFragment_.builder().build(), BOARD_TAG);
        symbolGridFragment.setDraggable(true);
        symbolGridFragment.enableSymbolsSpace();

        // Handle bottom insets for symbolGridFragment on API 35+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = getView();
            // getView() can be null here; in that case no inset listener is installed.
            if (rootView != null) {
                View symbolGridView = rootView.findViewById(R.id.board);
                if (symbolGridView != null) {
                    ViewCompat.setOnApplyWindowInsetsListener(symbolGridView, (v, windowInsets) -> {
                        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                        // Only the bottom inset is applied, as padding, and left, top and right
                        // stay zero. For example, a 48 px bottom system bar gives padding (0, 0,
                        // 0, 48).
                        v.setPadding(0, 0, 0, insets.bottom);
                        // Returning CONSUMED stops the insets from being sent on to the grid's
                        // children, so they are not padded a second time.
                        return WindowInsetsCompat.CONSUMED;
                    });
                }
            }
        }
    }

    private FixedSymbolsProvider getParent() {
        return (FixedSymbolsProvider) findParent(FixedSymbolsProvider.class);
    }

    protected void log(final String text) {
        // Every message gets the same fixed prefix, so this fragment's log lines can be filtered.
        Timber.i("FXSB " + text);
    }

    @Override
    public void itemClicked(View view, DisplayableModel item) {
        log("item clicked " + item.getItemType() + " " + item);
        // Only BoardSymbol items are handled. Any other type falls through to a developer toast
        // that names the type.
        switch (item.getItemType()) {
            case BoardSymbol:
                symbolClicked((SymbolView) view, (Symbol) item);
                return;
        }

        toastUtils.dev("UNKN " + item.getItemType());
    }

    public void symbolClicked(final SymbolView view, final Symbol symbol) {
        // Window coordinates are captured first. In this method they are used only in the log
        // line.
        view.getLocationInWindow(lastClickedSymbolLocation);

        log("symbol clicked " + symbol + " " + symbol.getId() + ", is folder: " + symbol.isFolder() +
                " location " + lastClickedSymbolLocation[0] + ", " + lastClickedSymbolLocation[1]);

        boolean isBoard = symbol instanceof Board;
        if (isBoard) {
            Board boardSymbol = (Board) symbol;
            // Taps on hidden boards are dropped entirely, with no state change and no callback.
            // This matches getBoardAlpha, which draws them with alpha 0.
            if (boardSymbol.getVisibility() != Board.Visibility.Visible) {
                return;
            }
        } else {
            lastClickedSymbol = null;
        }

        // Both branches then report the tap to the parent in the same way. Only boards are
        // remembered in lastClickedSymbol.
        lastClickedSymbolView = view;
        if (isBoard) {
            lastClickedSymbol = (Board) symbol;
            getParent().onFixedSymbolClicked(symbol);
        } else {
            getParent().onFixedSymbolClicked(symbol);
        }
    }

    @Override
    public void onKeyboardItemBind(long itemId, EditText edittext) {
    }

    @Override
    public DisplayableModel getItem(int position) {
        return getParent().getFixedSymbol(position);
    }

    @Override
    public int countItems() {
        return getParent().getFixedSymbolsCount();
    }

    @Override
    public int getSelectedRow() {
        // -1 means no row is ever reported as selected.
        return -1;
    }

    @Override
    public boolean isItemDraggable(Symbol it) {
        // Every symbol reports as not draggable, and getDragManager supplies no manager.
        return false;
    }

    @Override
    public float getBoardAlpha(Board board) {
        // A Visible board is drawn opaque (1); any other visibility is drawn fully transparent
        // (0).
        return board.getVisibility() == Board.Visibility.Visible ? 1 : 0;
    }

    @Override
    public Boolean isChecked(Symbol symbol) {
        // Checked state is not tracked: this returns null for every symbol, and the check, remove
        // and move callbacks below do nothing.
        return null;
    }

    @Override
    public void onCheckChanged(Symbol symbol, boolean isChecked) {
    }

    @Override
    public RecyclerViewDragDropManager getDragManager() {
        return null;
    }

    @Override
    public void removeItem(int position) {
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
    }

    @Subscribe
    public void onEvent(FixedSymbolsManager.Changed evt) {
        // Any change to the fixed symbols redraws the grid.
        update();
    }

    /**
     * Contract that the hosting ancestor implements to feed the list and receive taps. It is
     * looked up through findParent on every call, not cached.
     */
    public interface FixedSymbolsProvider {
        DisplayableModel getFixedSymbol(int position);

        int getFixedSymbolsCount();

        int getSelectedFixedItem();

        void onFixedSymbolClicked(DisplayableModel fixedSymbol);
    }
}
