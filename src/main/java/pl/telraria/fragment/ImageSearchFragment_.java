/*
 * Extends ImageSearchFragment with AndroidAnnotations wiring. onCreate injects helper beans and
 * the tablet flag. onCreateView inflates image_search unless the parent supplies a view.
 * onViewCreated then fires the fragment's own view-changed notifier, which calls onViewChanged to
 * bind the views, attach click, editor-action and text-change listeners, and finally run setup.
 * onDestroyView drops every bound view so none is used after the view is gone, the update
 * overrides skip work once there is no activity, and a builder creates instances with an argument
 * bundle.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.adapter.ImagesAdapter_;
import pl.telraria.app.R;
import pl.telraria.decorator.ItemSpaceGrid_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.Toolbar;

public final class ImageSearchFragment_
    extends ImageSearchFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view kept from onCreateView. It is null before creation and after onDestroyView, and in
     * those windows internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance. A listener registered while it is installed as the current
     * notifier is told when this fragment's views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean and putBean, keyed by class. A class maps to at most one bean, and
     * putting it again replaces the earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed before init_ so the registerOnViewChangedListener call inside
        // init_ lands on it. The previous notifier is restored afterwards so later components
        // register with their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate already sees the injected helpers
        // and tablet flag.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Used by onViewChanged for view lookups. It returns null instead of throwing when there is no
     * content view, and the cast is unchecked, so a wrong T fails only where the caller uses the
     * result.
     */
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may build its own view, and the image_search layout is inflated only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.image_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The bound views are released after the parent's teardown, so they are still set while
        // super.onDestroyView runs.
        super.onDestroyView();
        contentView_ = null;
        clearQuery = null;
        query = null;
        loading = null;
        downloading = null;
        toolbar = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds during onCreate because the fragment is
        // already attached.
        Resources resources_ = getActivity().getResources();
        preferencesManager = new PreferencesManager_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        androidUtils = AndroidUtils_.getInstance_(getActivity(), this);
        adapter = ImagesAdapter_.getInstance_(getActivity(), this);
        itemSpaceGrid = ItemSpaceGrid_.getInstance_(getActivity(), this);
        toastUtils = ToastUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after super.onViewCreated, by which time contentView_ has been stored, so every
        // lookup in onViewChanged has a root to search.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ImageSearchFragment_.FragmentBuilder_ builder() {
        return new ImageSearchFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound before the listeners and setup so those can use the fields. An id
        // missing from the layout leaves its field null.
        clearQuery = hasViews.internalFindViewById(R.id.clear_query);
        query = ((EditText) hasViews.internalFindViewById(R.id.query));
        loading = hasViews.internalFindViewById(R.id.loading);
        downloading = hasViews.internalFindViewById(R.id.downloading);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        {
            View view = hasViews.internalFindViewById(R.id.clear_query);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ImageSearchFragment_.this.clearQuery();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.query);
            if (view!= null) {
                ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // The handler's return value tells TextView whether the action was
                        // consumed; false lets the default editor handling run.
                        return ImageSearchFragment_.this.onEditorActionsOnHelloTextView(textView, actionId, keyEvent);
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.query));
            if (view!= null) {
                // query() runs on every text change, both each keystroke and programmatic changes
                // to the field's text.
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ImageSearchFragment_.this.query();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // setup runs last, once every view field and listener is in place.
        this.setBackgroundClickable();
        setup();
    }

    /**
     * Skips the refresh when the fragment has no activity, for example a late callback after
     * detaching, so the parent's update never runs without one.
     */
    protected void update() {
        if (getActivity() == null) {
            return ;
        }
        super.update();
    }

    /**
     * Same guard for a ranged refresh; index and count are passed through unchanged.
     */
    protected void update(final int index, final int count) {
        if (getActivity() == null) {
            return ;
        }
        super.update(index, count);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ImageSearchFragment_.FragmentBuilder_, ImageSearchFragment>
    {


        @Override
        public ImageSearchFragment build() {
            ImageSearchFragment_ fragment_ = new ImageSearchFragment_();
            // The builder's argument bundle becomes the fragment arguments. This builder adds no
            // setters, so only arguments put through the inherited builder API reach the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
