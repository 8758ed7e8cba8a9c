/*
 * Shows UniversalAdapter items in a grid RecyclerView whose items can be reordered by long-press
 * drag. setup must run once recyclerView, adapter, itemSpaceGrid and symbolConfigurationProvider
 * are set. It wires the adapter to a provider found among the parents, wraps the adapter for drag
 * and drop, and attaches everything. The column count follows orientation and is reapplied on each
 * configuration change. update refreshes the items and the background color on resume and on each
 * SymbolConfigurationProvider.Changed event.
 */
package pl.telraria.fragment;

import android.content.res.Configuration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.UniversalAdapter;
import pl.telraria.decorator.ItemSpaceGrid;
import pl.telraria.manager.SymbolConfigurationProvider;

public class UniversalFragment extends BaseFragment {

    protected boolean draggable;
    protected RecyclerView recyclerView;

    protected UniversalAdapter adapter;
    protected ItemSpaceGrid itemSpaceGrid;
    protected SymbolConfigurationProvider symbolConfigurationProvider;

    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    protected void setup() {
        adapter.setProvider((UniversalAdapter.Provider) findParent(UniversalAdapter.Provider.class));
        itemSpaceGrid.configure(recyclerView);
        mLayoutManager = new GridLayoutManager(getActivity(), getColumnCount());
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();

        // Start dragging after long press
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        // A press must be held 500 ms before a drag starts; moving alone never starts one.
        mRecyclerViewDragDropManager.setLongPressTimeout(500);

        // Wrap the adapter
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);
        RecyclerView.ItemAnimator animator = new RefactoredDefaultItemAnimator();

        recyclerView.setLayoutManager(mLayoutManager);
        // The recycler holds the wrapper, so code that reaches the adapter through recyclerView,
        // as onConfigurationChanged does, gets the wrapper rather than adapter.
        recyclerView.setAdapter(mWrappedAdapter);
        recyclerView.setItemAnimator(animator);
        mRecyclerViewDragDropManager.attachRecyclerView(recyclerView);
    }

    private int getColumnCount() {
        // Landscape uses getColumnsLand() and portrait uses getColumnsPort(), both read from the
        // provider on each call.
        return isLandscape() ?
                symbolConfigurationProvider.getColumnsLand() :
                symbolConfigurationProvider.getColumnsPort();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The cast holds because setup installs a GridLayoutManager.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanCount(getColumnCount());
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void update() {
        adapter.notifyDataSetChanged();
        // getView() is null before the view is created or after it is destroyed. In that case only
        // the adapter is refreshed.
        if (getView() != null) {
            getView().setBackgroundColor(getBackgroundColor());
        }
    }

    @Subscribe
    public void onEvent(SymbolConfigurationProvider.Changed event) {
        update();
    }

    protected int getBackgroundColor() {
        return symbolConfigurationProvider.getBackgroundColor();
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onDestroyView() {
        // The manager is null when setup never ran or the manager was already released. Clearing
        // it keeps a second call from releasing twice.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }
        super.onDestroyView();
    }
}
