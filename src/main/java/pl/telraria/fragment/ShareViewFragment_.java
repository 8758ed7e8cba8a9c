/*
 * Wires ShareViewFragment into the AndroidAnnotations lifecycle. In onCreate, init_ fills resource
 * values and helper objects before the base class runs. The view returned by onCreateView is kept
 * so that view lookups can search it. onViewCreated then fires the notifier, which calls
 * onViewChanged; that method binds flow and toolbar, hooks the send button and calls
 * setBackgroundClickable and setup. onDestroyView drops every held view. FragmentBuilder_ creates
 * instances and hands them the builder's argument bundle.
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

import pl.telraria.adapter.DialogAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.DialogConfigurationProvider_;
import pl.telraria.manager.DialogItemsManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.FlowLayout;
import pl.telraria.view.Toolbar;

public final class ShareViewFragment_
    extends ShareViewFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so injected fields are already set when the base class's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. Because the cast is unchecked,
        // asking for the wrong view type fails later, with a ClassCastException where the result
        // is used.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The base view is stored as is, with no fallback layout. If it is null, every lookup
        // returns null and onViewChanged binds nothing.
        return contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the base teardown so the fragment holds no destroyed views; lookups return
        // null until the next onCreateView.
        contentView_ = null;
        flow = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity; getActivity() is non-null during onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        buttonsPadding = resources_.getDimensionPixelSize(R.dimen.tab);
        defaultHeight = resources_.getDimensionPixelSize(R.dimen.default_dialog_height);
        // Each helper is obtained with the activity as context; the adapter also receives this
        // fragment.
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        this.adapter = DialogAdapter_.getInstance_(getActivity(), this);
        this.toastUtils = ToastUtils_.getInstance_(getActivity());
        this.dialogItemsManager = DialogItemsManager_.getInstance_(getActivity());
        this.dialogConfigurationProvider = DialogConfigurationProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on every listener registered with this notifier, which includes this
        // fragment from init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShareViewFragment_ .FragmentBuilder_ builder() {
        return new ShareViewFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T extends Object > T getBean(Class<T> clazz) {
        // Returns null for any class never passed to putBean, because lookup matches the exact
        // Class key.
        return ((T) beans_.get(clazz));
    }

    public<T > void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Either binding is null when the layout lacks that id.
        flow = ((FlowLayout) hasViews.internalFindViewById(R.id.flow));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            View view = ((View) hasViews.internalFindViewById(R.id.send));
            // The click handler is attached only if the send view exists, so a layout without it
            // just has no send action.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ((ShareViewFragment_) ShareViewFragment_.this).send();
                    }

                }
                );
            }
        }
        // Runs after the bindings above, so setup sees flow and toolbar already assigned.
        setBackgroundClickable();
        setup();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ShareViewFragment_ .FragmentBuilder_, ShareViewFragment>
    {


        @Override
        public ShareViewFragment build() {
            ShareViewFragment_ fragment_ = new ShareViewFragment_();
            // The builder's accumulated args bundle becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
