/*
 * Adds injection, argument handling and state saving to KeyboardSettingsFragment. onCreate injects
 * the tablet flag, the title argument, helper beans and any saved settings. onCreateView inflates
 * keyboard_settings unless the parent provides a view. onViewCreated fires the fragment's own
 * notifier, so onViewChanged binds the checkbox, info icon, layout container and toolbar, then
 * runs setup and setupToolbar. The settings object is saved and restored through a Parceler
 * wrapper under one bundle key, and update is skipped while no view exists.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import carbon.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.parceler.Parcels;

import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.KeyboardSettings;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class KeyboardSettingsFragment_
    extends KeyboardSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder's title setter and injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true because no view exists yet. It is set false in onCreateView and back to true in
     * onDestroyView. Volatile makes each write visible to any thread that reads it in update.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier lets init_ register the fragment on it; the previous notifier
        // is put back once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.keyboard_settings, container, false);
        }
        // The view counts as live only once a root view exists, so update is allowed from this
        // point.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        enabled = null;
        info = null;
        layoutContainer = null;
        toolbar = null;
        // Set last, after every view field has been cleared.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        // The title comes from the arguments. Saved-state restore touches only settings, so it
        // never overrides the title.
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        toastUtils4ListAdapter = ToastUtils_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        // Runs last in init_. On recreation, settings holds the saved copy before super.onCreate
        // runs; on first creation the bundle is null and settings is left as it was.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KeyboardSettingsFragment_.FragmentBuilder_ builder() {
        return new KeyboardSettingsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        enabled = ((CheckBox) hasViews.internalFindViewById(R.id.enabled));
        // This id comes from the carbon library's resources rather than the app's.
        info = ((ImageView) hasViews.internalFindViewById(carbon.R.id.info));
        layoutContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_container));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // setup runs before setupToolbar, and both run after every view field is assigned.
        setup();
        setupToolbar();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Without the key, or with no arguments at all, title keeps the value it already had.
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Parcels.wrap turns the settings model into a Parcelable. The key must match the one read
        // in restoreSavedInstanceState_.
        outState.putParcelable("settings", Parcels.wrap(settings));
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        settings = ((KeyboardSettings) Parcels.unwrap(savedInstanceState.getParcelable("settings")));
    }

    protected void update() {
        // Skips the refresh before the first view exists and between onDestroyView and the next
        // onCreateView, when the view fields are null.
        if (viewDestroyed_) {
            return ;
        }
        super.update();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KeyboardSettingsFragment_.FragmentBuilder_, KeyboardSettingsFragment>
    {


        @Override
        public KeyboardSettingsFragment build() {
            KeyboardSettingsFragment_ fragment_ = new KeyboardSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the title under TITLE_ARG, and init_ later copies it into title. For example,
         * builder().title(x).build() gives a fragment whose title is x after onCreate.
         */
        public KeyboardSettingsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
