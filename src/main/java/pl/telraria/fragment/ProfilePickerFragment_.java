/*
 * Wires ProfilePickerFragment through AndroidAnnotations. onCreate registers the fragment with its
 * own view-changed notifier and injects the tablet flag, event bus, profiles adapter, profile
 * manager and app state controller. onCreateView supplies the profile_picker layout unless the
 * superclass returns a view. onViewCreated fires the notifier, whose onViewChanged binds toolbar
 * and recyclerView, then calls setBackgroundClickable and setup. FragmentBuilder_ creates
 * instances, and the bean map lets others store and fetch objects by class.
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

import pl.telraria.adapter.ProfilesAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.view.Toolbar;

public final class ProfilePickerFragment_
    extends ProfilePickerFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only for the span of init_ and super.onCreate. This
        // fragment thus registers as listener on its own notifier, and the previous notifier is
        // back in place afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No view exists before onCreateView or after onDestroyView, so lookups then yield null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.profile_picker, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // toolbar and recyclerView are cleared along with the content view so the destroyed
        // hierarchy is not retained.
        toolbar = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        // The adapter is created with this fragment passed in; setup later also registers this
        // fragment as the adapter's provider.
        profilesAdapter = ProfilesAdapter_.getInstance_(getActivity(), this);
        profileManager = ProfileManager_.getInstance_(getActivity());
        appStateController = AppStateController_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfilePickerFragment_ .FragmentBuilder_ builder() {
        return new ProfilePickerFragment_ .FragmentBuilder_();
    }

    @Override
    public<T > T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored; putBean replaces any earlier object
        // stored under the same class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        // setup needs toolbar and recyclerView, so it runs only after both are bound here.
        setBackgroundClickable();
        setup();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ProfilePickerFragment_ .FragmentBuilder_, ProfilePickerFragment>
    {


        @Override
        public ProfilePickerFragment build() {
            ProfilePickerFragment_ fragment_ = new ProfilePickerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
