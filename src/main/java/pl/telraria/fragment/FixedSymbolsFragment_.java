/*
 * Subclass that wires FixedSymbolsFragment to its layout and dependencies. init_ fills in the
 * managers during onCreate, and onCreateView inflates the fixed_symbols layout. onViewCreated then
 * fires the view-changed notifier, so onViewChanged binds the scan cover and runs setup(). View
 * references are dropped in onDestroyView, so view lookups return null until the next view exists.
 * Instances are created through builder().
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.GrammarManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class FixedSymbolsFragment_
        extends FixedSymbolsFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier is installed only while init_ runs, so
        // registerOnViewChangedListener attaches the fragment to it. The previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Dependencies are set before super.onCreate, so the base class's onCreate already sees
        // them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so every lookup then
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated without attaching it; the container adds the returned view
            // itself.
            contentView_ = inflater.inflate(R.layout.fixed_symbols, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields lets the destroyed view hierarchy be released while the
        // fragment object stays alive.
        this.scanCover = null;
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is used directly, so init_ relies on the fragment being attached when
        // onCreate runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        // The grammar manager receives this fragment as well as the activity.
        grammarManager = GrammarManager_.getInstance_(getActivity(), this);
        toastUtils = ToastUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This call triggers onViewChanged, so setup() runs again each time a new view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FixedSymbolsFragment_.FragmentBuilder_ builder() {
        return new FixedSymbolsFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast. Returns null for a class that was never stored with putBean.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.scanCover = hasViews.internalFindViewById(R.id.scan_cover);
        setup();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FixedSymbolsFragment_.FragmentBuilder_, FixedSymbolsFragment> {

        @Override
        public FixedSymbolsFragment build() {
            // Arguments collected by the builder are attached before the instance is returned.
            FixedSymbolsFragment_ fragment_ = new FixedSymbolsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
