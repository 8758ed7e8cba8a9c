/*
 * Subclass of SymbolEditorDialog that uses AndroidAnnotations to supply resources, arguments,
 * singleton helpers and views. onCreate makes this fragment's OnViewChangedNotifier the current
 * one while init_ registers the listener, injects fields and restores params. onCreateView
 * inflates the layout unless the superclass returns one. onViewCreated then fires the notifier, so
 * onViewChanged binds every view field, adds click handlers, and finally calls
 * setBackgroundClickable and setup. onDestroyView clears all view references, and FragmentBuilder_
 * packs tag, noBoardAllowed and params into the arguments bundle.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import pl.telraria.manager.SynthManager_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.ColorHelper_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.SymbolUtils_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.ColorButton;
import pl.telraria.view.Toolbar;

public final class SymbolEditorDialog_ extends SymbolEditorDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The Fragment bundler class compatible with the native platform fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SymbolEditorDialog>
    {


        @Override
        public SymbolEditorDialog build() {
            // Always creates the subclass, so the injection and view binding in this class run. A
            // plain SymbolEditorDialog would get none of them.
            SymbolEditorDialog_ fragment_ = new SymbolEditorDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ tag(String tag) {
            args.putString("tag", tag);
            return this;
        }

        public FragmentBuilder_ noBoardAllowed(boolean noBoardAllowed) {
            args.putBoolean("noBoardAllowed", noBoardAllowed);
            return this;
        }

        public FragmentBuilder_ params(Params params) {
            // Params is wrapped with Parcels.wrap to fit in a Bundle, and Parcels.unwrap restores
            // it on the reading side.
            args.putParcelable("params", Parcels.wrap(params));
            return this;
        }

    }

    /**
     * These literals must stay equal to the keys used by the builder, injectFragmentArguments_ and
     * the saved-state methods, which repeat the strings instead of using these constants.
     */
    public static final String NO_BOARD_ALLOWED_ARG = "noBoardAllowed";
    public static final String PARAMS_ARG = "params";
    public static final String TAG_ARG = "tag";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder, keyed by class. getBean casts without a check and gives null
     * for a key that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, because registerOnViewChangedListener attaches to
        // whichever notifier is current. Restoring the previous one afterwards keeps later
        // registrations from landing on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so injected fields and restored params already exist when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, which is why onViewChanged
        // checks each clickable view for null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins. symbol_editor_dialog is inflated only when super returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.symbol_editor_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references lets the destroyed view hierarchy be freed while the fragment
        // object itself lives on, for example on the back stack.
        contentView_ = null;
        toolbar = null;
        moreOptions = null;
        textAsIs = null;
        onlyText = null;
        playRecordedAudio = null;
        moreOptionsBox = null;
        select = null;
        fontScaleText = null;
        fontScale = null;
        grammar_0 = null;
        grammar_1 = null;
        grammar_2 = null;
        grammar_3 = null;
        grammar_4 = null;
        grammar_5 = null;
        grammarGroup = null;
        title = null;
        readAs = null;
        isFolder = null;
        addToDialog = null;
        dontSayName = null;
        symbolContainer = null;
        textColor = null;
        backgroundColor = null;
    }

    /**
     * Requires an attached activity, since getActivity() is dereferenced at once. Saved state is
     * restored last, so a params value from savedInstanceState replaces the one injected from
     * arguments.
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
        synthManager = SynthManager_.getInstance_(getActivity());
        symbolUtils = SymbolUtils_.getInstance_(getActivity());
        androidUtils = AndroidUtils_.getInstance_(getActivity(), this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing here calls onViewChanged on this fragment once the view exists, so binding and
        // setup repeat on every view recreation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A cast gives null when the layout lacks that id. The title id comes from the carbon
        // package's R, not the app's.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        moreOptions = ((CheckBox) hasViews.internalFindViewById(R.id.more_options));
        textAsIs = ((CheckBox) hasViews.internalFindViewById(R.id.text_as_is));
        onlyText = ((CheckBox) hasViews.internalFindViewById(R.id.only_text));
        playRecordedAudio = ((CheckBox) hasViews.internalFindViewById(R.id.play_recorded_audio));
        moreOptionsBox = ((View) hasViews.internalFindViewById(R.id.more_options_box));
        select = ((TextView) hasViews.internalFindViewById(R.id.select));
        fontScaleText = ((TextView) hasViews.internalFindViewById(R.id.font_scale_text));
        fontScale = ((SeekBar) hasViews.internalFindViewById(R.id.font_scale));
        grammar_0 = ((RadioButton) hasViews.internalFindViewById(R.id.grammar_0));
        grammar_1 = ((RadioButton) hasViews.internalFindViewById(R.id.grammar_1));
        grammar_2 = ((RadioButton) hasViews.internalFindViewById(R.id.grammar_2));
        grammar_3 = ((RadioButton) hasViews.internalFindViewById(R.id.grammar_3));
        grammar_4 = ((RadioButton) hasViews.internalFindViewById(R.id.grammar_4));
        grammar_5 = ((RadioButton) hasViews.internalFindViewById(R.id.grammar_5));
        grammarGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.grammar_group));
        title = ((EditText) hasViews.internalFindViewById(carbon.R.id.title));
        readAs = ((EditText) hasViews.internalFindViewById(R.id.read_as));
        isFolder = ((CheckBox) hasViews.internalFindViewById(R.id.is_folder));
        addToDialog = ((CheckBox) hasViews.internalFindViewById(R.id.add_to_dialog));
        dontSayName = ((CheckBox) hasViews.internalFindViewById(R.id.dont_say_name));
        symbolContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.symbol_container));
        textColor = ((ColorButton) hasViews.internalFindViewById(R.id.text_color));
        backgroundColor = ((ColorButton) hasViews.internalFindViewById(R.id.background_color));
        // These three views are only looked up to attach click handlers and are not kept in
        // fields.
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        View view_define_image = hasViews.internalFindViewById(R.id.change_image);
        View view_record_audio = hasViews.internalFindViewById(R.id.record_audio);
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SymbolEditorDialog_.this.cancel();
                }

            }
            );
        }
        if (select!= null) {
            select.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SymbolEditorDialog_.this.select();
                }

            }
            );
        }
        if (view_define_image!= null) {
            view_define_image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SymbolEditorDialog_.this.changeImage();
                }

            }
            );
        }
        if (view_record_audio!= null) {
            view_record_audio.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SymbolEditorDialog_.this.recordAudio();
                }

            }
            );
        }
        // Called after every field is bound, so setBackgroundClickable and setup can use the
        // views.
        setBackgroundClickable();
        setup();
    }

    private void injectFragmentArguments_() {
        // Keys missing from the bundle leave the current field values unchanged.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("tag")) {
                tag = args_.getString("tag");
            }
            if (args_.containsKey("noBoardAllowed")) {
                noBoardAllowed = args_.getBoolean("noBoardAllowed");
            }
            if (args_.containsKey("params")) {
                params = Parcels.unwrap(args_.getParcelable("params"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only params is saved. tag and noBoardAllowed come back from the fragment arguments,
        // which the platform keeps across recreation.
        outState.putParcelable("params", Parcels.wrap(params));
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no saved state, so params keeps the value from the arguments.
        if (savedInstanceState == null) {
            return ;
        }
        params = Parcels.unwrap(savedInstanceState.getParcelable("params"));
    }

    @Override
    protected void select() {
        // Skips the base select when the fragment is no longer attached, such as a click arriving
        // after detaching.
        if (getActivity() == null) {
            return ;
        }
        super.select();
    }

}
