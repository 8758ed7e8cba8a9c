/*
 * Supplies the wiring for GroupEditorDialog: a builder that puts tag and params into the fragment
 * arguments, plus injection of resources, helpers and views. The call order matters: onCreate runs
 * init_, which reads arguments and then saved state, so restored params win. onCreateView inflates
 * the layout; onViewCreated then fires onViewChanged, which binds views and clicks and finally
 * calls setup. onSaveInstanceState stores the edited params so edits survive recreation, while tag
 * is read only from the arguments. onDestroyView drops the view references until the next view is
 * created.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.parceler.Parcels;

import pl.telraria.adapter.SymbolAdapter_;
import pl.telraria.app.R;
import pl.telraria.utils.ColorHelper_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ImageLoaderBridge_;
import pl.telraria.utils.SymbolUtils_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.ColorButton;
import pl.telraria.view.Toolbar;

public final class GroupEditorDialog_
    extends GroupEditorDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by FragmentBuilder_ and injectFragmentArguments_. PARAMS_ARG is also
     * the saved-state key.
     */
    public final static String TAG_ARG = "tag";
    public final static String PARAMS_ARG = "params";
    private View contentView_;
    /**
     * Collects the listeners registered during init_; its notifyViewChanged in onViewCreated
     * triggers onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs, so registerOnViewChangedListener
        // targets it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is unset
        // at those times.
        return ((contentView_ == null)?(null):(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The own layout is inflated only when the superclass returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.group_editor_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // View references are cleared with the view. onViewChanged assigns them again when a new
        // view is created.
        toolbar = null;
        select = null;
        fontScaleText = null;
        fontScale = null;
        symbolContainer = null;
        textColor = null;
        backgroundColor = null;
    }

    /**
     * Arguments are injected before saved state is restored, so after recreation the saved params
     * replace the original argument params. Each helper lookup uses getActivity, so the fragment
     * must be attached when this runs.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        elevation = resources_.getDimensionPixelSize(R.dimen.elevation);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        symbolAdapter = SymbolAdapter_.getInstance_(getActivity(), this);
        colorHelper = ColorHelper_.getInstance_(getActivity(), this);
        toastUtils = ToastUtils_.getInstance_(getActivity());
        symbolUtils = SymbolUtils_.getInstance_(getActivity());
        imageLoaderBridge = ImageLoaderBridge_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the view source, so the lookups in onViewChanged search
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GroupEditorDialog_.FragmentBuilder_ builder() {
        return new GroupEditorDialog_.FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * The cancel view is looked up only to attach a click and may be absent. A click on select
     * goes through the overridden select, which checks for an attached activity.
     */
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        select = ((TextView) hasViews.internalFindViewById(R.id.select));
        fontScaleText = ((TextView) hasViews.internalFindViewById(R.id.font_scale_text));
        fontScale = ((SeekBar) hasViews.internalFindViewById(R.id.font_scale));
        symbolContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.symbol_container));
        textColor = ((ColorButton) hasViews.internalFindViewById(R.id.text_color));
        backgroundColor = ((ColorButton) hasViews.internalFindViewById(R.id.background_color));
        {
            View view = hasViews.internalFindViewById(R.id.cancel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupEditorDialog_.this.cancel();
                    }

                }
                );
            }
        }
        {
            View view = ((View) select);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupEditorDialog_.this.select();
                    }

                }
                );
            }
        }
        setBackgroundClickable();
        // Called last, because setup dereferences every view field assigned above.
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(TAG_ARG)) {
                tag = args.getString(TAG_ARG);
            }
            if (args.containsKey(PARAMS_ARG)) {
                // Unwraps the Parcelable stored by the builder's params method back into a Params.
                params = Parcels.unwrap(args.getParcelable(PARAMS_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the current, possibly edited, params rather than the original arguments.
        bundle.putParcelable(PARAMS_ARG, Parcels.wrap(params));
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        Bundle bundle = savedInstanceState;
        // When saved state exists, it overwrites the params taken from the arguments.
        params = Parcels.unwrap(bundle.getParcelable(PARAMS_ARG));
    }

    @Override
    protected void select() {
        // With no activity attached, a click does nothing: there is no listener call and no
        // dismiss.
        if (getActivity()!= null) {
            super.select();
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GroupEditorDialog_.FragmentBuilder_, GroupEditorDialog>
    {


        @Override
        public GroupEditorDialog build() {
            // Creates the injecting subclass with the accumulated arguments. Those arguments are
            // read back in onCreate.
            GroupEditorDialog_ fragment_ = new GroupEditorDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public GroupEditorDialog_.FragmentBuilder_ tag(String tag) {
            args.putString(TAG_ARG, tag);
            return this;
        }

        public GroupEditorDialog_.FragmentBuilder_ params(GroupEditorDialog.Params params) {
            // The Params is wrapped as a Parcelable so it can be stored in the arguments Bundle.
            args.putParcelable(PARAMS_ARG, Parcels.wrap(params));
            return this;
        }

    }

}
