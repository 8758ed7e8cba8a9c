/*
 * Builds the board editor fragment on top of EditorBoardFragment by supplying its layout,
 * managers, view references, destination argument and two saved flags. In onCreate, init_ fills
 * the managers, destinationId and the restored booleans before the superclass onCreate runs.
 * onCreateView keeps or inflates the layout, and onViewCreated fires the notifier so that
 * onViewChanged binds the anchor and both fixed-symbol views and then calls setup. onDestroyView
 * clears those view fields, and update is skipped while no activity is attached.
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

import pl.telraria.adapter.SpecialButtonFactory_;
import pl.telraria.app.R;
import pl.telraria.manager.BoardManager_;
import pl.telraria.manager.ClickSoundManager_;
import pl.telraria.manager.ClipboardManager_;
import pl.telraria.manager.FixedSymbolsManager_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SnapshotManager_;
import pl.telraria.manager.SymbolConfigurationProvider_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.SymbolUtils_;
import pl.telraria.utils.ToastUtils_;

public final class EditorBoardFragment_
        extends EditorBoardFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    public final static String DESTINATION_ID_ARG = "destinationId";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own one so that the
        // registerOnViewChangedListener call inside init_ lands on onViewChangedNotifier_; the
        // previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the superclass already sees its managers,
        // destinationId and restored flags when its own onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView stores a view and again after onDestroyView clears it,
        // so lookups outside that window yield null.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the board layout is inflated only when it
        // returns null, without attaching it to the container.
        contentView_ = super.onCreateView(inflater,container,savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.board, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old hierarchy be released, and the fields stay null
        // until onViewChanged binds the next view.
        contentView_ = null;
        anchor = null;
        fixedSymbolsLeft = null;
        fixedSymbolsRight = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity: getActivity() is dereferenced here and passed to every
        // getInstance_ call below.
        Resources resources_ = this.getActivity().getResources();
        preferencesManager = new PreferencesManager_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        boardManager = BoardManager_.getInstance_(getActivity());
        clickSoundManager = ClickSoundManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        // This factory also receives the fragment itself, unlike the other lookups, which get only
        // the activity.
        specialButtonFactory = SpecialButtonFactory_.getInstance_(getActivity(), this);
        symbolConfigurationProvider = SymbolConfigurationProvider_.getInstance_(getActivity());
        baseSettingsManager = SettingsManager_.getInstance_(getActivity());
        snapshotManager = SnapshotManager_.getInstance_(getActivity());
        clipboardManager = ClipboardManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        symbolUtils = SymbolUtils_.getInstance_(getActivity());
        fixedSymbolsManager = FixedSymbolsManager_.getInstance_(getActivity());
        // Runs last, so saved flags overwrite whatever the field initialisers set.
        restoreSavedInstanceState_(savedInstanceState);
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
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        anchor = hasViews.internalFindViewById(R.id.anchor);
        fixedSymbolsLeft = hasViews.internalFindViewById(R.id.fixed_symbols_left);
        fixedSymbolsRight = hasViews.internalFindViewById(R.id.fixed_symbols_right);
        // setup runs only after all three views are assigned; any of them is null if the layout
        // lacks that id.
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no destinationId key, destinationId keeps its current value.
        if (args_ != null) {
            if (args_.containsKey(DESTINATION_ID_ARG)) {
                destinationId = (Long)args_.getSerializable(DESTINATION_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_.
        outState.putBoolean("newSymbolIsBoard", newSymbolIsBoard);
        outState.putBoolean("newSymbolAddToDialog", newSymbolAddToDialog);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no saved state, so both flags keep their field defaults;
        // Bundle.getBoolean gives false for a missing key.
        if (savedInstanceState == null) {
            return;
        }
        newSymbolIsBoard = savedInstanceState.getBoolean("newSymbolIsBoard");
        newSymbolAddToDialog = savedInstanceState.getBoolean("newSymbolAddToDialog");
    }

    @Override
    protected void update() {
        // Skip updating while not attached to an activity
        if (getActivity() != null) {
            super.update();
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EditorBoardFragment> {

        @Override
        public EditorBoardFragment build() {
            EditorBoardFragment_ fragment_ = new EditorBoardFragment_();
            // The builder's accumulated arguments become the fragment arguments that
            // injectFragmentArguments_ reads during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ destinationId(Long destinationId) {
            // Stored as Serializable to match the getSerializable cast to Long on the reading
            // side, e.g. builder().destinationId(5L).build() yields destinationId 5.
            args.putSerializable(DESTINATION_ID_ARG, destinationId);
            return this;
        }
    }
}
