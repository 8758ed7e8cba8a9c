/*
 * Adds view binding, dependency lookup and argument reading to BoardFragment through the
 * AndroidAnnotations runtime. In onCreate it installs its own OnViewChangedNotifier, fills the
 * parent's helper fields from getInstance_ calls, reads destinationId from the arguments, runs the
 * parent's onCreate and then restores the previous notifier. onCreateView inflates R.layout.board
 * only if the parent returns no view. onViewCreated then triggers onViewChanged, which looks up
 * views by id, attaches click handlers and calls setup(). onDestroyView drops every view
 * reference, and FragmentBuilder_ packs arguments into the Bundle that injectFragmentArguments_
 * reads back.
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
import pl.telraria.manager.ExportManager_;
import pl.telraria.manager.FixedSymbolsManager_;
import pl.telraria.manager.GrammarManagerProvider_;
import pl.telraria.manager.ScanModeManager_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SpeechConfigurationProvider_;
import pl.telraria.manager.SymbolConfigurationProvider_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.SymbolUtils_;
import pl.telraria.utils.ToastUtils_;

public final class BoardFragment_ extends BoardFragment implements BeanHolder, HasViews, OnViewChangedListener {
    public static final String DESTINATION_ID_ARG = "destinationId";
    /**
     * Notifier owned by this fragment; only listeners registered while it is installed (during
     * init_) are called from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * BeanHolder store keyed by class, so a second putBean for the same class replaces the earlier
     * bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();
    /**
     * Root view that internalFindViewById searches; null before onCreateView and again after
     * onDestroyView.
     */
    private View contentView_;

    /**
     * Runs inside onCreate while this fragment's notifier is current, so the registration on the
     * next lines attaches to it; each line dereferences getActivity(), so the fragment must
     * already be attached.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.tablet = resources_.getBoolean(R.bool.is_tablet);
        // Arguments are read before the helpers and before super.onCreate, so destinationId is
        // already set when the parent's onCreate runs.
        injectFragmentArguments_();
        this.eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        this.boardManager = BoardManager_.getInstance_(getActivity());
        this.clickSoundManager = ClickSoundManager_.getInstance_(getActivity());
        this.toastUtils = ToastUtils_.getInstance_(getActivity());
        this.specialButtonFactory = SpecialButtonFactory_.getInstance_(getActivity(), this);
        this.symbolConfigurationProvider = SymbolConfigurationProvider_.getInstance_(getActivity());
        this.baseSettingsManager = SettingsManager_.getInstance_(getActivity());
        this.fixedSymbolsManager = FixedSymbolsManager_.getInstance_(getActivity());
        this.scanModeManager = ScanModeManager_.getInstance_(getActivity());
        this.bus = EventBus_.getInstance_(getActivity());
        this.exportManager = ExportManager_.getInstance_(getActivity());
        this.grammarManager = GrammarManagerProvider_.getInstance_(getActivity());
        this.androidUtils = AndroidUtils_.getInstance_(getActivity(), this);
        this.speechConfigurationProvider = SpeechConfigurationProvider_.getInstance_(getActivity());
        this.settingsManager = SettingsManager_.getInstance_(getActivity());
        this.symbolUtils = SymbolUtils_.getInstance_(getActivity());
    }

    /**
     * The parent's view takes priority; the board layout is inflated only when it returns null,
     * with attachToRoot false because the fragment manager adds the view to the container itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.board, container, false);
        }
        return this.contentView_;
    }

    /**
     * Returns null before the view exists or after it is destroyed; onViewChanged checks for null
     * before attaching listeners.
     */
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView_;
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current. Putting it back after init_ and
        // super.onCreate limits this fragment's notifier to registrations made during this call.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    /**
     * The notification comes after the parent's onViewCreated, so onViewChanged and setup() see a
     * fully created view.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * View fields are cleared after super so the fragment holds no reference to the destroyed
     * hierarchy; the next onViewCreated binds them again.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        this.fixedSymbolsLeft = null;
        this.fixedSymbolsRight = null;
        this.contentCover = null;
        this.grammarmenuCover = null;
        this.dummyCover = null;
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Unchecked cast; returns null when no bean was put for that class.
     */
    public <T> T getBean(Class<T> beanClass) {
        return (T) this.beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        this.beans_.put(beanClass, bean);
    }

    /**
     * Binds the views first and hooks click handlers only onto views present in the layout.
     * setup() is called last, so it can rely on every bound field.
     */
    public void onViewChanged(HasViews hasViews) {
        this.fixedSymbolsLeft = hasViews.internalFindViewById(R.id.fixed_symbols_left);
        this.fixedSymbolsRight = hasViews.internalFindViewById(R.id.fixed_symbols_right);
        this.contentCover = hasViews.internalFindViewById(R.id.content_cover);
        this.grammarmenuCover = hasViews.internalFindViewById(R.id.grammarmenu_cover);
        this.dummyCover = hasViews.internalFindViewById(R.id.dummy_cover);
        if (this.contentCover != null) {
            this.contentCover.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BoardFragment_.this.contentCover();
                }
            });
        }
        if (this.grammarmenuCover != null) {
            this.grammarmenuCover.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BoardFragment_.this.grammarmenuCover();
                }
            });
        }
        setup();
    }

    /**
     * destinationId changes only when the key is present; a missing or null Bundle leaves the
     * field's current value.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(DESTINATION_ID_ARG)) {
            this.destinationId = (Long) args.getSerializable(DESTINATION_ID_ARG);
        }
    }

    /**
     * Skips the parent's update while no activity is attached, for example when an update arrives
     * after detach.
     */
    protected void update() {
        if (!(getActivity() == null)) {
            super.update();
        }
    }

    /**
     * Collects arguments in a Bundle; build() attaches that Bundle to a new BoardFragment_, and
     * its onCreate later reads the values back.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BoardFragment> {
        public BoardFragment build() {
            BoardFragment_ fragment_ = new BoardFragment_();
            fragment_.setArguments(this.args);
            return fragment_;
        }

        /**
         * Stored as a Serializable under DESTINATION_ID_ARG. Passing null still creates the key,
         * so injectFragmentArguments_ then sets destinationId to null.
         */
        public FragmentBuilder_ destinationId(Long destinationId) {
            this.args.putSerializable(BoardFragment_.DESTINATION_ID_ARG, destinationId);
            return this;
        }
    }
}
