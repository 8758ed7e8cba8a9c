/*
 * Shows the symbols of the first packet reported by the manager, read once in setup; the adapter
 * pulls the count and items through the Provider methods, while reordering and checking do nothing
 * and clicks only log.
 */
package pl.telraria.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import java.util.List;

import pl.telraria.adapter.SymbolAdapter;
import pl.telraria.decorator.ItemSpaceGrid;
import pl.telraria.manager.AvailablePacketsManager;
import pl.telraria.model.PacketInfo;
import pl.telraria.model.PacketSymbol;
import pl.telraria.model.Symbol;
import pl.telraria.view.SymbolView;

import timber.log.Timber;

/**
 * Grid of the symbols of the first available packet, read through AvailablePacketsManager.
 */
public class PacketSymbolsFragment extends BaseFragment implements SymbolAdapter.Provider {

    protected RecyclerView recyclerView;
    protected ItemSpaceGrid itemSpaceGrid;
    protected SymbolAdapter adapter;
    protected AvailablePacketsManager packetsManager;

    /**
     * Starts empty so countSymbols returns 0 when there is no packet.
     */
    private List<PacketSymbol> symbols = Lists.newArrayList();

    protected void setup() {
        List<PacketInfo> packets = packetsManager.getPackets();
        if (!packets.isEmpty()) {
            // Only the first packet is shown; any others are ignored.
            symbols = packetsManager.getPacketSymbols(packets.get(0).getName());
        }
        adapter.setProvider(this);
        // Six columns on tablets, four on phones.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), tablet ? 6 : 4));
        itemSpaceGrid.configure(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void symbolClicked(View view, Symbol symbol) {
        Timber.i("packet symbol clicked " + symbol.getTitle());
    }

    @Override
    public int countSymbols() {
        return symbols.size();
    }

    @Override
    public Symbol getSymbol(int position) {
        // Valid positions are 0 to countSymbols() minus one.
        return symbols.get(position);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
    }

    @Override
    public void onCheckChanged(Symbol symbol, boolean newState) {
    }

    @Override
    public SymbolView.SymbolListener.CheckboxState getCheckboxState(Symbol symbol) {
        // Checkboxes are never shown, so onCheckChanged has nothing to handle.
        return SymbolView.SymbolListener.CheckboxState.Invisible;
    }
}
