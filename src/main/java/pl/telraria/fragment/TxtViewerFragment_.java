/*
 * Wires TxtViewerFragment into AndroidAnnotations. onCreate installs this fragment's own
 * OnViewChangedNotifier, and init_ registers the fragment as its listener and fills the inherited
 * tablet flag, the "ASSET_NAME" argument and the event bus. Once the view exists, onViewCreated
 * fires the notifier, and onViewChanged binds textView and calls setup, so the text is loaded
 * again for every new view. onDestroyView drops both view references, and builder() creates
 * instances that carry arguments.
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

public final class TxtViewerFragment_
    extends TxtViewerFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String ASSETNAME_ARG = "ASSET_NAME";
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so the registration inside init_ lands on this fragment's
        // notifier. It is restored after super.onCreate so later registrations do not land there.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, there is no root to search, so every lookup
        // yields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback inflation of the same layout, in case the parent returns no view.
            contentView_ = inflater.inflate(R.layout.txt_viewer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        textView = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, which is the listener registered in init_.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static TxtViewerFragment_.FragmentBuilder_ builder() {
        return new TxtViewerFragment_.FragmentBuilder_();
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
        textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(ASSETNAME_ARG)) {
                // Without the key, ASSET_NAME keeps its current value, and onCreateView may still
                // replace it from "NAMETXT".
                ASSET_NAME = args.getString(ASSETNAME_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder <FragmentBuilder_, TxtViewerFragment>
    {


        @Override
        public TxtViewerFragment build() {
            TxtViewerFragment_ fragment_ = new TxtViewerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the name under "ASSET_NAME", the key read in init_. For example,
         * builder().ASSET_NAME("x").build() gives a fragment whose ASSET_NAME is "x" by the end of
         * onCreate.
         */
        public TxtViewerFragment_.FragmentBuilder_ ASSET_NAME(String assetname) {
            args.putString(ASSETNAME_ARG, assetname);
            return this;
        }

    }


}
