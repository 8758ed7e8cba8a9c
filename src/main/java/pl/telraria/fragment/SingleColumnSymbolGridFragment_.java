/*
 * Wires SingleColumnSymbolGridFragment into the AndroidAnnotations lifecycle. onCreate sets tablet
 * and obtains the event bus, grid spacer, adapter, settings manager and symbol configuration
 * provider before the base onCreate. onCreateView falls back to the recycler_match layout.
 * onViewChanged binds recyclerView and calls setup. update() returns early when the fragment has
 * no activity. FragmentBuilder_ only passes its argument bundle on.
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

public final class SingleColumnSymbolGridFragment_
    extends SingleColumnSymbolGridFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so registration in init_ targets it, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the base class returns no view; it must contain recycler_view for the
            // binding in onViewChanged.
            contentView_ = inflater.inflate(R.layout.recycler_match, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the recycler after teardown keeps no destroyed view alive.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        this.eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        // Both the spacer and the adapter receive this fragment along with the activity context.
        this.itemSpaceGrid = SymbolGridSpacer_.getInstance_(getActivity(), this);
        this.adapter = UniversalAdapter_.getInstance_(getActivity(), this);
        this.settingsManager = SettingsManager_.getInstance_(getActivity());
        this.symbolConfigurationProvider = SymbolConfigurationProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SingleColumnSymbolGridFragment_ .FragmentBuilder_ builder() {
        return new SingleColumnSymbolGridFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T extends Object > T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T > void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Null if the layout lacks recycler_view; setup runs regardless.
        recyclerView = ((ScannableRecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        setup();
    }

    public void update() {
        // Guards calls made while detached, such as after removal, because the base update could
        // need the activity.
        if (getActivity() == null) {
            return ;
        }
        super.update();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SingleColumnSymbolGridFragment_ .FragmentBuilder_, SingleColumnSymbolGridFragment>
    {


        @Override
        public SingleColumnSymbolGridFragment build() {
            SingleColumnSymbolGridFragment_ fragment_ = new SingleColumnSymbolGridFragment_();
            // The builder's args bundle becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
