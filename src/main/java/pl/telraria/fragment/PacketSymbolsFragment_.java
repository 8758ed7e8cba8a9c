/*
 * Hosts a RecyclerView screen built on AndroidAnnotations. onCreate injects the tablet flag, event
 * bus, item spacing decoration, symbol adapter and packet manager. onCreateView supplies the
 * recycler_match layout. onViewCreated then fires the view-changed notifier, which binds
 * recyclerView and calls setup. The bean map and FragmentBuilder_ let callers create instances and
 * share objects with them.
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

import pl.telraria.adapter.SymbolAdapter_;
import pl.telraria.app.R;
import pl.telraria.decorator.ItemSpaceGrid_;
import pl.telraria.manager.AvailablePacketsManager_;
import pl.telraria.utils.EventBus_;

public final class PacketSymbolsFragment_
    extends PacketSymbolsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Notifier owned by this fragment alone; onViewCreated uses it to deliver onViewChanged to
     * this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier before init_ makes the static
        // registerOnViewChangedListener call attach to it, and restoring the previous one
        // afterwards leaves later registrations elsewhere unaffected. init_ runs before
        // super.onCreate so the superclass already sees the injected fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups yield null
        // rather than failing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated here only when the superclass gives no view; attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.recycler_match, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the discarded hierarchy be collected, and makes
        // internalFindViewById return null until a new view exists.
        contentView_ = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        itemSpaceGrid = ItemSpaceGrid_.getInstance_(getActivity(), this);
        adapter = SymbolAdapter_.getInstance_(getActivity(), this);
        packetsManager = AvailablePacketsManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PacketSymbolsFragment_ .FragmentBuilder_ builder() {
        return new PacketSymbolsFragment_ .FragmentBuilder_();
    }

    @Override
    public<T > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        setup();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PacketSymbolsFragment_ .FragmentBuilder_, PacketSymbolsFragment>
    {


        @Override
        public PacketSymbolsFragment build() {
            PacketSymbolsFragment_ fragment_ = new PacketSymbolsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
