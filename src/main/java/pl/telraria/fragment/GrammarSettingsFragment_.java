/*
 * Extends GrammarSettingsFragment by injecting the tablet flag, the title argument and the beans
 * during onCreate, and by binding the recycler view and toolbar once the view exists. The title
 * comes from builder(). The settings object is written to saved state and read back in init_.
 * Control runs from onCreate through init_ to onCreateView, then onViewCreated, whose notifier
 * call reaches onViewChanged.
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
import org.parceler.Parcels;

import pl.telraria.adapter.GrammarSettingsAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.GrammarSettings;
import pl.telraria.utils.ToastUtils_;

public final class GrammarSettingsFragment_ extends GrammarSettingsFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String TITLE_ARG = "title";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only around init_ and super.onCreate, so listeners
        // registered during that window attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The sub_settings layout is inflated only when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.sub_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = pl.telraria.utils.EventBus_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        // The adapter is obtained with this fragment as well as the activity.
        adapter = GrammarSettingsAdapter_.getInstance_(getActivity(), this);
        settingsManager = SettingsManager_.getInstance_(getActivity());
        // Settings restored here are later replaced when setup reloads them from the settings
        // manager after the views are bound, so the screen uses the manager's copy.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.recycler_view);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // The base sub-settings setup and the toolbar setup run on the bound views first; setup
        // then loads the settings and attaches the adapter listener.
        setupOfSubSettingsFragment();
        setupToolbar();
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                // Without the key, title keeps its current value.
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Settings are wrapped with Parceler under the key "settings", which
        // restoreSavedInstanceState_ reads back on recreation.
        outState.putParcelable("settings", Parcels.wrap(settings));
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        settings = ((GrammarSettings) Parcels.unwrap(savedInstanceState.getParcelable("settings")));
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, GrammarSettingsFragment> {

        @Override
        public GrammarSettingsFragment build() {
            // The caller receives this subclass typed as GrammarSettingsFragment, so the injection
            // above runs.
            GrammarSettingsFragment_ fragment_ = new GrammarSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}
