/*
 * Sets up the dialog bar fragment on top of DialogBarFragment in two phases. In onCreate it reads
 * resource sizes and fetches the singleton helpers. Once the view exists, it looks up child views,
 * attaches click handlers and calls setup(). A per-instance OnViewChangedNotifier links the
 * phases: init_ registers this object on it, and onViewCreated fires it, which runs onViewChanged.
 * View fields are valid only between onViewCreated and onDestroyView, which clears them.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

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
import pl.telraria.manager.ProfileManager_;
import pl.telraria.manager.ScanModeManager_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SynthManager_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class DialogBarFragment_
        extends DialogBarFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Root of the inflated layout. It is null before onCreateView and after onDestroyView, and in
     * those windows internalFindViewById returns null.
     */
    private View contentView_;

    /**
     * A notifier owned by this fragment, so listeners registered during its init_ are fired only
     * by its own onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Backing store for BeanHolder, holding one bean per class key.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle bundle) {
        // replaceNotifier makes this notifier current and returns the old one. The registration in
        // init_ attaches to whichever notifier is current, so the swap must come first. It is
        // undone after super.onCreate so other components keep their own notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are filled before super.onCreate, so the base class already sees resources and
        // managers when its onCreate runs.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class wins; the dialog_frag layout is inflated only when
        // super returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.dialog_frag, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping every view reference lets the old view tree be released while the fragment
        // instance lives on, for example on the back stack. onViewChanged sets them again for the
        // next view.
        contentView_ = null;
        recyclerView = null;
        snackbarWrapper = null;
        addKeyboard = null;
        delete = null;
        share = null;
        container = null;
        shareContainer = null;
        topBarScanCover = null;
        deleteScanCover = null;
        dialogScanCover = null;
        speechIndicator = null;
        keyboardScanCover = null;
        horizontalContainer = null;
        progress = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which holds while onCreate runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        swipeDistance = resources_.getDimensionPixelSize(R.dimen.swipe_left_distance);
        defaultHeight = resources_.getDimensionPixelSize(R.dimen.default_dialog_height);
        defaultDialogEteOffset = resources_.getDimensionPixelSize(R.dimen.default_dialog_ete_offset);
        defaultKeyboardWidth = resources_.getDimensionPixelSize(R.dimen.default_keyboard_width);
        defaultDeleteWidth = resources_.getDimensionPixelSize(R.dimen.default_delete_width);
        buttonsPadding = resources_.getDimensionPixelSize(R.dimen.dialog_buttons_padding);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        // The adapter and androidUtils also receive this fragment, unlike the other helpers, which
        // take only the activity.
        adapter = DialogAdapter_.getInstance_(getActivity(), this);
        profileManager = ProfileManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        synthManager = SynthManager_.getInstance_(getActivity());
        dialogConfigurationProvider = DialogConfigurationProvider_.getInstance_(getActivity());
        scanModeManager = ScanModeManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        dialogItemsManager = DialogItemsManager_.getInstance_(getActivity());
        androidUtils = AndroidUtils_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged below for each listener registered on this fragment's notifier, with
        // this fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null when no bean of that class was stored; a later put for the same class
        // replaces the earlier bean.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.recycler_view);
        snackbarWrapper = hasViews.internalFindViewById(R.id.snackbar_wrapper);
        addKeyboard = hasViews.internalFindViewById(R.id.add_keyboard);
        delete = hasViews.internalFindViewById(R.id.delete);
        share = hasViews.internalFindViewById(R.id.share);
        container = hasViews.internalFindViewById(R.id.container);
        shareContainer = hasViews.internalFindViewById(R.id.share_container);
        topBarScanCover = hasViews.internalFindViewById(R.id.top_bar_scan_cover);
        deleteScanCover = hasViews.internalFindViewById(R.id.delete_scan_cover);
        dialogScanCover = hasViews.internalFindViewById(R.id.dialog_scan_cover);
        speechIndicator = hasViews.internalFindViewById(R.id.speech_indicator);
        keyboardScanCover = hasViews.internalFindViewById(R.id.keyboard_scan_cover);
        horizontalContainer = hasViews.internalFindViewById(R.id.horizontal_container);
        progress = hasViews.internalFindViewById(R.id.progress);
        // These two containers are not kept in fields; they are looked up only to attach
        // listeners.
        final View keyboardContainerView_ = hasViews.internalFindViewById(R.id.keyboard_container);
        final View deleteContainerView = hasViews.internalFindViewById(R.id.delete_container);
        // Any lookup is null when the layout lacks that id, so listeners are attached only to
        // views that exist.
        if (container != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogBarFragment_.this.containerClicked();
                }
            });
        }
        // The list routes clicks to the same handler as the outer container, so a tap on either
        // behaves alike.
        if (recyclerView != null) {
            recyclerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogBarFragment_.this.containerClicked();
                }
            });
        }
        if (keyboardContainerView_ != null) {
            keyboardContainerView_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogBarFragment_.this.keyboardContainer();
                }
            });
        }
        if (shareContainer != null) {
            shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogBarFragment_.this.shareContainer();
                }
            });
        }
        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogBarFragment_.this.delete();
                }
            });
            // Returning true consumes the long press, so it runs deleteAll without also firing the
            // single delete click.
            delete.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DialogBarFragment_.this.deleteAll();
                    return true;
                }
            });
        }
        // The surrounding delete container handles only long presses, giving a larger target for
        // deleteAll.
        if (deleteContainerView != null) {
            deleteContainerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DialogBarFragment_.this.deleteAll();
                    return true;
                }
            });
        }
        // Runs last, after every view and listener above is bound, so setup can rely on those
        // fields.
        setup();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DialogBarFragment> {

        @Override
        public DialogBarFragment build() {
            DialogBarFragment_ fragment_ = new DialogBarFragment_();
            // The builder's collected arguments are set before the fragment is handed out and
            // attached. build returns this subclass, so the injection above runs for callers typed
            // to DialogBarFragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
