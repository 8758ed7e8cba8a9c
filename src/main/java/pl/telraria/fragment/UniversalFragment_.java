/*
 * Wires UniversalFragment into AndroidAnnotations. In onCreate, with this fragment's own notifier
 * installed, init_ registers the fragment as listener and fills the tablet flag, the "draggable"
 * argument, the event bus, itemSpaceGrid, adapter and symbolConfigurationProvider, so all of them
 * exist before any view. onViewCreated then fires the notifier, and onViewChanged binds
 * recyclerView to R.id.recycler_view and runs setup. onDestroyView lets the parent release drag
 * and drop first, then drops the view references.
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

import pl.telraria.adapter.UniversalAdapter_;
import pl.telraria.app.R;
import pl.telraria.decorator.ItemSpaceGrid_;
import pl.telraria.manager.SymbolConfigurationProvider_;
import pl.telraria.utils.EventBus_;

public final class UniversalFragment_ extends UniversalFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String DRAGGABLE_ARG = "draggable";
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped so the registration in init_ targets this fragment's notifier,
        // and it is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback inflation of the recycler_match layout when the parent supplies no view.
            contentView_ = inflater.inflate(R.layout.recycler_match, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared only after super.onDestroyView has released the drag and drop manager, so the
        // next onViewChanged binds the new view.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        // These two beans get this fragment as their root, unlike symbolConfigurationProvider
        // below, which is obtained with the activity alone.
        itemSpaceGrid = ItemSpaceGrid_.getInstance_(getActivity(), this);
        adapter = UniversalAdapter_.getInstance_(getActivity(), this);
        symbolConfigurationProvider = SymbolConfigurationProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged, which binds recyclerView and calls setup with the beans filled in by
        // init_.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(DRAGGABLE_ARG)) {
                // Without the key, draggable stays false, the field's default.
                draggable = args.getBoolean(DRAGGABLE_ARG);
            }
        }
    }

    @Override
    public void update() {
        // Event bus events can arrive while the fragment is detached. In that case update does
        // nothing at all, not even refresh the adapter.
        if (getActivity() != null) {
            super.update();
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, UniversalFragment> {

        @Override
        public UniversalFragment build() {
            UniversalFragment_ fragment_ = new UniversalFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored under "draggable", the key init_ reads. For example,
         * builder().draggable(true).build() yields a fragment whose draggable is true after
         * onCreate.
         */
        public FragmentBuilder_ draggable(boolean draggable) {
            args.putBoolean(DRAGGABLE_ARG, draggable);
            return this;
        }
    }
}
