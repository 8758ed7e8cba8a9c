/*
 * Wires DialogSettingsFragment into the fragment lifecycle. In onCreate it reads the title
 * argument, fetches the event bus, toast helper, adapter and settings manager, and restores saved
 * settings. After the view is created, onViewChanged binds the list and toolbar, then runs the
 * sub-settings, toolbar and dialog setup steps in that order. Across recreation the settings
 * object travels in the saved-state bundle under the "settings" key, wrapped with Parceler.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.parceler.Parcels;

import pl.telraria.adapter.DialogSettingsAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.DialogSettings;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class DialogSettingsFragment_
        extends DialogSettingsFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument key shared by the builder's title method and injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle bundle) {
        // Makes this fragment's notifier current so the registration in init_ lands on it; the
        // previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // sub_settings is inflated only when the base class supplies no view.
            contentView_ = inflater.inflate(R.layout.sub_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // References into the old view tree are cleared; the next onViewChanged sets them again.
        contentView_ = null;
        recyclerView = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        // Arguments are read before the helpers are fetched. With no arguments or no title key,
        // the title field keeps its earlier value.
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        adapter = DialogSettingsAdapter_.getInstance_(getActivity(), this);
        settingsManager = SettingsManager_.getInstance_(getActivity());
        // Runs last in init_; on a fresh start the bundle is null and nothing is restored.
        // Settings restored here are replaced when setup() later reads them from the settings
        // manager.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.recycler_view);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // The shared sub-settings setup and the toolbar setup run before setup(), which loads the
        // settings and links the adapter.
        setupOfSubSettingsFragment();
        setupToolbar();
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same "settings" key that restoreSavedInstanceState_ reads.
        outState.putParcelable("settings", Parcels.wrap(settings));
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // The unwrapped object is cast back to DialogSettings, the type wrapped in
        // onSaveInstanceState.
        settings = ((DialogSettings)(Parcels.unwrap(savedInstanceState.getParcelable("settings"))));
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DialogSettingsFragment> {

        @Override
        public DialogSettingsFragment build() {
            DialogSettingsFragment_ fragment_ = new DialogSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns the builder itself so calls chain, as in builder().title(text).build().
         */
        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
