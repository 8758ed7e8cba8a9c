/*
 * Subclass that does the wiring for BoardSettingsFragment: it injects its collaborators, reads the
 * title argument, inflates the sub_settings layout and binds the recycler and toolbar views.
 * Collaborators are set in init_ during onCreate. Once the view exists, onViewCreated notifies
 * onViewChanged, which binds the views and then runs the setup steps in order. The board settings
 * are saved under the "settings" key and restored from it when the fragment is recreated. A nested
 * builder creates instances that carry the title argument.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.parceler.Parcels;

import pl.telraria.adapter.BoardSettingsAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class BoardSettingsFragment_
    extends BoardSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives this fragment's view-binding registration while onCreate runs and fires it from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public final static String TITLE_ARG = "title";
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * The fragment's own notifier is installed only for the duration of init_ and super.onCreate,
     * so the registration in init_ lands on it. The previous notifier is then put back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView or after onDestroyView, because contentView_ is unset at
     * those times.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView_ = this.contentView_;
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    /**
     * If the superclass supplies no view, the default sub_settings layout is inflated without
     * attaching it to the container.
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.sub_settings, container, false);
        }
        return contentView_;
    }

    /**
     * Dropping the view references lets the old view hierarchy be released while the fragment
     * instance stays alive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        toolbar = null;
    }

    /**
     * Order matters: the listener is registered before anything can notify it, arguments are read
     * before the beans, and saved state is restored last, so settings from the bundle are set
     * after the managers.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        adapter = BoardSettingsAdapter_.getInstance_(getActivity(), this);
        settingsManager = SettingsManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BoardSettingsFragment_.FragmentBuilder_ builder() {
        return new BoardSettingsFragment_.FragmentBuilder_();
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
     * Views are bound before the setup calls because setupOfSubSettingsFragment, setupToolbar and
     * setup all run against the just-found recycler and toolbar.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupOfSubSettingsFragment();
        setupToolbar();
        setup();
    }

    /**
     * title changes only when the argument is present; otherwise it keeps its current value.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    /**
     * Uses the same "settings" key that restoreSavedInstanceState_ reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("settings", Parcels.wrap(settings));
    }

    /**
     * A null bundle means a fresh start, so nothing is restored.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        settings = Parcels.unwrap(savedInstanceState.getParcelable("settings"));
    }

    /**
     * Collects arguments in its bundle; build attaches that bundle to a new
     * BoardSettingsFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BoardSettingsFragment>
    {


        @Override
        public BoardSettingsFragment build() {
            BoardSettingsFragment_ fragment_ = new BoardSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
