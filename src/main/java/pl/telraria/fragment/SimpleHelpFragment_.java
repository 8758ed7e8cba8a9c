/*
 * Wires SimpleHelpFragment into the AndroidAnnotations lifecycle. onCreate first reads the info
 * argument and sets tablet and the event bus, then runs the base onCreate. onCreateView falls back
 * to the simple_help_frag layout when the base class returns no view. After the view is created,
 * onViewChanged binds text and toolbar, connects the ok button to ok() and calls setup, which
 * shows info. FragmentBuilder_ puts info into the argument bundle under INFO_ARG.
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
import pl.telraria.view.Toolbar;

public final class SimpleHelpFragment_
    extends SimpleHelpFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fragment's arguments key for field info
     * 
     */
    public static final String INFO_ARG = "info";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the listener; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are read here, before super.onCreate, so info is already set for the base
        // class and for setup.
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
        // Falls back to simple_help_frag only when the base class supplies no view. Either way,
        // contentView_ ends up non-null.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.simple_help_frag, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared after teardown so that no destroyed views are kept.
        text = null;
        toolbar = null;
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

    public static SimpleHelpFragment_ .FragmentBuilder_ builder() {
        return new SimpleHelpFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T extends Object > T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T > void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // The text id comes from the carbon library's R class, not the app's, so the layout must
        // use that id.
        text = ((TextView) hasViews.internalFindViewById(carbon.R.id.text));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            // ok is wired only if the layout contains that view.
            View view = ((View) hasViews.internalFindViewById(R.id.ok));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ((SimpleHelpFragment_) SimpleHelpFragment_.this).ok();
                    }

                }
                );
            }
        }
        setBackgroundClickable();
        // setup dereferences toolbar and text, so both ids must exist in the layout or it throws
        // NullPointerException.
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves info as it was (null by default), and setText then gets null.
            if (args_.containsKey(INFO_ARG)) {
                info = ((String) args_.getString(INFO_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SimpleHelpFragment_ .FragmentBuilder_, SimpleHelpFragment>
    {


        @Override
        public SimpleHelpFragment build() {
            SimpleHelpFragment_ fragment_ = new SimpleHelpFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SimpleHelpFragment_ .FragmentBuilder_ info(String info) {
            // The literal "info" matches INFO_ARG, which is what injectFragmentArguments_ reads
            // back.
            args.putString("info", info);
            return this;
        }

    }

}
