/*
 * Shows the keyboard autocomplete suggestions as a horizontal list whose items can be long-pressed
 * and dragged. The adapter asks this view for items and counts, which are read straight from
 * KeyboardAutoCompleteManager. Removals and clicks are passed back to that manager. Events from
 * the manager arrive over the bus and refresh the adapter, and the view listens to the bus only
 * while attached to a window.
 */
package pl.telraria.fragment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.FrameLayout;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.AutocompleteItemsAdapter;
import pl.telraria.manager.KeyboardAutoCompleteManager;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;

public class AutocompleteResultsView extends FrameLayout implements AutocompleteItemsAdapter.Provider {

    protected AutocompleteItemsAdapter adapter;

    protected RecyclerView recyclerView;

    protected ToastUtils toastUtils;

    protected EventBus bus;

    protected KeyboardAutoCompleteManager manager;

    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private LinearLayoutManager mLayoutManager;

    public AutocompleteResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after adapter and recyclerView are set. The drag-and-drop manager wraps the plain
     * adapter and the swipe manager wraps that, so the list gets the outermost wrapper. The touch
     * guard, swipe and drag managers are then all attached to the same list.
     */
    protected void setup() {
        adapter.setProvider(this);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Vertical scroll gestures are intercepted while an item animation is running.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // A drag starts only after a 200 ms long press, not from a plain move.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setLongPressTimeout(200);

        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);

        final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mWrappedAdapter);
        recyclerView.setItemAnimator(animator);

        mRecyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(recyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(recyclerView);

    }

    @Override
    public KeyboardAutoCompleteManager.AutocompleteWord getItem(int position) {
        return manager.getItem(position);
    }

    @Override
    public int countItems() {
        return manager.getItemCount();
    }

    /**
     * Notifies the plain adapter of one removal at the position the manager reports, so only that
     * item is animated out.
     */
    @Subscribe
    public void onEvent(KeyboardAutoCompleteManager.ItemRemoved e) {
        adapter.notifyItemRemoved(e.getPosition());
    }

    @Override
    public void removeItem(int position) {
        manager.removeSuggestionItem(position);
    }

    @Override
    public void onItemClicked(String text) {
        manager.onSuggestionClicked(text);
    }

    @Subscribe
    public void onEvent(KeyboardAutoCompleteManager.AutocompleteChanged e) {
        update();
    }

@Override
protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration follows window attachment, so events reach only an attached view and each
    // register is matched by an unregister.
    bus.register(this);
}

@Override
protected void onDetachedFromWindow() {
    bus.unregister(this);
    super.onDetachedFromWindow();
}

private boolean supportsViewElevation() {
    return true;
}

/**
 * Rebinds every item; the count is read again from the manager through countItems.
 */
public void update() {
    adapter.notifyDataSetChanged();
}
}
