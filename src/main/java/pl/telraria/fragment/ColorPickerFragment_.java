/*
 * Subclass of ColorPickerFragment that fills the superclass's fields with resources, fragment
 * arguments, the event bus and views, and binds its click handlers. onCreate swaps this fragment's
 * own notifier in while init_ runs, so the listener registration inside init_ lands on that
 * notifier. Later, onViewCreated fires the notifier, which calls onViewChanged to look up toolbar,
 * flow and select, attach the cancel and select handlers and run setup. onDestroyView drops the
 * view references again. The nested builder packs tag and color into the arguments Bundle that
 * injectFragmentArguments_ reads back in onCreate.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.utils.EventBus_;
import pl.telraria.view.FlowLayout;
import pl.telraria.view.Toolbar;

public final class ColorPickerFragment_ extends ColorPickerFragment implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String TAG_ARG = "tag";
    public static final String COLOR_ARG = "color";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // init_ has registered this fragment as a listener on its own notifier.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations by other components from
        // landing on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView or after onDestroyView, so a lookup made outside that
        // window returns null instead of throwing.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; only when it returns null is color_picker
        // inflated, with attachToRoot false so the fragment machinery attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.color_picker, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets a fragment kept on the back stack release its old view hierarchy;
        // onViewChanged assigns them again when a new view is created.
        contentView_ = null;
        toolbar = null;
        flow = null;
        select = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds because init_ runs from onCreate while
        // the fragment is attached.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        // Arguments are injected before super.onCreate runs, so tag and color are already set when
        // the superclass's onCreate executes.
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so the onViewChanged lookups search a real contentView_
        // rather than getting null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // A class that was never put returns null, since the map simply has no entry for it.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        flow = (FlowLayout) hasViews.internalFindViewById(R.id.flow);
        select = (TextView) hasViews.internalFindViewById(R.id.select);
        // The cancel view is only needed to attach a listener, so it is not kept in a field; a
        // layout without it skips the binding.
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorPickerFragment_.this.cancel();
                }
            });
        }
        if (select != null) {
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorPickerFragment_.this.select();
                }
            });
        }
        // Called after all three fields are assigned, so setup can use the views found above.
        setBackgroundClickable();
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TAG_ARG)) {
                tag = args.getString(TAG_ARG);
            }
            if (args.containsKey(COLOR_ARG)) {
                // The value is stored by the builder's color with putSerializable and must be an
                // Integer for this cast; an absent key leaves the field unchanged.
                color = (Integer) args.getSerializable(COLOR_ARG);
            }
        }
    }

    @Override
    protected void select() {
        // Clicks that arrive once the fragment is detached from its activity are dropped instead
        // of reaching the superclass.
        if (getActivity() != null) {
            super.select();
        }
    }

    /**
     * build instantiates ColorPickerFragment_ so the wiring above applies, yet returns the base
     * type; for example, builder().tag("a").color(5).build() yields a fragment whose arguments
     * hold tag "a" and color 5.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ColorPickerFragment> {

        @Override
        public ColorPickerFragment build() {
            ColorPickerFragment_ fragment_ = new ColorPickerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ tag(String tag) {
            args.putString(TAG_ARG, tag);
            return this;
        }

        public FragmentBuilder_ color(Integer color) {
            args.putSerializable(COLOR_ARG, color);
            return this;
        }
    }
}
