/*
 * Prepares NewSymbolConfigurator: builder arguments become the tag and noBoardAllowed fields, and
 * the toolbar is bound before setup runs. The builder stores values under TAG_ARG and
 * NO_BOARD_ALLOWED_ARG, and injectFragmentArguments_ reads the same keys in init_ during onCreate,
 * before super.onCreate. For example, builder().tag("a").noBoardAllowed(true).build() yields tag
 * "a" and noBoardAllowed true, so setup hides both folder options.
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
import pl.telraria.utils.EventBus_;
import pl.telraria.view.Toolbar;

/**
 * Subclass that injects arguments, the event bus and the toolbar into NewSymbolConfigurator.
 * Create instances through builder() so this wiring runs.
 */
public final class NewSymbolConfigurator_
    extends NewSymbolConfigurator
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key names shared by the builder and injectFragmentArguments_; changing one side alone loses
     * the value.
     */
    public static final String TAG_ARG = "tag";
    public static final String NO_BOARD_ALLOWED_ARG = "noBoardAllowed";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Null outside the view's lifetime.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.new_symbol_configurator, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The toolbar is dropped with the view and bound again by onViewChanged.
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        // Arguments are read before setup can run, since setup asserts that tag is set.
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewSymbolConfigurator_.FragmentBuilder_ builder() {
        return new NewSymbolConfigurator_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stays null if the layout lacks R.id.toolbar, and setup then fails on setTitle.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setBackgroundClickable();
        // Runs last so setup sees the bound toolbar.
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Absent keys leave the current field values unchanged.
            if (args.containsKey(TAG_ARG)) {
                // A builder with no tag call leaves tag null, and setup's assertion then fails.
                tag = args.getString(TAG_ARG);
            }
            if (args.containsKey(NO_BOARD_ALLOWED_ARG)) {
                // Without this key noBoardAllowed stays false, so every option is shown.
                noBoardAllowed = args.getBoolean(NO_BOARD_ALLOWED_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NewSymbolConfigurator_.FragmentBuilder_, NewSymbolConfigurator>
    {


        @Override
        public NewSymbolConfigurator build() {
            NewSymbolConfigurator_ fragment_ = new NewSymbolConfigurator_();
            // Carries the builder's bundle into the new fragment, where init_ reads it.
            fragment_.setArguments(args);
            return fragment_;
        }

        public NewSymbolConfigurator_.FragmentBuilder_ tag(String tag) {
            // Each setter writes into the same bundle and returns the builder for chaining; a
            // repeated call overwrites the key.
            args.putString(TAG_ARG, tag);
            return this;
        }

        public NewSymbolConfigurator_.FragmentBuilder_ noBoardAllowed(boolean noBoardAllowed) {
            args.putBoolean(NO_BOARD_ALLOWED_ARG, noBoardAllowed);
            return this;
        }

    }

}
