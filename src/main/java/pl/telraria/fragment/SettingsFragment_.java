/*
 * Concrete SettingsFragment that wires in its collaborators and views. onCreate injects the
 * adapters, managers, event bus and tablet flag, and onCreateView keeps the inflated root.
 * onViewCreated then triggers onViewChanged, which looks up each view field by id and calls setup.
 * onDestroyView drops the view references again, and a builder creates instances that carry
 * arguments.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.adapter.SettingsGroupAdapter_;
import pl.telraria.adapter.SettingsProfilesNamesArrayAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.Spinner;

public final class SettingsFragment_ extends SettingsFragment implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in for the duration of init_, so registerOnViewChangedListener
        // binds this fragment to its own notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(final Class<T> beanClass) {
        // Returns null for a class that was never put; each class key holds one bean.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(final Class<T> beanClass, final T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups yield null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, which is why onViewChanged can find views and call setup
        // here rather than in onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and every bound view so the fragment holds no destroyed views. Fields
        // set in init_ survive and are reused when the view is re-created.
        contentView_ = null;
        recyclerView = null;
        testContainer = null;
        settingsContainer = null;
        gmSettingsContainerTop = null;
        gmSettingsContainerBottom = null;
        toolbar = null;
        version = null;
        spinner = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Relies on getActivity() being non-null, which holds during onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        adapter = SettingsGroupAdapter_.getInstance_(getActivity(), this);
        toastUtils = ToastUtils_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        namesAdapter = SettingsProfilesNamesArrayAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_view);
        testContainer = (FrameLayout) hasViews.internalFindViewById(R.id.test_container);
        settingsContainer = (FrameLayout) hasViews.internalFindViewById(R.id.settings_continer);
        gmSettingsContainerTop = (FrameLayout) hasViews.internalFindViewById(R.id.gm_settings_continer_top);
        gmSettingsContainerBottom = (FrameLayout) hasViews.internalFindViewById(R.id.gm_settings_continer_bottom);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        version = (TextView) hasViews.internalFindViewById(R.id.version);
        spinner = (Spinner) hasViews.internalFindViewById(R.id.spinner);
        // setup runs only after every view field is assigned, since it uses the list, toolbar,
        // version label and spinner.
        setup();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SettingsFragment> {

        @Override
        public SettingsFragment build() {
            // Always builds this concrete subclass, so the injection above takes place on every
            // built instance.
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
