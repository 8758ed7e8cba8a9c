/*
 * Subclass that does the wiring for BrowserFragment: it injects the packets manager, symbol utils,
 * toasts and event bus, reads the selectable argument and inflates the browser layout.
 * Collaborators are set in init_ during onCreate. After onViewCreated, onViewChanged binds the
 * toolbar and runs setup. It also overrides update so that no refresh happens while the fragment
 * has no activity. A nested builder creates instances with the selectable flag.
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
import pl.telraria.manager.AvailablePacketsManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.SymbolUtils_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.Toolbar;

public final class BrowserFragment_
    extends BrowserFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public final static String SELECTABLE_ARG = "selectable";
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * The fragment's own notifier is active only while init_ and super.onCreate run, so the
     * listener registered in init_ attaches to it before the previous notifier is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView_ = this.contentView_;
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    /**
     * Falls back to the browser layout when the superclass returns no view.
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.browser, container, false);
        }
        return contentView_;
    }

    /**
     * Clears the view references so the old view hierarchy can be released when the view is
     * destroyed while the fragment lives on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
    }

    /**
     * Reads the selectable argument before injecting beans. All collaborators come from
     * getActivity(), so this must run while the fragment is attached.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        symbolUtils = SymbolUtils_.getInstance_(getActivity());
        packetsManager = AvailablePacketsManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BrowserFragment_.FragmentBuilder_ builder() {
        return new BrowserFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    /**
     * The toolbar has to be bound before setup, which calls setNavigationOnClickListener and
     * inflateMenu on it.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setup();
    }

    /**
     * selectable stays at its field default of false unless the argument is present.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(SELECTABLE_ARG)) {
                selectable = (args.getBoolean(SELECTABLE_ARG));
            }
        }
    }

    /**
     * Skips the refresh when getActivity() returns null, for example when a posted click or
     * navigation arrives after the fragment has been detached.
     */
    @Override
    protected void update() {
        if (getActivity() != null) {
            super.update();
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BrowserFragment>
    {


        @Override
        public BrowserFragment build() {
            BrowserFragment_ fragment_ = new BrowserFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the flag under SELECTABLE_ARG, where injectFragmentArguments_ reads it when the
         * fragment is created.
         */
        public FragmentBuilder_ selectable(boolean selectable) {
            args.putBoolean(SELECTABLE_ARG, selectable);
            return this;
        }

    }

}
