/*
 * Wires SyncFragment by hand. onCreate injects the beans and restores startedByUser, onCreateView
 * keeps or inflates the sync_fragment root, and onViewCreated starts the binding. The binding
 * looks up placeholder, buttons and error, and attaches poll() and override() to the buttons with
 * those ids. onSaveInstanceState stores the flag, and onDestroyView nulls the view fields.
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
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.SyncManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.ErrorView;

public final class SyncFragment_
    extends SyncFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers itself, then restores the
        // previous one, so the registration stays local.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base class's view when it gives one, otherwise inflates sync_fragment, and
        // keeps it for lookups.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.sync_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base call runs first, then the view fields are nulled so no destroyed views are
        // kept.
        super.onDestroyView();
        contentView_ = null;
        placeholder = null;
        buttons = null;
        error = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Called from onCreate, so getActivity() must be non-null. Restoring comes last, so the
        // saved flag overrides the default.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        appStateController = AppStateController_.getInstance_(getActivity());
        syncManager = SyncManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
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
        placeholder = hasViews.internalFindViewById(R.id.placeholder);
        buttons = hasViews.internalFindViewById(R.id.buttons);
        error = ((ErrorView) hasViews.internalFindViewById(R.id.error));
        // The poll and override buttons are not stored in fields; they are only looked up to
        // attach click listeners.
        View view_poll = hasViews.internalFindViewById(R.id.poll);
        View view_override = hasViews.internalFindViewById(R.id.override);
        // Each click listener is attached only if its view was found in the layout.
        if (view_poll!= null) {
            view_poll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    poll();
                }

            });
        }
        if (view_override!= null) {
            view_override.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    override();
                }

            });
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SyncFragment>
    {


        public SyncFragment build() {
            // Builds an instance of this subclass with the collected args, so the injection above
            // takes place.
            SyncFragment_ fragment_ = new SyncFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "startedByUser" must match the one read in restoreSavedInstanceState_.
        outState.putBoolean("startedByUser", startedByUser);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation the bundle is null, so startedByUser keeps its default, false.
        if (savedInstanceState == null) {
            return ;
        }
        startedByUser = savedInstanceState.getBoolean("startedByUser");
    }

}
