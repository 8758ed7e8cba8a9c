/*
 * Adds view binding and dependency lookup to BoardSearchFragment. onCreate installs this
 * fragment's notifier, fills the search manager, toast, navigation adapter and Android helper
 * fields, and then restores the previous notifier. This fragment reads no arguments. onCreateView
 * falls back to R.layout.board_search when the parent gives no view. After onViewCreated,
 * onViewChanged binds the query field and both frames, attaches the result tap, close button and
 * editor-action handlers, and then calls setup(), which needs the query field. onDestroyView drops
 * the bound views, and FragmentBuilder_ builds the fragment without any argument setters.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import carbon.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.adapter.NavigationAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.BoardSearchManager_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class BoardSearchFragment_ extends BoardSearchFragment implements BeanHolder, HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * BeanHolder store keyed by class; a repeated putBean for the same class replaces the bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    private View contentView_;

    /**
     * Called from onCreate while this fragment's notifier is current, so the listener registration
     * attaches to it; getActivity() must be non-null for every line.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.tablet = resources_.getBoolean(R.bool.is_tablet);
        this.eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        this.boardSearchManager = BoardSearchManager_.getInstance_(getActivity());
        this.toastUtils = ToastUtils_.getInstance_(getActivity());
        this.navigationAdapter = NavigationAdapter_.getInstance_(getActivity(), this);
        this.androidUtils = AndroidUtils_.getInstance_(getActivity(), this);
    }

    /**
     * board_search is inflated only when the parent's onCreateView returns null, and it is not
     * attached to the container here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.board_search, container, false);
        }
        return this.contentView_;
    }

    /**
     * Returns null whenever no root view is held, so binding can only succeed between onCreateView
     * and onDestroyView.
     */
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView_;
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    /**
     * The notifier swap spans init_ and super.onCreate, and the previous notifier is restored
     * afterwards so later registrations go back to it.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    /**
     * Notifying after super lets onViewChanged bind views and run setup() once the view exists.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Runs after the parent has hidden the keyboard with query still bound; only then are the view
     * fields cleared.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        this.query = null;
        this.queryFrame = null;
        this.resultFrame = null;
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return (T) this.beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        this.beans_.put(beanClass, bean);
    }

    /**
     * The close button is kept only as a local, since nothing else needs it after its click
     * handler is set.
     */
    public void onViewChanged(HasViews hasViews) {
        this.query = (EditText) hasViews.internalFindViewById(R.id.query);
        this.queryFrame = hasViews.internalFindViewById(R.id.query_frame);
        this.resultFrame = (LinearLayout) hasViews.internalFindViewById(R.id.result_frame);
        final View searchInBoardClose = hasViews.internalFindViewById(R.id.search_in_board_close);
        if (this.resultFrame != null) {
            this.resultFrame.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BoardSearchFragment_.this.resultFrame();
                }
            });
        }
        if (searchInBoardClose != null) {
            searchInBoardClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BoardSearchFragment_.this.searchInBoardClose();
                }
            });
        }
        // Editor actions go to the parent's handler, which starts a search on Next or Done and
        // returns whether the action was consumed.
        if (this.query != null) {
            this.query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
                    return BoardSearchFragment_.this.onEditorActionsOnHelloTextView(textView, action, event);
                }
            });
        }
        // setup() comes last because it focuses query and opens the keyboard on it, so the field
        // must already be bound.
        setup();
    }

    /**
     * The parent's update runs only while an activity is attached; events delivered after detach
     * do nothing here.
     */
    public void update() {
        if (!(getActivity() == null)) {
            super.update();
        }
    }

    /**
     * build() attaches a Bundle with no entries set by this builder and returns the subclass, so
     * the binding above takes effect.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BoardSearchFragment> {
        public BoardSearchFragment build() {
            BoardSearchFragment_ fragment_ = new BoardSearchFragment_();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
