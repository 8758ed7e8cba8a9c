/*
 * Subclass that supplies GMGrammarBottomFragment's manager and bus and inflates the gm_bottom
 * layout. It binds the output text view before calling setup(), which is where bus registration
 * happens. Change events are re-posted to the UI thread before they reach the base handler. View
 * references are cleared in onDestroyView, and instances are created through builder().
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.manager.GMManager;
import pl.telraria.manager.GMManager_;
import pl.telraria.utils.EventBus_;

public final class GMGrammarBottomFragment_
        extends GMGrammarBottomFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in only around init_, so the listener
        // registration lands on it. The prior notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // gmManager and bus must be set before super.onCreate runs and before setup() calls
        // bus.register.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view is currently inflated.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated unattached; the container attaches the returned view.
            contentView_ = inflater.inflate(R.layout.gm_bottom, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // output becomes null here, and the base onEvent checks for exactly this.
        this.output = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        gmManager = GMManager_.getInstance_(getActivity());
        bus = EventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds output and calls setup().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GMGrammarBottomFragment_.FragmentBuilder_ builder() {
        return new GMGrammarBottomFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored for the class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setup() runs right after binding and sets output's text, so the layout must contain
        // R.id.output.
        this.output = (TextView) hasViews.internalFindViewById(R.id.output);
        setup();
    }

    // Events may arrive on any thread; the view update runs on the UI thread
    @Override
    @Subscribe
    public void onEvent(final GMManager.Changed evt) {
        // Posted with no delay. By the time it runs the view may be gone, which the base handler's
        // null check covers.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GMGrammarBottomFragment_.super.onEvent(evt);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<GMGrammarBottomFragment_.FragmentBuilder_, GMGrammarBottomFragment> {

        @Override
        public GMGrammarBottomFragment build() {
            GMGrammarBottomFragment_ fragment_ = new GMGrammarBottomFragment_();
            // The builder's arguments are attached to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
