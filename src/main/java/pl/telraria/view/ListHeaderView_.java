/*
 * Subclass of ListHeaderView that inflates the small_header layout into itself and binds the text
 * field. onFinishInflate, called by build or by the framework, inflates once and then notifies
 * onViewChanged, where the TextView is looked up. setText depends on that step, since text is null
 * until then.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;

public final class ListHeaderView_ extends ListHeaderView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ListHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ListHeaderView build(Context context, AttributeSet attrs) {
        ListHeaderView_ instance = new ListHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating before notifying ensures the lookup in onViewChanged can find the child.
            inflate(getContext(), R.layout.small_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers this view on its own notifier, so the notification in onFinishInflate reaches
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The id comes from the carbon library's resources, so small_header must give its text
        // view that id.
        text = ((TextView) hasViews.internalFindViewById(carbon.R.id.text));
    }

}
