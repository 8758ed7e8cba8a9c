/*
 * Subclass of ContactsFragment that fills its manager, adapter, toast helper, event bus and tablet
 * flag, and binds its views. onCreate swaps this fragment's own notifier in while init_ registers
 * this fragment as a listener, then restores the previous one. onViewCreated fires that notifier,
 * so onViewChanged finds toolbar and recyclerView and calls setup. onDestroyView clears those view
 * references, and the builder creates this subclass with the given arguments.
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

import pl.telraria.adapter.ContactsAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.ContactsManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.Toolbar;

public final class ContactsFragment_ extends ContactsFragment implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ attach to it
        // rather than to whichever notifier was current before.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback when the superclass supplies no view; attachToRoot is false because the
            // fragment machinery attaches it.
            contentView_ = inflater.inflate(R.layout.contacts_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // These are reassigned by onViewChanged when a new view is created, so clearing them only
        // drops the stale hierarchy.
        toolbar = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Relies on an attached activity, which onCreate guarantees.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        contactsManager = ContactsManager_.getInstance_(getActivity());
        // The adapter receives this fragment as a constructor argument, while setup later also
        // sets it as the provider.
        contactsAdapter = ContactsAdapter_.getInstance_(getActivity(), this);
        toastUtils = ToastUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only once the view exists, so the lookups find real views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_view);
        // Both view fields are assigned before setup runs, because setup dereferences toolbar and
        // recyclerView directly.
        setBackgroundClickable();
        setup();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ContactsFragment> {

        @Override
        public ContactsFragment build() {
            // Returns the base type but always builds this subclass, so the wiring above runs for
            // every built fragment.
            ContactsFragment_ fragment_ = new ContactsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
