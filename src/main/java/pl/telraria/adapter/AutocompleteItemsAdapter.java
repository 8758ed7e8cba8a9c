/*
 * Shows autocomplete suggestions as a vertically swipeable RecyclerView list, drawing every row
 * with a DialogSymbolAdapter and reading the words from an external Provider. The adapter is also
 * the sub-adapter's own provider: each suggestion is wrapped into a Symbol whose id is its
 * position, and a tap on that symbol passes its title back to Provider.onItemClicked. A vertical
 * swipe removes the row through the Provider and then tells RecyclerView it is gone. setProvider
 * must be called before the list asks for counts, ids or bindings, since each of those goes
 * through getProvider().
 */
package pl.telraria.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import carbon.R;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

import pl.telraria.manager.KeyboardAutoCompleteManager;
import pl.telraria.model.Symbol;
import pl.telraria.utils.Strings;
import pl.telraria.view.DialogSymbolView;
import pl.telraria.view.SymbolView;

import timber.log.Timber;

public class AutocompleteItemsAdapter extends RecyclerView.Adapter<AbstractSwipeableItemViewHolder> implements SwipeableItemAdapter<AbstractSwipeableItemViewHolder>, DialogSymbolAdapter.Provider {
    /**
     * Sub-adapter that creates and binds every row; it must be assigned before setup runs, because
     * setup dereferences it.
     */
    protected DialogSymbolAdapter dialogSymbolAdapter;

    protected Strings strings;

    /**
     * Source of the suggestion words and receiver of clicks and removals; it stays null until
     * setProvider is called.
     */
    private Provider provider;

    /**
     * setHasStableIds must run before the adapter is attached, because RecyclerView refuses the
     * change once observers are registered; a rebind's second setup leaves it as it is. The
     * sub-adapter reads its symbols back through this object.
     */
    protected void setup() {
        if (!hasStableIds()) setHasStableIds(true);
        dialogSymbolAdapter.setProvider(this);
    }

    @Override
    public int countSymbols() {
        // Always the same number as getItemCount, since both read the provider's count.
        return getProvider().countItems();
    }

    @Override
    public Symbol getSymbol(int position) {
        // A new Symbol is built on every call, with the position as its id and the word and image
        // copied from the provider's item, which is fetched once per field. For example, position
        // 3 yields a Symbol with id 3 whose title is item 3's word.
        return Symbol.builder()
                .id(position)
                .title(getProvider().getItem(position).getWord())
                .image(getProvider().getItem(position).getImage())
                .build();
    }

    @Override
    public void symbolClicked(View v, Symbol symbol) {
        // Only the title reaches the provider, so the click is reported as the suggested word
        // rather than as a position.
        getProvider().onItemClicked(symbol.getTitle());
    }

    @Override
    public SymbolView.SymbolListener.CheckboxState getCheckboxState(Symbol symbol) {
        return null;
    }

    @Override
    public RecyclerViewDragDropManager getDragManager() {
        return null;
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {

    }

    @Override
    public void onCheckChanged(Symbol symbol, boolean b) {
    }

    @Override
    public void removeDialogItem(int i) {

    }

    /**
     * Host-side data for the list: its size, the AutocompleteWord at a position, the word that was
     * tapped, and removal at a position after a swipe.
     */
    public interface Provider {
        int countItems();
        KeyboardAutoCompleteManager.AutocompleteWord getItem(int position);
        void onItemClicked(String word);

        void removeItem(int position);
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }

    @Override
    public AbstractSwipeableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The requested viewType is ignored, and the sub-adapter is always asked for its type 0.
        return dialogSymbolAdapter.onCreateViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(AbstractSwipeableItemViewHolder holder, int position) {
        // Only SymbolAdapter.Holder instances are bound; any other holder is left as it is.
        if (holder instanceof SymbolAdapter.Holder) {
            SymbolAdapter.Holder symbolHolder = (SymbolAdapter.Holder) holder;
            dialogSymbolAdapter.onBindViewHolder(symbolHolder, position);
            // The backgrounds are cleared after the sub-adapter's bind, so a background set during
            // binding does not survive. The row layout must contain a view with carbon's
            // R.id.button, or findViewById returns null and the next call fails.
            symbolHolder.itemView.setBackgroundDrawable(null);
            symbolHolder.itemView.findViewById(R.id.button).setBackgroundDrawable(null);
        }
    }

    private void log(String s) {
        Timber.i("DADA " + s);
    }

    @Override
    public int getItemCount() {
        return getProvider().countItems();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's hashCode, so items with equal hash codes share an id, and a
        // changed hash makes RecyclerView treat the row as a different item.
        return getProvider().getItem(position).hashCode();
    }

    @Override
    public void onSetSwipeBackground(AbstractSwipeableItemViewHolder holder, int position, int type) {

    }

    @Override
    public int onGetSwipeReactionType(AbstractSwipeableItemViewHolder holder, int position, int x, int y) {
        // Every row can be swiped up or down; horizontal swipes are not offered.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V;
    }

    @Override
    public void onSwipeItemStarted(AbstractSwipeableItemViewHolder holder, int position) {

    }

    @Override
    public SwipeResultAction onSwipeItem(AbstractSwipeableItemViewHolder holder, int position, int result) {
        // Only swipes up and down remove the item. Any other result returns null and no action runs.
        switch (result) {
            case SwipeableItemConstants.RESULT_SWIPED_UP:
            case SwipeableItemConstants.RESULT_SWIPED_DOWN:
                // Both vertical directions use the same removal action.
                return new SwipeDownResultAction(position);
            default:
                return null;
        }
    }

    /**
     * Removal action created for each finished swipe, holding the position captured when the swipe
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
            // The provider removes the item before RecyclerView is notified, so when RecyclerView
            // queries again, getItemCount is already one smaller.
            getProvider().removeItem(mPosition);
            notifyItemRemoved(mPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
        }
    }

    /**
     * Draggable, swipeable holder whose root view must be a DialogSymbolView; the constructor's
     * cast throws ClassCastException for any other view.
     */
    class ViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        private final DialogSymbolView symbolView;

        public DialogSymbolView getSymbolView() {
            return symbolView;
        }

        public ViewHolder(View v) {
            super(v);
            this.symbolView = (DialogSymbolView) v;
        }

        @Override
        public View getSwipeableContainerView() {
            // A swipe moves the symbol view's background view as the container, not the whole row.
            return symbolView.getBackgroundView();
        }
    }

}
