/*
 * Binds each Symbol from a Provider into a SymbolView and acts as that view's listener. Clicks and
 * checkbox changes go back to the Provider. Text mode, text visibility, image visibility and text
 * size come from symbolConfigurationProvider, and text color comes from colorHelper. The
 * dependency fields are filled by a subclass (SymbolAdapter_ in init_) before setup runs.
 * setProvider must be called before RecyclerView asks for a count, id or binding, because each of
 * those dereferences the provider. Drag hooks refuse to start a drag, but a reported move is
 * forwarded.
 */
package pl.telraria.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SymbolConfigurationProvider;
import pl.telraria.model.BoardSettings;
import pl.telraria.model.Symbol;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.ColorHelper;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.SymbolView;
import pl.telraria.view.SymbolView_;

public class SymbolAdapter extends RecyclerView.Adapter<SymbolAdapter.Holder>
        implements SymbolView.SymbolListener, DraggableItemAdapter<SymbolAdapter.Holder> {
    
    public interface Provider {
        void symbolClicked(View view, Symbol symbol);
        int countSymbols();
        Symbol getSymbol(int position);
        void moveItem(int fromPosition, int toPosition);
        void onCheckChanged(Symbol symbol, boolean newState);
        CheckboxState getCheckboxState(Symbol symbol);
    }

    protected ColorHelper colorHelper;
    protected AndroidUtils androidUtils;
    protected SettingsManager settingsManager;
    protected ToastUtils toastUtils;
    protected SymbolConfigurationProvider symbolConfigurationProvider;
    /**
     * Null until setProvider; every data and click method reads through it.
     */
    private SymbolAdapter.Provider provider;
    /**
     * Both flags start false and are changed only through their setters.
     */
    private boolean enableSymbolsSpace;
    private boolean enableReactOnTouch;

    /**
     * Zero until setColumnCount runs, and getSymbolSpacePadding returns 0 while it stays there.
     */
    private int columnCount;
    private int buttonsPadding;

    /**
     * The guard matters because RecyclerView throws on setHasStableIds once the adapter has
     * observers, and setup can run again (see SymbolAdapter_.rebind). Stable ids come from
     * getItemId below.
     */
    protected void setup() {
        if (!hasStableIds()) setHasStableIds(true);
    }

    @Override
    public void symbolClicked(View view, Symbol symbol) {
        getProvider().symbolClicked(view, symbol);
    };

    @Override
    public void onCheckChanged(Symbol symbol, boolean newState) {
        getProvider().onCheckChanged(symbol, newState);
    };

    @Override
    public CheckboxState getCheckboxState(Symbol symbol) {
        return getProvider().getCheckboxState(symbol);
    }

    @Override
    public BoardSettings.TextMod getTextMod() {
        return symbolConfigurationProvider.getTextMod();
    }

    @Override
    public boolean isTextOnTop() {
        return symbolConfigurationProvider.isTextOnTop();
    }

    @Override
    public boolean isImageVisible() {
        return symbolConfigurationProvider.isImageVisible();
    }

    @Override
    public boolean isTextVisible() {
        return symbolConfigurationProvider.isTextVisible();
    }

    @Override
    public int getTextColor(Symbol symbol) {
        // A null symbol hands colorHelper a null color instead of failing here.
        return colorHelper.getTextColor(symbol == null ? null : symbol.getTextColor());
    }

    public void setEnableReactOnTouch(boolean enableReactOnTouch) {
        this.enableReactOnTouch = enableReactOnTouch;
    }

    public void setEnableSymbolsSpace(boolean enableSymbolsSpace) {
        this.enableSymbolsSpace = enableSymbolsSpace;
    }

    @Override
    public boolean shouldReactOnTouch() {
        // Touch reaction needs the adapter flag and the configuration to agree; either one being
        // false turns it off.
        return enableReactOnTouch && symbolConfigurationProvider.shouldReactOnTouch();
    }

    @Override
    public int getSymbolSpacePadding() {
        // Padding is applied only when spacing was enabled and a positive column count was set;
        // otherwise it is 0.
        if (enableSymbolsSpace && columnCount > 0) {
            return buttonsPadding;
        }
        return 0;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // Screen width divided by the column count, times the board padding setting, divided by 5,
        // truncated to int. Example: width 1080, 4 columns and setting 2 give 270 * 2 / 5 = 108.
        // The board settings are read at this call, so a later settings change takes effect only
        // on the next call.
        this.buttonsPadding = (int) ((androidUtils.getScreenWidth() / columnCount) * settingsManager.getBoardSettings().getButtonsPadding() / 5f);
    }

    @Override
    public float getTextSize(Symbol symbol) {
        return colorHelper.getTextSize(symbolConfigurationProvider.getTextSize(), symbol == null ? null : symbol.getTextScale());
    }

    
    @Override
    public boolean onCheckCanStartDrag(Holder holder, int position, int x, int y) {
        // No drag ever starts through this adapter by itself.
        return false;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(Holder holder, int position) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Equal positions skip both the provider call and the notification.
        if (fromPosition == toPosition) return;
        getProvider().moveItem(fromPosition, toPosition);
        // Notifying after the provider has reordered its data keeps RecyclerView's view of
        // positions in step with getSymbol.
        notifyItemMoved(fromPosition, toPosition);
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

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, symbol ids must be unique among the provider's items.
        return getProvider().getSymbol(position).getId();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every holder wraps a new SymbolView that uses this adapter as its
        // listener.
        return new Holder(SymbolView_.build(parent.getContext(), null, this));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.symbol.setup(getProvider().getSymbol(position));
    }

    @Override
    public int getItemCount() {
        return getProvider().countSymbols();
    }

    /**
     * The swipeable part is the background_view child, not the whole SymbolView.
     */
    class Holder extends AbstractDraggableSwipeableItemViewHolder {
        private final SymbolView symbol;

        public SymbolView getSymbol() {
            return symbol;
        }

        public Holder(SymbolView itemView) {
            super(itemView);
            this.symbol = itemView;
        }

        @Override
        public View getSwipeableContainerView() {
            return symbol.findViewById(R.id.background_view);
        }
    }
}
