/*
 * Concrete subclass of SubExpiredFragment that creates its preferences accessor, looks up the sync
 * manager and binds the license, expiry, renew and error views. onCreate runs init_ under this
 * fragment's notifier, onCreateView supplies the sub_expired layout, and onViewCreated triggers
 * onViewChanged to find the views and connect the renew button. No setup method is called here;
 * the texts are first filled by update in the base class onResume, which runs after the view
 * exists.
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
import pl.telraria.manager.MonthlySynchroManager_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.utils.EventBus_;

public final class SubExpiredFragment_ extends SubExpiredFragment implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to the notifier made current here; the previous one is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before the view is created or after it is destroyed yield null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The sub_expired layout is inflated only when the base class returned no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.sub_expired, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed views so they can be released.
        contentView_ = null;
        licenseNumber = null;
        expirationDate = null;
        renew = null;
        error = null;

    }

    private void init_(Bundle savedInstanceState) {

        // A new preferences accessor is built for each fragment instance, while the sync manager
        // is fetched through getInstance_.
        preferencesManager = new PreferencesManager_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getActivity().getResources();
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        monthlyManager = MonthlySynchroManager_.getInstance_(getActivity());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SubExpiredFragment_.FragmentBuilder_ builder() {
        return new SubExpiredFragment_.FragmentBuilder_();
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
        licenseNumber = hasViews.internalFindViewById(R.id.licenseNumber);
        expirationDate = hasViews.internalFindViewById(R.id.expirationDate);
        renew = hasViews.internalFindViewById(R.id.renew);
        error = hasViews.internalFindViewById(R.id.error);
        // The handler is attached only when the layout has a renew button; it calls renew, which
        // starts the remote check.
        if (renew != null) {
            renew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubExpiredFragment_.this.renew();
                }
            });
        }

    }

    public static class FragmentBuilder_ extends FragmentBuilder<SubExpiredFragment_.FragmentBuilder_, SubExpiredFragment> {

        @Override
        public SubExpiredFragment build() {
            SubExpiredFragment_ fragment_ = new SubExpiredFragment_();
            // This builder has no setters of its own, and this fragment reads no arguments back.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
