/*
 * Subclass of SymbolGridFragment that uses AndroidAnnotations to supply the tablet flag, event
 * bus, spacer, adapter, settings and configuration provider. onCreate installs this fragment's
 * notifier while init_ registers the listener and injects these fields. onCreateView inflates
 * recycler_match unless the superclass returns a view. onViewCreated fires the notifier, so
 * onViewChanged binds recyclerView and calls setup. The builder takes no arguments of its own.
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

import pl.telraria.adapter.UniversalAdapter_;
import pl.telraria.app.R;
import pl.telraria.decorator.SymbolGridSpacer_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SymbolConfigurationProvider_;
import pl.telraria.utils.EventBus_;
import pl.telraria.view.ScannableRecyclerView;

public final class SymbolGridFragment_ extends SymbolGridFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The Fragment bundler class compatible with the native platform fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SymbolGridFragment>
    {


        @Override
        public SymbolGridFragment build() {
            // Always creates the subclass, so injection and view binding happen. The arguments are
            // handed over as given.
            SymbolGridFragment_ fragment_ = new SymbolGridFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must precede init_ so the listener registers on this fragment's notifier. The
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null while no content view exists.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // recycler_match is used only when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.recycler_match, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Only recyclerView is cleared. It happens after super.onDestroyView has already released
        // the drag manager.
        recyclerView = null;
    }

    /**
     * Needs an attached activity. There are no fragment arguments or saved state to restore here.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        itemSpaceGrid = SymbolGridSpacer_.getInstance_(getActivity(), this);
        adapter = UniversalAdapter_.getInstance_(getActivity(), this);
        settingsManager = SettingsManager_.getInstance_(getActivity());
        symbolConfigurationProvider = SymbolConfigurationProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Unchecked cast. Gives null for a class never put.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setup dereferences recyclerView, so it must be bound first. A layout without
        // recycler_view would make setup fail.
        recyclerView = ((ScannableRecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        setup();
    }

    @Override
    public void update() {
        // Skips the refresh when detached, such as a Changed event delivered after the fragment
        // left its activity.
        if (getActivity() == null) {
            return ;
        }
        super.update();
    }

}
