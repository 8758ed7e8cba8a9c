/*
 * Concrete subclass of StatsSettingsFragment that fills in its managers, help text and title
 * before onCreate, inflates the stats layout, and binds views and click handlers once the view
 * exists. onViewCreated fires onViewChanged, which looks up every view, connects the three scale
 * buttons and the clear button to the base class actions, and then runs setup and setupToolbar,
 * which need those views. onDestroyView nulls every view field, and the export callbacks in the
 * base class check one of them before touching the UI. The nested builder creates instances that
 * carry an optional title argument.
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
import pl.telraria.manager.HistoryManager_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class StatsSettingsFragment_ extends StatsSettingsFragment implements BeanHolder, HasViews, OnViewChangedListener {

    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the listener registered in init_ attaches to it,
        // and restores the previous one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already sees its dependencies and title.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the stats layout only when the base class returned no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.stats, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        list = null;
        exportButton = null;
        text = null;
        index = null;
        // Nulling progress is what makes pending PDF callbacks return early once the view is gone.
        progress = null;
        pdfDest = null;
        noData = null;
        scale1 = null;
        scale2 = null;
        scale3 = null;
        info = null;
        toolbar = null;

    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getActivity().getResources();
        // Help text that the info button shows through setupToolbar.
        infoString = resources_.getString(R.string.set_history_info);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        // Title comes from the builder's arguments; without them it stays null and setupToolbar
        // hides the toolbar.
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        historyManager = HistoryManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StatsSettingsFragment_.FragmentBuilder_ builder() {
        return new StatsSettingsFragment_.FragmentBuilder_();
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
        list = hasViews.internalFindViewById(R.id.list);
        exportButton = hasViews.internalFindViewById(R.id.export_button);
        text = hasViews.internalFindViewById(carbon.R.id.text);
        index = hasViews.internalFindViewById(R.id.index);
        progress = hasViews.internalFindViewById(R.id.progress);
        pdfDest = hasViews.internalFindViewById(R.id.pdfDest);
        noData = hasViews.internalFindViewById(R.id.noData);
        scale1 = hasViews.internalFindViewById(R.id.scale_1);
        scale2 = hasViews.internalFindViewById(R.id.scale_2);
        scale3 = hasViews.internalFindViewById(R.id.scale_3);
        info = hasViews.internalFindViewById(carbon.R.id.info);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // The clear button needs only a click handler, so it is kept in a local variable instead
        // of a field.
        View view_clear_button = hasViews.internalFindViewById(R.id.clear_button);
        // Each handler is attached only if the layout contains that view.
        if (scale1 != null) {
            scale1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatsSettingsFragment_.this.setScale1();
                }
            });
        }
        if (scale2 != null) {
            scale2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatsSettingsFragment_.this.setScale2();
                }
            });
        }
        if (scale3 != null) {
            scale3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatsSettingsFragment_.this.setScale3();
                }
            });
        }
        if (view_clear_button != null) {
            view_clear_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatsSettingsFragment_.this.clearButton();
                }
            });
        }
        // setup runs first and fills the list for scale 1, then the toolbar and info button are
        // configured.
        setup();
        setupToolbar();

    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                // Present only when the builder's title setter was used.
                title = args.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<StatsSettingsFragment_.FragmentBuilder_, StatsSettingsFragment> {

        @Override
        public StatsSettingsFragment build() {
            StatsSettingsFragment_ fragment_ = new StatsSettingsFragment_();
            // Passes the builder's argument bundle into the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

        public StatsSettingsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}
