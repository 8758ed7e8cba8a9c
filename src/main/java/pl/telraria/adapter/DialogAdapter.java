/*
 * Shows a mixed list of dialog items, symbols and keyboard entries, handing each row to
 * DialogSymbolAdapter or KeyboardAdapter according to the item's DisplayableItemType. It is the
 * provider for both sub-adapters: it casts the host Provider's DisplayableModel to Symbol or
 * KeyboardItem, and it passes edits, moves, removals and clicks back to the host. Vertical swipes
 * remove rows, and each swipe turns off long-press dragging on the host's drag manager until the
 * removal slide ends or the swipe removes nothing. Stable ids come from each model's getId.
 */
package pl.telraria.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import carbon.R;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import pl.telraria.manager.DialogConfigurationProvider;
import pl.telraria.model.DisplayableItemType;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.KeyboardItem;
import pl.telraria.model.Symbol;
import pl.telraria.view.SymbolView;

import timber.log.Timber;

public class DialogAdapter extends RecyclerView.Adapter<AbstractDraggableSwipeableItemViewHolder> implements SwipeableItemAdapter<AbstractDraggableSwipeableItemViewHolder>, DraggableItemAdapter<AbstractDraggableSwipeableItemViewHolder>, KeyboardAdapter.Provider, DialogSymbolAdapter.Provider {

    /**
     * Host that owns the items and the drag manager. removeItem is reached when the symbol
     * sub-adapter calls removeDialogItem on this adapter, and the host's removeDialogItem is
     * reached from a swipe.
     */
    public interface Provider {
        int countItems();

        void onKeyboardItemBind(long adapterItemId, EditText editText);

        DisplayableModel getItem(int position);

        RecyclerViewDragDropManager getDragManager();

        void removeItem(int position);

        void moveItem(int fromPosition, int toPosition);

        void removeDialogItem(int i);

        void itemClicked();
    }

    /**
     * Read by getTextSize and getTextColor, which the sub-adapters query through this adapter.
     */
    protected DialogConfigurationProvider dialogConfigurationProvider;

    protected KeyboardAdapter keyboardAdapter;

    protected DialogSymbolAdapter symbolAdapter;

    private Provider provider;

    /**
     * Both sub-adapters are pointed at this object, so every row they bind reads its data through
     * the host provider.
     */
    protected void setup() {
        if (!hasStableIds()) setHasStableIds(true);
        symbolAdapter.setProvider(this);
        keyboardAdapter.setProvider(this);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Moves from the drag library and moves from the symbol sub-adapter both end in the same
        // host moveItem call.
        getProvider().moveItem(fromPosition, toPosition);
    }

    @Override
    public KeyboardItem getKeyboardItem(int position) {
        // A ClassCastException follows if the model at this position is not a KeyboardItem.
        return (KeyboardItem) getProvider().getItem(position);
    }

    @Override
    public void onKeyboardItemBind(long adapterItemId, EditText editText) {
        getProvider().onKeyboardItemBind(adapterItemId, editText);
    }

    @Override
    public float getTextSize() {
        return dialogConfigurationProvider.getTextSize();
    }

    @Override
    public int getTextColor() {
        return dialogConfigurationProvider.getTextColor();
    }

    @Override
    public RecyclerViewDragDropManager getDragManager() {
        return getProvider().getDragManager();
    }

    @Override
    public void removeDialogItem(int i) {
        Timber.i("removedi dialo adapter");
        getProvider().removeItem(i);
    }

    @Override
    public int countSymbols() {
        throw new RuntimeException();
    }

    @Override
    public Symbol getSymbol(int position) {
        // A ClassCastException follows if the model at this position is not a Symbol.
        return (Symbol) getProvider().getItem(position);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        getProvider().moveItem(fromPosition, toPosition);
    }

    @Override
    public void symbolClicked(View v, Symbol symbol) {
        // The view and the symbol are not passed on; the host only learns that an item was
        // clicked.
        getProvider().itemClicked();
    }

    @Override
    public SymbolView.SymbolListener.CheckboxState getCheckboxState(Symbol symbol) {
        // Symbols in the dialog always report their checkbox as Invisible.
        return SymbolView.SymbolListener.CheckboxState.Invisible;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }

    @Override
    public AbstractDraggableSwipeableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        log("create " + DisplayableItemType.values()[viewType]);
        // viewType is the DisplayableItemType ordinal from getItemViewType. DialogSymbol and
        // DialogKeyboard get their sub-adapter's holder, and any other type throws. Each
        // sub-adapter is asked for its view type 0.
        switch (DisplayableItemType.values()[viewType]) {
            case DialogSymbol:
                return symbolAdapter.onCreateViewHolder(parent, 0);
            case DialogKeyboard:
                return keyboardAdapter.onCreateViewHolder(parent, 0);
            default:
                throw new IllegalArgumentException("no subadapter for view type " + viewType);
        }
    }

    private void log(String s) {
        Timber.i("DADA " + s);
    }

    @Override
    public void onBindViewHolder(AbstractDraggableSwipeableItemViewHolder holder, int position) {
        // Routing goes by holder class, so a KeyboardAdapter.Holder is always bound by
        // keyboardAdapter and a SymbolAdapter.Holder by symbolAdapter.
        if (holder instanceof KeyboardAdapter.Holder) {
            KeyboardAdapter.Holder keyboardHolder = (KeyboardAdapter.Holder) holder;
            keyboardAdapter.onBindViewHolder(keyboardHolder, position);
        } else if (holder instanceof SymbolAdapter.Holder) {
            SymbolAdapter.Holder symbolHolder = (SymbolAdapter.Holder) holder;
            symbolAdapter.onBindViewHolder(symbolHolder, position);
            // The backgrounds are cleared after the sub-adapter's bind so that any background it
            // sets is removed. The layout must contain carbon's R.id.button, or findViewById
            // returns null.
            symbolHolder.itemView.setBackgroundDrawable(null);

            symbolHolder.itemView.findViewById(R.id.button).setBackgroundDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return getProvider().countItems();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is looked up again from the model on every call, as the ordinal of its item
        // type.
        return getProvider().getItem(position).getItemType().ordinal();
    }

    @Override
    public long getItemId(int position) {
        // Because stable ids are on, each model's getId must be unique and must stay the same
        // while the item moves.
        return getProvider().getItem(position).getId();
    }

    @Override
    public void onSetSwipeBackground(AbstractDraggableSwipeableItemViewHolder holder, int position, int type) {

    }

    @Override
    public int onGetSwipeReactionType(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
        // Every row can be swiped up or down; horizontal swipes are not offered.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V;
    }

    @Override
    public void onSwipeItemStarted(AbstractDraggableSwipeableItemViewHolder holder, int position) {

    }

    @Override
    public SwipeResultAction onSwipeItem(AbstractDraggableSwipeableItemViewHolder holder, int position, int result) {
        Timber.i("removedi dsa sw act" + "onSwipeItem(position = " + position + ", result = " + result + ")");
        // Once a swipe has ended, long-press drag is switched off and any drag in progress is
        // cancelled. SwipeDownResultAction.onSlideAnimationEnd, or a result that removes nothing,
        // switches long-press drag back on.
        getProvider().getDragManager().setInitiateOnLongPress(false);
        getProvider().getDragManager().cancelDrag();

        // Only swipes up and down remove the item. Any other result returns null.
        switch (result) {
            case SwipeableItemConstants.RESULT_SWIPED_UP:
            case SwipeableItemConstants.RESULT_SWIPED_DOWN:
                return new SwipeDownResultAction(position);
            default:
                getProvider().getDragManager().setInitiateOnLongPress(true);
                return null;
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return false;
    }

    @Override
    public boolean onCheckCanStartDrag(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
        // Any row can start a drag from any touch point.
        return true;
    }

    @Override
    public void onCheckChanged(Symbol symbol, boolean b) {

    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(AbstractDraggableSwipeableItemViewHolder holder, int position) {
        return null;
    }

    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {

    }

    /**
     * Removal action for both vertical directions, holding the position captured when the swipe
     * ended.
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
            // The host's removeDialogItem runs before notifyItemRemoved, so the count RecyclerView
            // reads afterwards is already one smaller.
            getProvider().removeDialogItem(mPosition);
            notifyItemRemoved(mPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            // Once the slide finishes, long-press drag is switched back on for later gestures, and
            // any drag started in the meantime is cancelled.
            getProvider().getDragManager().setInitiateOnLongPress(true);
            getProvider().getDragManager().cancelDrag();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
        }
    }

}
