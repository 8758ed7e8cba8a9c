/*
 * Concrete subclass of SpeechSettingsFragment that supplies its dependencies, arguments, saved
 * state and views before the base class uses them. onCreate fills the injected fields and restores
 * the saved speech settings ahead of super.onCreate, and onCreateView supplies the sub_settings
 * layout. onViewCreated then fires onViewChanged, which looks up the recycler view and toolbar and
 * runs the three setup methods in order. onDestroyView drops the view references, and the nested
 * builder creates an instance that carries a title argument.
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

import pl.telraria.adapter.SpeechSettingsAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class SpeechSettingsFragment_ extends SpeechSettingsFragment implements BeanHolder, HasViews, OnViewChangedListener {

    public final static String TITLE_ARG = "title";
    /**
     * Receives the listener registered in init_; it is notified each time onViewCreated runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration inside init_ lands on
        // it; the previous notifier is put back afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already sees the injected managers,
        // adapter, title and restored settings.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups in that window return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated here only when the base class did not supply its own view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.sub_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references lets the destroyed hierarchy be released while the fragment
        // instance lives on.
        contentView_ = null;
        recyclerView = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getActivity().getResources();
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        // The adapter receives this fragment as its second argument.
        adapter = SpeechSettingsAdapter_.getInstance_(getActivity(), this);
        settingsManager = SettingsManager_.getInstance_(getActivity());
        // Runs last, so the restored settings replace any value set earlier in init_.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SpeechSettingsFragment_.FragmentBuilder_ builder() {
        return new SpeechSettingsFragment_.FragmentBuilder_();
    }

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
        // Called after the lookups because the setup methods use recyclerView and toolbar.
        setupOfSubSettingsFragment();
        setupToolbar();
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or no title key, title keeps its existing value.
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that restoreSavedInstanceState_ reads back.
        outState.putParcelable("settings", org.parceler.Parcels.wrap(settings));
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh creation has no bundle, so settings is left untouched.
        if (savedInstanceState == null) {
            return;
        }
        settings = (pl.telraria.model.SpeechSettings) org.parceler.Parcels.unwrap(savedInstanceState.getParcelable("settings"));
    }

    public static class FragmentBuilder_ extends FragmentBuilder<SpeechSettingsFragment_.FragmentBuilder_, SpeechSettingsFragment> {

        @Override
        public SpeechSettingsFragment build() {
            SpeechSettingsFragment_ fragment_ = new SpeechSettingsFragment_();
            // args holds whatever the chained setters put in; for example, title("Voice") stores
            // that string under TITLE_ARG, where injectFragmentArguments_ finds it.
            fragment_.setArguments(args);
            return fragment_;
        }

        public SpeechSettingsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}
