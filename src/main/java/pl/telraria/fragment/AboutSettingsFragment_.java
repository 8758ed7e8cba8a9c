package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.AppUpdateManager_;
import pl.telraria.manager.MonthlySynchroManager_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

/**
 * Concrete fragment that wires up AboutSettingsFragment. In onCreate it injects the managers and
 * the title argument. Once the view is created, it looks up the views, attaches click listeners
 * and calls setup and then setupToolbar. View lookups go through contentView_, which is kept from
 * onCreateView to onDestroyView, when every view field is cleared. FragmentBuilder_ creates
 * instances with an optional title argument.
 */
public final class AboutSettingsFragment_
    extends AboutSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder's title setter and injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Per-fragment bean store behind getBean and putBean; keys are classes, and values are cast
     * back without a check.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration inside init_ attach this fragment to its own notifier;
        // the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so injected fields and title are already set when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups then return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed views; they are looked up again in the next
        // onViewChanged.
        contentView_ = null;
        info = null;
        license = null;
        date = null;
        seeHistory = null;
        seeLicenses = null;
        textView4 = null;
        textView5 = null;
        udi = null;
        expiration = null;
        barCode = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is used throughout init_, which relies on the fragment being attached
        // during onCreate.
        Resources resources_ = getActivity().getResources();
        // Built directly with new, not through a getInstance_ call like the other dependencies.
        preferencesManager = new PreferencesManager_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The tablet flag comes from the is_tablet boolean resource.
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        androidUtils = AndroidUtils_.getInstance_(getActivity(), this);
        toastUtils = ToastUtils_.getInstance_(getActivity());
        monthlyManager = MonthlySynchroManager_.getInstance_(getActivity());
        appUpdateManager = AppUpdateManager_.getInstance_(getActivity());
        bus = EventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through the notifier registered in init_, which binds the views and
        // runs setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutSettingsFragment_.FragmentBuilder_ builder() {
        return new AboutSettingsFragment_.FragmentBuilder_();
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
        info = hasViews.internalFindViewById(carbon.R.id.info);
        license = hasViews.internalFindViewById(R.id.license);
        date = hasViews.internalFindViewById(R.id.date);
        seeHistory = hasViews.internalFindViewById(R.id.seeHistory);
        seeLicenses = hasViews.internalFindViewById(R.id.seeLicenses);
        textView4 = hasViews.internalFindViewById(R.id.textView4);
        textView5 = hasViews.internalFindViewById(R.id.textView5);
        udi = hasViews.internalFindViewById(R.id.udi);
        expiration = hasViews.internalFindViewById(R.id.expiration);
        barCode = hasViews.internalFindViewById(R.id.barCode);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // A click listener is attached only when the chosen layout contains that view.
        if (seeHistory!= null) {
            seeHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutSettingsFragment_.this.seeHistory();
                }
            });
        }
        if (seeLicenses!= null) {
            seeLicenses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutSettingsFragment_.this.seeLicenses();
                }
            });
        }
        // setup writes into the views just looked up, so it must follow every lookup; setupToolbar
        // runs last.
        setup();
        setupToolbar();
    }

    private void injectFragmentArguments_() {
        // Without arguments or without the key, title stays null, and setupToolbar then hides the
        // toolbar.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    /**
     * Collects arguments and builds a fresh AboutSettingsFragment_ carrying them.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<AboutSettingsFragment_.FragmentBuilder_, AboutSettingsFragment>
    {


        @Override
        public AboutSettingsFragment build() {
            AboutSettingsFragment_ fragment_ = new AboutSettingsFragment_();
            // Arguments are attached before the fragment is returned, so injectFragmentArguments_
            // finds them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AboutSettingsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
