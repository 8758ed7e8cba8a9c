/*
 * Concrete BaseDialogFragment. onCreate takes the tablet flag and the event bus from the activity
 * and registers for view notifications. Once a view exists, onViewChanged makes a click on the
 * background dismiss the dialog. No layout is inflated here, so the view comes only from the base
 * class's onCreateView.
 */
package pl.telraria.fragment;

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
import pl.telraria.utils.EventBus_;

public final class BaseDialogFragment_
    extends BaseDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed only while init_ registers the fragment, and the
        // previous one is restored afterwards. init_ runs before super.onCreate, so the bus is set
        // before the base class runs.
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
        // If this is null, internalFindViewById returns null for every id, and since Fragment
        // skips onViewCreated for a null view, the background click listener is never set.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        tablet = getActivity().getResources().getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews view) {
        setBackgroundClickable();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BaseDialogFragment>
    {


        /**
         * build creates this class with the collected arguments.
         */
        @Override
        public BaseDialogFragment build() {
            BaseDialogFragment_ fragment_ = new BaseDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
