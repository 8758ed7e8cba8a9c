/*
 * Wires SymbolSearchFragment by hand. onCreate injects the singleton beans and the selectable
 * argument, onCreateView keeps the root view, and onViewCreated starts the binding. The binding
 * looks up the views, attaches the click, editor-action and text listeners, then calls
 * setBackgroundClickable and setup. onDestroyView nulls every view field. FragmentBuilder_ builds
 * instances of this subclass, so this wiring always takes place.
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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.SymbolSearchManager_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.SymbolUtils_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.Toolbar;

public final class SymbolSearchFragment_
    extends SymbolSearchFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key for selectable; the builder writes the same literal "selectable".
     */
    public final static String SELECTABLE_ARG = "selectable";
    private View contentView_;
    /**
     * Collects this fragment's view-change listener; beans_ backs the BeanHolder lookups.
     */
    private OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers itself, then puts the previous
        // one back, so the registration lands only in this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base class gives no view, symbol_search is inflated instead; the root is kept for
        // later lookups.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.symbol_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base call comes first, so it can still hide the keyboard through query before the
        // views are nulled.
        super.onDestroyView();
        contentView_ = null;
        clearQuery = null;
        query = null;
        time = null;
        loading = null;
        board = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs from onCreate, so getActivity() must be non-null. The arguments are injected before
        // the beans.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        symbolSearchManager = SymbolSearchManager_.getInstance_(getActivity());
        // AndroidUtils_ also receives this fragment itself, unlike the other beans.
        androidUtils = AndroidUtils_.getInstance_(getActivity(), this);
        symbolUtils = SymbolUtils_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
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
    public void onViewChanged(HasViews hasViews) {
        clearQuery = hasViews.internalFindViewById(R.id.clear_query);
        query = ((EditText) hasViews.internalFindViewById(R.id.query));
        time = ((TextView) hasViews.internalFindViewById(carbon.R.id.time));
        loading = hasViews.internalFindViewById(R.id.loading);
        board = hasViews.internalFindViewById(R.id.board);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        if (clearQuery!= null) {
            clearQuery.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    clearQuery();
                }

            });
        }
        if (query!= null) {
            query.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    return onEditorActionsOnHelloTextView(textView, i, keyEvent);
                }
            });
        }
        {
            // A separate lookup of the query field; its watcher calls query() from onTextChanged
            // on every text change.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.query));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        query();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });
            }
        }
        setBackgroundClickable();
        setup();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SymbolSearchFragment>
    {


        public SymbolSearchFragment build() {
            SymbolSearchFragment_ fragment_ = new SymbolSearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ selectable(boolean selectable) {
            args.putBoolean("selectable", selectable);
            return this;
        }

    }

    private void injectFragmentArguments_() {
        // A missing bundle or key leaves selectable at its default, false.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(SELECTABLE_ARG)) {
                selectable = (args.getBoolean(SELECTABLE_ARG));
            }
        }
    }

    @Override
    protected void update() {
        // Refresh is skipped while getActivity() is null, so events that arrive then touch no
        // views.
        if (getActivity() != null)
            super.update();
    }

}
