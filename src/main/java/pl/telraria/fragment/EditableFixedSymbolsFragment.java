/*
 * Shows a parent screen's fixed symbols without keeping its own list. Items, counts and clicks all
 * come from the EditableFixedSymbolsProvider that findParent returns. In edit mode, board symbols
 * can be dragged; a drop maps both positions to the parent's indexes by id, moves the board,
 * notifies the parent and redraws. Board visibility is shown through alpha.
 */
package pl.telraria.fragment;

import android.view.View;
import android.widget.EditText;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import pl.telraria.model.Board;
import pl.telraria.model.DisplayableItemType;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.Symbol;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class EditableFixedSymbolsFragment extends FixedSymbolsFragment {
    protected ToastUtils toastUtils;

    /**
     * Looked up on each call rather than cached, so every method talks to the provider findParent
     * returns at that moment.
     */
    protected EditableFixedSymbolsProvider getParent() {
        return (EditableFixedSymbolsProvider)findParent(EditableFixedSymbolsProvider.class);
    }

    @Override
    public void itemClicked(View view, DisplayableModel item) {
        getParent().fixedItemClicked(view,  item);
    }

    @Override
    public void removeItem(int index) {

    }

    @Override
    public RecyclerViewDragDropManager getDragManager() {
        return symbolGridFragment.getDragManager();
    }

    @Override
    public DisplayableModel getItem(int index) {
        return getParent().getFixedSymbol(index);
    }

    @Override
    public int countItems() {
        return getParent().getFixedSymbolsCount();
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        Timber.i("drag test moveA " + fromPosition + " " + toPosition);
        if (fromPosition == toPosition) return;
        // Positions are turned into ids and then into the parent's indexes, so the move works on
        // the parent's own list. An id that is not found gives a negative index, and the move is
        // dropped.
        int fromIndex = getParent().indexOfFixedItem(getItem(fromPosition).getId());
        int toIndex = getParent().indexOfFixedItem(getItem(toPosition).getId());
        Timber.i("drag test moveB " + fromIndex + " " + toIndex);
        if (fromIndex < 0 || toIndex < 0) return;
        Board board = getParent().removeFixedSymbol(fromIndex);
        Timber.i("drag test moveB " + board);
        // toIndex was found before the removal. If addFixedSymbol inserts like List.add, moving
        // A,B,C,D from 1 to 3 removes B and inserts it at 3, giving A,C,D,B.
        getParent().addFixedSymbol(toIndex, board);
        // The parent is told of the new order first, then this grid redraws through update.
        getParent().updateFixedSymbols();
        update();
    }

    @Override
    public boolean isItemDraggable(Symbol item) {
        Timber.i("drag test " + getParent().isEditable() + " " + item.getItemType());
        // Only board symbols move, and only while the parent is editable.
        return getParent().isEditable() && item.getItemType() == DisplayableItemType.BoardSymbol;
    }

    @Override
    public float getBoardAlpha(Board board) {
        // In edit mode a cut board shows at 0.7, a visible one at 1.0 and a hidden one at 0.6 so
        // it stays reachable. Outside edit mode hidden boards get 0.0.
        return getParent().isEditable() ? (getParent().isSymbolCut(board) ? 0.7f : (board.getVisibility() == Board.Visibility.Visible ? 1.0f : 0.6f)) :
                (board.getVisibility() == Board.Visibility.Visible ? 1.0f : 0.0f);
    }

    @Override
    public Boolean isChecked(Symbol symbol) {
        return null;
    }

    @Override
    public void onCheckChanged(Symbol symbol, boolean checked) {
    }

    @Override
    public void onKeyboardItemBind(long id, final EditText keyboardLabel) {
    }

    /**
     * The parent must provide lookup by id, insert and remove for reordering, a change notice,
     * click handling, and the edit and cut states that drive dragging and alpha.
     */
    public interface EditableFixedSymbolsProvider extends FixedSymbolsProvider {
        int indexOfFixedItem(long id);

        void addFixedSymbol(int index, Board board);

        Board removeFixedSymbol(int fromIndex);

        void updateFixedSymbols();

        void fixedItemClicked(View view, DisplayableModel item);

        boolean isEditable();

        boolean isSymbolCut(DisplayableModel model);
    }
}
