/*
 * Extends GrammarResultFragment by injecting resources, beans and arguments during onCreate, and
 * by binding list and container once the view exists before calling setup. The response and the
 * popup's x and y position arrive as arguments through builder(). The response is also written to
 * saved state and read back, so it survives recreation. Control runs from onCreate through init_
 * to onCreateView, then onViewCreated, whose notifier call reaches onViewChanged and then setup.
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

import pl.telraria.app.R;
import pl.telraria.manager.GrammarManager;
import pl.telraria.manager.GrammarManagerProvider_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SynthManager_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class GrammarResultFragment_ extends GrammarResultFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument keys shared by FragmentBuilder_ and injectFragmentArguments_, so both sides read
     * and write the same entries.
     */
    public static final String LOCATION_X_ARG = "locationX";

    public static final String LOCATION_Y_ARG = "locationY";

    public static final String RESPONSE_ARG = "response";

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
            // The grammar_results layout is inflated only when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.grammar_results, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // relocate checks list for null, so clearing it here also turns any still-queued relocate
        // into a no-op.
        list = null;
        container = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        // Read into the field that reposition uses as the popup's starting width.
        popupWidth = resources_.getDimensionPixelSize(R.dimen.grammar_popup_width);
        // Arguments are read before saved state, so on recreation the saved response replaces the
        // one from the arguments.
        injectFragmentArguments_();
        eventBus4BaseFragment = pl.telraria.utils.EventBus_.getInstance_(getActivity());
        grammarManager = GrammarManagerProvider_.getInstance_(getActivity());
        strings = Strings_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        synthManager = SynthManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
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
        list = hasViews.internalFindViewById(R.id.list);
        container = hasViews.internalFindViewById(R.id.container);
        // setup needs both views and the response, so it runs only after they are bound; it sets
        // the dismiss click and starts the scan.
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(RESPONSE_ARG)) {
                // The response travels as a Parceler wrapper and is unwrapped with a cast.
                response = ((GrammarManager.GrammarResultResponse) Parcels.unwrap(args.getParcelable(RESPONSE_ARG)));
            }
            if (args.containsKey(LOCATION_X_ARG)) {
                // Each position is set only when its key is present; otherwise it stays at 0.
                locationX = args.getInt(LOCATION_X_ARG);
            }
            if (args.containsKey(LOCATION_Y_ARG)) {
                locationY = args.getInt(LOCATION_Y_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the response is saved here; locationX and locationY come back from the arguments,
        // which the fragment keeps across recreation.
        outState.putParcelable("response", Parcels.wrap(response));
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no saved state, so the response from the arguments stays.
        if (savedInstanceState == null) {
            return;
        }
        response = ((GrammarManager.GrammarResultResponse) Parcels.unwrap(savedInstanceState.getParcelable("response")));
    }

    @Override
    public void update() {
        // Adds a guard on top of the base class's view check: nothing is rebuilt while the
        // fragment is detached.
        if (getActivity() == null) {
            return;
        }
        super.update();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, GrammarResultFragment> {

        @Override
        public GrammarResultFragment build() {
            // The caller receives this subclass typed as GrammarResultFragment, so the injection
            // above runs.
            GrammarResultFragment_ fragment_ = new GrammarResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ response(GrammarManager.GrammarResultResponse response) {
            args.putParcelable(RESPONSE_ARG, Parcels.wrap(response));
            return this;
        }

        public FragmentBuilder_ locationX(int locationX) {
            args.putInt(LOCATION_X_ARG, locationX);
            return this;
        }

        public FragmentBuilder_ locationY(int locationY) {
            args.putInt(LOCATION_Y_ARG, locationY);
            return this;
        }
    }
}
