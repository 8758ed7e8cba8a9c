/*
 * Presents one mixed list of DisplayableModel items in a RecyclerView. The view type is the
 * ordinal of each item's DisplayableItemType, and that type picks one of three sub-adapters to
 * create and bind the holder. The class is also the Provider of all three sub-adapters (wired in
 * setup), so their data and click callbacks come back here and are turned into calls on this
 * adapter's own Provider. The position is the same index in the mixed list. Vertical swipes up or
 * down remove the item, with long-press dragging paused until the slide ends. setProvider must be
 * called before RecyclerView queries the adapter.
 */
package pl.telraria.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import pl.telraria.manager.DialogConfigurationProvider;
import pl.telraria.model.Board;
import pl.telraria.model.DisplayableItemType;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.KeyboardItem;
import pl.telraria.model.Symbol;
import pl.telraria.view.SymbolView;

import timber.log.Timber;

public class UniversalAdapter extends RecyclerView.Adapter<AbstractDraggableSwipeableItemViewHolder>
            implements SwipeableItemAdapter<AbstractDraggableSwipeableItemViewHolder>,
            DraggableItemAdapter<AbstractDraggableSwipeableItemViewHolder>,
            KeyboardAdapter.Provider,
            DialogSymbolAdapter.Provider,
            SymbolAdapter.Provider {

    /**
     * Source of the mixed item list and the sink for clicks, moves, removals and checkbox changes.
     * isChecked may return null to mean the item shows no checkbox.
     */
    public interface Provider {
        void onKeyboardItemBind(long id, EditText editText);
        int countItems();
        DisplayableModel getItem(int position);

        void itemClicked(View v, DisplayableModel item);
        RecyclerViewDragDropManager getDragManager();
        void removeItem(int position);

        void moveItem(int fromPosition, int toPosition);
        boolean isItemDraggable(Symbol item);

        Boolean isChecked(Symbol item);
        void onCheckChanged(Symbol item, boolean newState);

        float getBoardAlpha(Board d);
    }

    /**
     * Filled by the subclass init_ before setup, which needs all three sub-adapters to exist.
     */
    protected DialogSymbolAdapter dialogSymbolAdapter;
    protected KeyboardAdapter keyboardAdapter;
    protected SymbolAdapter symbolAdapter;
    protected DialogConfigurationProvider dialogConfigurationProvider;
    private Provider provider;
    /**
     * Controls checkbox visibility in getCheckboxState; it defaults to false, so no checkboxes
     * appear until setSelectable(true).
     */
    private boolean selectable;
    private boolean editable;

    /**
     * Making this object the sub-adapters' provider is what routes their getSymbol,
     * getKeyboardItem and removal calls into the mixed list.
     */
    protected void setup() {
        if (!hasStableIds()) setHasStableIds(true);
        dialogSymbolAdapter.setProvider(this);
        keyboardAdapter.setProvider(this);
        symbolAdapter.setProvider(this);
    }

    /**
     * These three methods only configure symbolAdapter, which renders every symbol and button type
     * here.
     */
    public void enableReactOnTouch() {
        symbolAdapter.setEnableReactOnTouch(true);
    }


    public void enableSymbolsSpace() {
        symbolAdapter.setEnableSymbolsSpace(true);
    }

    public void setColumnCount(int columnCount) {
        symbolAdapter.setColumnCount(columnCount);
    }

    @Override
    public boolean onCheckCanStartDrag(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
        // getSymbol casts the item, so the item at this position must be a Symbol or a
        // ClassCastException is thrown.
        return canStartDrag(getSymbol(position));
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(AbstractDraggableSwipeableItemViewHolder holder, int position) {
        // It only logs; the library treats a null range as no restriction.
        Timber.i("getdragra " + position );
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Forwarded as is; unlike SymbolAdapter.onMoveItem, equal positions are not filtered out
        // here.
        getProvider().moveItem(fromPosition, toPosition);
    }

    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {

    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return false;
    }

    @Override
    public void onKeyboardItemBind(long id, EditText editText) {
        getProvider().onKeyboardItemBind(id, editText);
    }

    @Override
    public KeyboardItem getKeyboardItem(int position) {
        // The item at this position must be a KeyboardItem, or the cast throws.
        return (KeyboardItem) getProvider().getItem(position);
    }

    @Override
    public RecyclerViewDragDropManager getDragManager() {
        return getProvider().getDragManager();
    }

    @Override
    public int getTextColor() {
        return dialogConfigurationProvider.getTextColor();
    }

    @Override
    public float getTextSize() {
        return dialogConfigurationProvider.getTextSize();
    }

    @Override
    public void removeDialogItem(int position) {
        Timber.i("removedi dialog adapter");
        // The item is removed from the provider only; no notification is sent from this method.
        getProvider().removeItem(position);
    }

    @Override
    public int countSymbols() {
        // SymbolAdapter.getItemCount calls this method, so that count must never be requested from
        // symbolAdapter; the list size comes from getItemCount below.
        throw new RuntimeException();
    }

    @Override
    public Symbol getSymbol(int position) {
        return (Symbol) getProvider().getItem(position);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        getProvider().moveItem(fromPosition, toPosition);
    }

    @Override
    public void symbolClicked(View view, Symbol symbol) {
        // Symbol clicks are reported to the provider as generic item clicks.
        getProvider().itemClicked(view, symbol);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public SymbolView.SymbolListener.CheckboxState getCheckboxState(Symbol symbol) {
        // Rules: not selectable gives Invisible; only BoardSymbol items can show a checkbox; a
        // null isChecked gives Invisible; otherwise the Boolean picks checked or unchecked.
        // Example: selectable, a BoardSymbol and isChecked true give VisibleChecked, while an
        // AddButton gives Invisible. A null symbol fails on getItemType when selectable.
        if (!selectable) return SymbolView.SymbolListener.CheckboxState.Invisible;
        if (symbol.getItemType() == DisplayableItemType.BoardSymbol) {
            // isChecked is called twice, so it must return the same answer on both calls.
            if (getProvider().isChecked(symbol) == null) return SymbolView.SymbolListener.CheckboxState.Invisible;
            return getProvider().isChecked(symbol) ? SymbolView.SymbolListener.CheckboxState.VisibleChecked : SymbolView.SymbolListener.CheckboxState.VisibleUnchecked;
        } else {
            return SymbolView.SymbolListener.CheckboxState.Invisible;
        }
    }

    @Override
    public void onCheckChanged(Symbol symbol, boolean newState) {
        getProvider().onCheckChanged(symbol, newState);
    }

    public boolean canStartDrag(Symbol symbol) {
        return getProvider().isItemDraggable(symbol);
    }

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    @Override
    public AbstractDraggableSwipeableItemViewHolder onCreateViewHolder(ViewGroup parent, int typeInt) {
        // typeInt is the ordinal from getItemViewType; values() maps it back to the enum.
        log("create " + DisplayableItemType.values()[typeInt]);
        switch(DisplayableItemType.values()[typeInt]) {
            case DialogSymbol:
                // The sub-adapters are passed 0 as the view type; SymbolAdapter ignores it.
                return dialogSymbolAdapter.onCreateViewHolder(parent, 0);
            case HomeButton:
            case BackButton:
            case AddButton:
            case AddFixedButton:
            case BoardSymbol:
                // All five button and symbol types share SymbolAdapter's SymbolView holder.
                return symbolAdapter.onCreateViewHolder(parent, 0);
            case DialogKeyboard:
                return keyboardAdapter.onCreateViewHolder(parent, 0);
            default:
                throw new IllegalArgumentException("no subadapter for view type " + typeInt + " aka " + DisplayableItemType.values()[typeInt]);
        }
    }

    private void log(String msg) {
        Timber.i("DADA " + msg);
    }

    @Override
    public void onBindViewHolder(AbstractDraggableSwipeableItemViewHolder holder, int position) {
        // The type is read again from the item, so it must match the type used when the holder was
        // created, or the casts below throw.
        switch(getProvider().getItem(position).getItemType()) {
            case DialogSymbol:
                // The dialog sub-adapter's holder is treated as a SymbolAdapter.Holder.
                SymbolAdapter.Holder symbolHolder = (SymbolAdapter.Holder) holder;
                dialogSymbolAdapter.onBindViewHolder(symbolHolder, position);
                break;
            case HomeButton:
            case BackButton:
            case AddButton:
            case AddFixedButton:
            case BoardSymbol:
                symbolHolder = (SymbolAdapter.Holder) holder;
                symbolAdapter.onBindViewHolder(symbolHolder, position);
                // Holders are recycled, so both branches set visibility, and the non-board branch
                // resets alpha to 1. Otherwise a reused view could keep a board's invisibility or
                // fade.
                if (symbolHolder.getSymbol().getSymbol() instanceof Board) {
                    Board currentBoard = (Board) symbolHolder.getSymbol().getSymbol();

                    float alpha = getProvider().getBoardAlpha(currentBoard);
                    // Near-zero alpha hides the view instead of drawing it transparent. Example: 0
                    // gives INVISIBLE, while 0.5 gives VISIBLE at half opacity.
                    if (alpha < 0.0001f) {
                        symbolHolder.getSymbol().setVisibility(View.INVISIBLE);
                    } else {
                        symbolHolder.getSymbol().setVisibility(View.VISIBLE);
                        symbolHolder.getSymbol().setAlpha(alpha);
                    }
                } else {
                    symbolHolder.getSymbol().setAlpha(1f);
                    symbolHolder.getSymbol().setVisibility(View.VISIBLE);
                }
                break;
            case DialogKeyboard:
                KeyboardAdapter.Holder keyboardHolder = (KeyboardAdapter.Holder) holder;
                keyboardAdapter.onBindViewHolder(keyboardHolder, position);
                break;
            default:
                throw new IllegalArgumentException("no subadapter for item " + position + ", type" + getProvider().getItem(position).getItemType());
        }
    }

    @Override
    public int getItemCount() {
        return getProvider().countItems();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is turned back into the enum in onCreateViewHolder.
        return getProvider().getItem(position).getItemType().ordinal();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the items across all types, so they must be unique within the whole mixed
        // list for stable ids to hold.
        return getProvider().getItem(position).getId();
    }

    @Override
    public void onSwipeItemStarted(AbstractDraggableSwipeableItemViewHolder holder, int position) {

    }

    /**
     * The same reaction is returned for every holder and position, allowing a swipe in either
     * vertical direction.
     */
    @Override
    public int onGetSwipeReactionType(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
        // combined swipe reaction flags
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V;
    }

    /**
     * Nothing is drawn behind a swiped item.
     */
    @Override
    public void onSetSwipeBackground(AbstractDraggableSwipeableItemViewHolder holder, int position, int type) {
    }

    @Override
    public SwipeResultAction onSwipeItem(AbstractDraggableSwipeableItemViewHolder holder, int position, int result) {
        Timber.i("removedi dsa sw act" + "onSwipeItem(position = " + position + ", result = " + result + ")");
        // Long-press dragging is switched off and any drag is cancelled before the swipe result.
        // Long-press is turned back on after the slide animation ends, or at once when the swipe
        // removes nothing.
        getProvider().getDragManager().setInitiateOnLongPress(false);
        getProvider().getDragManager().cancelDrag();
        // only these swipe results remove the item
        switch (result) {
            case SwipeableItemConstants.RESULT_SWIPED_UP:
            case SwipeableItemConstants.RESULT_SWIPED_DOWN:
                    // The position is captured now and used when the library performs the action.
                    return new SwipeDownResultAction(position);
        }
        // For any other result, such as a cancelled swipe, long press is restored at once, and
        // null means no action is taken.
        getProvider().getDragManager().setInitiateOnLongPress(true);
        return null;
    }

    /**
     * The library calls onPerformAction and then onSlideAnimationEnd; removal happens in the
     * first, and the drag manager is restored in the second.
     */
    private class SwipeDownResultAction extends SwipeResultActionRemoveItem {
        private final int mPosition;

        SwipeDownResultAction(int position) {
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            Timber.i("removedi perform " + mPosition);
            // The provider drops the item before notifyItemRemoved, so getItemCount already
            // reflects the removal when RecyclerView reacts.
            getProvider().removeItem(mPosition);
            notifyItemRemoved(mPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            // Re-enables the long-press dragging that onSwipeItem turned off.
            getProvider().getDragManager().setInitiateOnLongPress(true);
            getProvider().getDragManager().cancelDrag();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
        }
    }

}
