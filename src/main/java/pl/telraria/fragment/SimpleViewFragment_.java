/*
 * Wires SimpleViewFragment into the AndroidAnnotations lifecycle. onCreate reads layoutId,
 * excludeIds, min, max and initial from the arguments before the base onCreate. onCreateView keeps
 * the base view, which is inflated from layoutId. onViewCreated triggers onViewChanged, which
 * binds the counter field and runs setup. FragmentBuilder_ writes each value into the bundle under
 * the same keys that the injection step reads, so builder calls and arguments stay in step.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.utils.EventBus_;
import pl.telraria.view.PlusMinusEditableField;

public final class SimpleViewFragment_
    extends SimpleViewFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fragment's arguments key for field layoutId
     * 
     */
    public static final String LAYOUT_ID_ARG = "layoutId";
    /**
     * Fragment's arguments key for field excludeIds
     * 
     */
    public static final String EXCLUDE_IDS_ARG = "excludeIds";
    /**
     * Fragment's arguments key for field min
     * 
     */
    public static final String MIN_ARG = "min";
    /**
     * Fragment's arguments key for field max
     * 
     */
    public static final String MAX_ARG = "max";
    /**
     * Fragment's arguments key for field initial
     * 
     */
    public static final String INITIAL_ARG = "initial";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers the listener, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments must be injected before super.onCreate and before onCreateView, because
        // onCreateView inflates layoutId.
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
        // No fallback layout is used; the base class inflates from layoutId, so a missing layoutId
        // argument leaves it null and inflation fails.
        return contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears the bound counter so a recreated view binds it afresh.
        configurator = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SimpleViewFragment_ .FragmentBuilder_ builder() {
        return new SimpleViewFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T extends Object > T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T > void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Null when the layout has no counter id. setup then skips configuration, and clicks
        // report a null value.
        configurator = ((PlusMinusEditableField) hasViews.internalFindViewById(R.id.counter));
        // setup runs only once the view exists, because it walks getView()'s children.
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(LAYOUT_ID_ARG)) {
                // Each value was stored with putSerializable, so a key set to null reads back as a
                // null Integer.
                layoutId = ((Integer) args_.getSerializable(LAYOUT_ID_ARG));
            }
            if (args_.containsKey(EXCLUDE_IDS_ARG)) {
                // A missing key leaves excludeIds null, and setup then hides nothing.
                excludeIds = args_.getIntegerArrayList(EXCLUDE_IDS_ARG);
            }
            if (args_.containsKey(MIN_ARG)) {
                min = ((Integer) args_.getSerializable(MIN_ARG));
            }
            if (args_.containsKey(MAX_ARG)) {
                max = ((Integer) args_.getSerializable(MAX_ARG));
            }
            if (args_.containsKey(INITIAL_ARG)) {
                initial = ((Integer) args_.getSerializable(INITIAL_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SimpleViewFragment_ .FragmentBuilder_, SimpleViewFragment>
    {


        @Override
        public SimpleViewFragment build() {
            SimpleViewFragment_ fragment_ = new SimpleViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SimpleViewFragment_ .FragmentBuilder_ layoutId(Integer layoutId) {
            // The key is the literal "layoutId", equal to LAYOUT_ID_ARG; the min, max and initial
            // setters below follow the same pattern.
            args.putSerializable("layoutId", layoutId);
            return this;
        }

        public SimpleViewFragment_ .FragmentBuilder_ excludeIds(ArrayList<Integer> excludeIds) {
            // The list is stored as an Integer ArrayList, matching getIntegerArrayList on the
            // reading side.
            args.putIntegerArrayList("excludeIds", excludeIds);
            return this;
        }

        public SimpleViewFragment_ .FragmentBuilder_ min(Integer min) {
            args.putSerializable("min", min);
            return this;
        }

        public SimpleViewFragment_ .FragmentBuilder_ max(Integer max) {
            args.putSerializable("max", max);
            return this;
        }

        public SimpleViewFragment_ .FragmentBuilder_ initial(Integer initial) {
            args.putSerializable("initial", initial);
            return this;
        }

    }

}
