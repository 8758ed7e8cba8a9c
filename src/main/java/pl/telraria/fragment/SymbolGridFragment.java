/*
 * Shows symbols in a grid RecyclerView that supports long-press drag and drop and row or item
 * scanning. setup must run once recyclerView is bound. It links the adapter to a parent provider,
 * routes scan queries to a parent ScanProvider, and applies spacing and a grid layout. It then
 * wraps the adapter with the drag manager and attaches the manager. update refreshes the column
 * count, background colour and any pending scroll. It runs on resume and on each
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
import pl.telraria.decorator.SymbolGridSpacer;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SymbolConfigurationProvider;
import pl.telraria.view.ScannableRecyclerView;

import timber.log.Timber;

public class SymbolGridFragment extends BaseFragment {
    protected ScannableRecyclerView recyclerView;
    protected SymbolGridSpacer itemSpaceGrid;
    protected UniversalAdapter adapter;
    protected SettingsManager settingsManager;
    protected SymbolConfigurationProvider symbolConfigurationProvider;
    private RecyclerViewDragDropManager dragManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Pending scroll target that update consumes. Null means nothing is pending.
     */
    private Integer recyclerPosition = null;

    public void scrollToRow(int row) {
        Timber.i("view scrolled to row " + row);
        recyclerView.scrollToRow(row);
    }

    public void scrollToItem(int position) {
        Timber.i("view scrolled to position " + position);
        recyclerView.scrollToPosition(position);
    }

    public RecyclerViewDragDropManager getDragManager() {
        return this.dragManager;
    }

    public void setSelectable(boolean selectable) {
        adapter.setSelectable(selectable);
        adapter.notifyDataSetChanged();
    }

    public boolean isSelectable() {
        return adapter.isSelectable();
    }

    public void setDraggable(boolean draggable) {
        adapter.setEditable(draggable);
        adapter.notifyDataSetChanged();
    }

    public void enableReactOnTouch() {
        adapter.enableReactOnTouch();
    }

    public void enableSymbolsSpace() {
        adapter.enableSymbolsSpace();
    }

    public boolean isDraggable() {
        return adapter.isEditable();
    }

    public interface ScanProvider {

        int getSelectedRow();
        int getSelectedItem();

    }

    protected ScanProvider getScanProvider() {
        // May return null when no parent implements ScanProvider, so callers check it.
        return (ScanProvider) tryFindParent(ScanProvider.class);
    }

    protected void setup() {
        adapter.setProvider(findParent(UniversalAdapter.Provider.class));
        recyclerView.setScanListener(new ScannableRecyclerView.ScannableRecyclerListener() {
            @Override
            public int getSelectedRow() {
                // Reports -1 for both row and item when no ScanProvider parent exists.
                if(getScanProvider() == null) {
                    return -1;
                }
                return getScanProvider().getSelectedRow();
            }

            @Override
            public int getSelectedItem() {
                if(getScanProvider() == null) {
                    return -1;
                }
                return getScanProvider().getSelectedItem();
            }
        });
        itemSpaceGrid.configure(recyclerView);

        // The span count is read once here, and onConfigurationChanged later resets it in place.
        mLayoutManager = new GridLayoutManager(getActivity(), getColumnCount());
        dragManager = new RecyclerViewDragDropManager();
        // Drag starts only after a 500 ms long press, never from a plain move.
        dragManager.setInitiateOnLongPress(true);
        dragManager.setInitiateOnMove(false);
        dragManager.setLongPressTimeout(500);

        // The RecyclerView gets the wrapper, so recyclerView.getAdapter() returns it and not the
        // UniversalAdapter that update notifies directly.
        mWrappedAdapter = dragManager.createWrappedAdapter(adapter);
        RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mWrappedAdapter);
        recyclerView.setItemAnimator(animator);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The parent listener is looked up on each scroll event and skipped when absent.
                OnScrollListener listener = tryFindParent(OnScrollListener.class);
                if(listener != null) {
                    listener.scrolled();
                }
            }
        });

        // Attached last, after the layout manager and the wrapped adapter are in place.
        dragManager.attachRecyclerView(recyclerView);
    }

    public interface OnScrollListener {

        void scrolled();

    }


    protected int getColumnCount() {
        return symbolConfigurationProvider.getColumnsPort();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        GridLayoutManager manager = ((GridLayoutManager)recyclerView.getLayoutManager());
        manager.setSpanCount(getColumnCount());


        // Posted to run after the current layout pass. The null checks cover a view destroyed
        // before the runnable runs.
        recyclerView.post(() -> {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }


    public void update() {
        adapter.setColumnCount(settingsManager.getBoardSettings().getBoardColumnsPort());
        adapter.notifyDataSetChanged();
        Timber.v("update symbol grid");

        if(getView() != null) {
            getView().setBackgroundColor(getBackgroundColor());
        }

        // One-shot: after setRecyclerPosition(12), the next update scrolls to 12 and clears the
        // value, so later updates do not scroll again.
        if(recyclerPosition != null && recyclerView != null) {
            mLayoutManager.scrollToPosition(recyclerPosition);
            recyclerPosition = null;
        }

    }

    public int getRecyclerPosition() {
        // Gives 0 before setup. When no item is fully visible, the layout manager gives -1, which
        // setRecyclerPosition ignores.
        return mLayoutManager != null ? ((GridLayoutManager)mLayoutManager).findLastCompletelyVisibleItemPosition() : 0;
    }

    public void setRecyclerPosition(int recyclerPosition) {
        if(recyclerPosition < 0) {
            return;
        }
        this.recyclerPosition = recyclerPosition;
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
        // Releases the drag manager before the base teardown, while recyclerView is still set.
        dragManager.release();
        super.onDestroyView();
    }
}
