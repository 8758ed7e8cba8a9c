/*
 * Wires EditableFixedSymbolsFragment into the fragment lifecycle. During onCreate, with this
 * fragment's own notifier made current, it registers itself and fills the tablet flag, event bus,
 * grammar manager and toast helper. onCreateView falls back to the fixed_symbols layout. Once the
 * view exists, onViewChanged binds the scan cover and calls setup(); onDestroyView clears the
 * cover again.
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

import pl.telraria.app.R;
import pl.telraria.manager.GrammarManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class EditableFixedSymbolsFragment_
        extends EditableFixedSymbolsFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle bundle) {
        // The swap is undone after super.onCreate so registrations made elsewhere go to their own
        // notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the base class returns no view; attachToRoot stays false since the
            // framework attaches the view.
            contentView_ = inflater.inflate(R.layout.fixed_symbols, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        contentView_ = null;
        scanCover = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        // The grammar manager, unlike the other helpers, receives this fragment as well as the
        // activity.
        grammarManager = GrammarManager_.getInstance_(getActivity(), this);
        toastUtils = ToastUtils_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, which needs contentView_ from onCreateView to find the
        // scan cover.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Null when no bean has been stored for that class.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null when the layout has no scan_cover id; setup runs only after this lookup.
        scanCover = hasViews.internalFindViewById(R.id.scan_cover);
        setup();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, EditableFixedSymbolsFragment> {

        @Override
        public EditableFixedSymbolsFragment build() {
            EditableFixedSymbolsFragment_ fragment_ = new EditableFixedSymbolsFragment_();
            // build returns this subclass so the injection above applies to callers typed to
            // EditableFixedSymbolsFragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
