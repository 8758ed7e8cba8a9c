/*
 * Concrete fragment that fills in the dependencies, arguments, views and saved state the base
 * recording dialog expects, in a fixed order. onCreate runs init_, which takes the tag argument,
 * the shared singletons and any saved file and title. onCreateView inflates the audio_recorder
 * layout unless the base already returned a view. onViewCreated then fires the notifier, whose
 * onViewChanged looks up the views, hooks up the select button and only then calls setup.
 * viewDestroyed_ follows the view's lifetime so that late setResult calls are dropped, and
 * FragmentBuilder_ creates an instance carrying its tag.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.AudioRecorder_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.Toolbar;

public final class AudioRecordFragment_
    extends AudioRecordFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Same key that the builder writes and injectFragmentArguments_ reads.
     */
    public static final String TAG_ARG = "tag";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * True until onCreateView runs and again after onDestroyView. It is volatile, so a read on any
     * thread sees the last write.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ so that the static registration there attaches
        // this fragment to its own notifier. The previous notifier is put back afterwards so other
        // components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView = contentView_;
        // Returns null before onCreateView and after onDestroyView, when there is no view to
        // search.
        if (contentView == null) {
            return null;
        } else {
            return (T) contentView.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.audio_recorder, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base releases the model first. The view references are cleared afterwards so the
        // fragment does not keep the old view tree reachable.
        super.onDestroyView();
        contentView_ = null;
        image = null;
        composeView = null;
        permissionWall = null;
        toolbar = null;
        select = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs inside onCreate, where the activity is attached. Arguments are read before the
        // singletons and saved state, so tag is set before any view exists.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        audioRecorder = AudioRecorder_.getInstance_(getActivity());
        bus = EventBus_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        profileManager = ProfileManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which has to come after the view is created because it searches
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static pl.telraria.fragment.AudioRecordFragment_.FragmentBuilder_ builder() {
        return new pl.telraria.fragment.AudioRecordFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored with putBean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This id comes from the carbon library's resources, not the app's.
        image = ((ImageView) hasViews.internalFindViewById(carbon.R.id.image));
        composeView = ((ComposeView) hasViews.internalFindViewById(R.id.compose_view));
        permissionWall = hasViews.internalFindViewById(R.id.permission_wall);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        select = ((TextView) hasViews.internalFindViewById(R.id.select));
        {
            View view = hasViews.internalFindViewById(R.id.select);
            // The click goes through the overriding select, which ignores it once the fragment is
            // detached.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        pl.telraria.fragment.AudioRecordFragment_.this.select();
                    }

                }
                );
            }
        }
        setBackgroundClickable();
        // Called last, once every view field it uses has been assigned.
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("tag")) {
                tag = args.getString("tag");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file", file);
        outState.putString("title", title);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a fresh start, which leaves file and title null; a missing key also yields null.
        if (savedInstanceState == null) {
            return ;
        }
        file = ((String) savedInstanceState.getString("file"));
        title = ((String) savedInstanceState.getString("title"));
    }

    @Override
    protected void setResult(final String file, final String title) {
        // Example: a result arriving after onDestroyView finds viewDestroyed_ true and is dropped,
        // so file and title keep their earlier values.
        if (viewDestroyed_) {
            return ;
        }
        super.setResult(file, title);
    }

    @Override
    protected void select() {
        // A detached fragment has no activity, so select is skipped rather than run without a
        // host.
        if (getActivity() == null) {
            return ;
        }
        super.select();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<pl.telraria.fragment.AudioRecordFragment_.FragmentBuilder_, pl.telraria.fragment.AudioRecordFragment>
    {


        /**
         * Example: builder().tag("rec1").build() gives a fragment whose arguments hold "tag" =
         * "rec1", and init_ copies that into tag during onCreate.
         */
        @Override
        public pl.telraria.fragment.AudioRecordFragment build() {
            pl.telraria.fragment.AudioRecordFragment_ fragment_ = new pl.telraria.fragment.AudioRecordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public pl.telraria.fragment.AudioRecordFragment_.FragmentBuilder_ tag(String tag) {
            args.putString("tag", tag);
            return this;
        }

    }

}
