/*
 * Concrete view that takes the shared autocomplete manager, adapter, toast helper and event bus at
 * construction. When inflation finishes, it inflates the autocomplete_fragment layout into itself
 * once. The notifier then runs onViewChanged, which finds the list and calls setup, so setup runs
 * after both adapter and recyclerView are assigned.
 */
package pl.telraria.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.adapter.AutocompleteItemsAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.KeyboardAutoCompleteManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class AutocompleteResultsView_
    extends AutocompleteResultsView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Used to create the view in code. No inflater calls onFinishInflate in that case, so build
     * calls it itself to inflate the layout and run setup.
     */
    public static AutocompleteResultsView build(Context context, AttributeSet attrs) {
        AutocompleteResultsView_ instance = new AutocompleteResultsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public AutocompleteResultsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being inflated and set up a second time if
        // onFinishInflate runs again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.autocomplete_fragment, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping the notifier makes the static registration land on this view's own notifier;
        // the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        manager = KeyboardAutoCompleteManager_.getInstance_(getContext());
        adapter = AutocompleteItemsAdapter_.getInstance_(getContext(), null);
        toastUtils = ToastUtils_.getInstance_(getContext());
        bus = EventBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this view's own children, which come from the inflated layout.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_view);
        setup();
    }

}
