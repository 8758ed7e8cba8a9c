/*
 * Shows dialog symbols in a swipeable list. Text size, text color and image/text visibility come
 * from the dialog configuration, and the symbols come from a Provider that must be set before
 * binding. A vertical swipe removes an item: long-press dragging on the Provider's drag manager is
 * paused during the swipe, the Provider deletes the item, and dragging is restored once the slide
 * ends. Any other swipe result restores dragging at once and removes nothing.
 */
package pl.telraria.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;

import org.androidannotations.annotations.Bean;

import pl.telraria.manager.DialogConfigurationProvider;
import pl.telraria.model.Symbol;
import pl.telraria.view.DialogSymbolView;
import pl.telraria.view.DialogSymbolView_;

public class DialogSymbolAdapter
        extends SymbolAdapter
        implements
        SwipeableItemAdapter<SymbolAdapter.Holder> {
    @Bean
    protected DialogConfigurationProvider dialogConfigurationProvider;
    private Provider provider;

    /**
     * Combines the configured text size with the symbol's own scale through colorHelper.
     */
    @Override
    public float getTextSize(Symbol symbol) {
        return colorHelper.getTextSize(dialogConfigurationProvider.getTextSize(), symbol.getTextScale());
    }

    @Override
    public int getTextColor(Symbol symbol) {
        // Passes the symbol's own color first and the configured dialog color second to
        // colorHelper.
        return colorHelper.getTextColor(symbol.getTextColor(), dialogConfigurationProvider.getTextColor());
    }

    @Override
    public boolean isImageVisible() {
        return dialogConfigurationProvider.isImageVisible();
    }

    @Override
    public boolean isTextVisible() {
        return dialogConfigurationProvider.isTextVisible();
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Provider getProvider() {
        return provider;
    }

    @SuppressLint("WrongConstant")
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a new view with fixed text size and a visible background.
        DialogSymbolView dialogSymbolView = DialogSymbolView_.build(parent.getContext(), null, this);
        dialogSymbolView.setFixedTextSize(true);
        dialogSymbolView.getBackgroundView().setVisibility(View.VISIBLE);
        return new Holder(dialogSymbolView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.getSymbol().setup(getProvider().getSymbol(position));
    }

    @Override
    public void onSetSwipeBackground(Holder holder, int position, int type) {
    }

    @Override
    public SwipeResultAction onSwipeItem(Holder holder, final int position, int result) {
        // Long-press dragging is turned off and any drag is cancelled before the swipe result is
        // examined.
        getProvider().getDragManager().setInitiateOnLongPress(false);
        getProvider().getDragManager().cancelDrag();
        // only these two swipe results remove the item
        switch (result) {
            case SwipeableItemConstants.RESULT_SWIPED_UP:
            case SwipeableItemConstants.RESULT_SWIPED_DOWN:
                return new SwipeDownResultAction(position);
            default:
        }
        // Only non-vertical results reach here, so long-press dragging is restored now because no
        // removal action will restore it later.
        getProvider().getDragManager().setInitiateOnLongPress(true);
        return null;
    }

    /**
     * Removal action that keeps the swiped position. The Provider deletes the item at that
     * position when the action is performed.
     */
    private class SwipeDownResultAction extends SwipeResultActionRemoveItem {
        private final int mPosition;

        SwipeDownResultAction(int position) {
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            getProvider().removeDialogItem(mPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            // Long-press dragging comes back only after the slide animation has ended.
            super.onSlideAnimationEnd();
            getProvider().getDragManager().setInitiateOnLongPress(true);
            getProvider().getDragManager().cancelDrag();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
        }
    }

    @Override
    public int onGetSwipeReactionType(Holder holder, int position, int x, int y) {
        // swipe reaction flags for the two directions handled in onSwipeItem
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V;
    }

    @Override
    public void onSwipeItemStarted(Holder holder, int position) {
    }

    @Override
    public void onItemDragStarted(int beforePosition) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public boolean onCheckCanStartDrag(final Holder holder, int position, int x, int y) {
        return super.onCheckCanStartDrag(holder, position, x, y);
    }

    /**
     * Adds removal by position, plus access to the drag manager that the swipe code pauses and
     * restores.
     */
    public interface Provider extends SymbolAdapter.Provider {
        void removeDialogItem(int position);

        RecyclerViewDragDropManager getDragManager();
    }
}
