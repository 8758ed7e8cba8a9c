/*
 * Subclass that creates GMInfoFragment's preference and profile managers and inflates the
 * gm_bottom layout. It binds the output text view and calls setup() to fill it. Binding runs from
 * the notifier fired in onViewCreated, so the text is rebuilt for every new view. The view
 * reference is dropped in onDestroyView, and instances are created through builder().
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.ProfileManager_;

public final class GMInfoFragment_
        extends GMInfoFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in just around init_ so the listener registers on
        // it, and the prior one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Returns null when no view is inflated.
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Same gm_bottom layout as the grammar bottom fragment, inflated unattached.
            contentView_ = inflater.inflate(R.layout.gm_bottom, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // output is cleared so the destroyed view can be released; it is bound again on the next
        // onViewChanged.
        this.output = null;
    }

    private void init_(Bundle savedInstanceState) {
        // A new preferences manager is constructed on each onCreate instead of being fetched
        // through getInstance_.
        preferencesManager = new PreferencesManager_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = ProfileManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, and through it the setup() that reads the preferences.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GMInfoFragment_.FragmentBuilder_ builder() {
        return new GMInfoFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Null for a class that was never stored.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.output = (TextView) hasViews.internalFindViewById(R.id.output);
        // setup() reads profileManager and preferencesManager, which are set in init_ during
        // onCreate; onCreate runs before the fragment's view callbacks.
        setup();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<GMInfoFragment_.FragmentBuilder_, GMInfoFragment> {

        @Override
        public GMInfoFragment build() {
            GMInfoFragment_ fragment_ = new GMInfoFragment_();
            // The builder's arguments are attached to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
