/*
 * Prepares NavigationFragment in two stages. onCreate swaps in this instance's notifier, runs
 * init_ to set the tablet flag, event bus, drawer adapter and preferences, then restores the
 * previous notifier. Once the view exists, onViewCreated triggers onViewChanged, which binds
 * recycler_view and calls setup, so the list is configured only after both the beans and the view
 * are there.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.adapter.NavigationDrawerAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.utils.EventBus_;

/**
 * Subclass that injects the drawer adapter, preferences and the list view into
 * NavigationFragment. Create it through builder().
 */
public final class NavigationFragment_
    extends NavigationFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so adapter and preferences are set before the
        // superclass's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps registrations made elsewhere off this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Null before the view is created and after onDestroyView.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The recycler_match layout is used only when the superclass returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.recycler_match, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // recyclerView is dropped with the view; the next onViewChanged binds it again.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        // The adapter's root context is the activity, which its menu taps call.
        adapter = NavigationDrawerAdapter_.getInstance_(getActivity(), this);
        // Unlike the other beans, preferences are made with a constructor on each init_.
        preferencesManager = new PreferencesManager_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs after super.onViewCreated and only through this instance's notifier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NavigationFragment_ .FragmentBuilder_ builder() {
        return new NavigationFragment_ .FragmentBuilder_();
    }

    @Override
    public<T > T getBean(Class<T> beanClass) {
        // Null for a class never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        // setup uses recyclerView straight away, so the layout must contain recycler_view.
        setup();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NavigationFragment_ .FragmentBuilder_, NavigationFragment>
    {


        @Override
        public NavigationFragment build() {
            NavigationFragment_ fragment_ = new NavigationFragment_();
            // Arguments collected by the builder are attached before return.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
