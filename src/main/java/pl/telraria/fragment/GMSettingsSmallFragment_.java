/*
 * Concrete subclass that supplies the wiring the annotated GMSettingsSmallFragment relies on: it
 * reads the type argument, resolves the tablet flag and the event bus, binds the toolbar and then
 * calls setup. onCreate registers this instance on its own view notifier. Once onViewCreated
 * fires, onViewChanged looks up the toolbar and runs setup, so setup runs again each time the view
 * is rebuilt. Instances come from FragmentBuilder_, which stores type in the argument bundle that
 * onCreate reads back.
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

import pl.telraria.adapter.SettingsGroupAdapter;
import pl.telraria.app.R;
import pl.telraria.utils.EventBus_;

public final class GMSettingsSmallFragment_ extends GMSettingsSmallFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String TYPE_ARG = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap();
    private View contentView_;

    public GMSettingsSmallFragment_() {
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the listener registration inside init_
        // lands on this fragment's notifier, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the superclass supplies no view; the layout is inflated without
            // attaching it, since the fragment manager adds it to the container.
            contentView_ = inflater.inflate(R.layout.gm_settings_small, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The references are cleared so the destroyed view hierarchy is not kept alive;
        // onViewChanged sets them again for the next view.
        contentView_ = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds during onCreate because the fragment is
        // attached by then.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TYPE_ARG)) {
                // When there is no bundle or no key, type keeps its previous value, which is null
                // on a fresh instance.
                type = (SettingsGroupAdapter.ItemType) args_.getSerializable(
                        TYPE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, GMSettingsSmallFragment> {

        @Override
        public GMSettingsSmallFragment build() {
            GMSettingsSmallFragment_ fragment_ =
                    new GMSettingsSmallFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the enum as a Serializable under TYPE_ARG, the same key injectFragmentArguments_
         * reads back.
         */
        public FragmentBuilder_ type(SettingsGroupAdapter.ItemType type) {
            args.putSerializable(TYPE_ARG, type);
            return this;
        }
    }
}
