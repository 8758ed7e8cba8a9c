/*
 * Extends GetVoicesFragment with AndroidAnnotations wiring. During onCreate it injects the tablet
 * flag, the event bus and the voices manager. Once the view exists, it looks up the widgets, hooks
 * up the retry and abort buttons and calls startDownload. Control runs from onCreate to
 * onCreateView to onViewCreated, whose notifier call reaches onViewChanged; onDestroyView then
 * drops the widget references. Beans are kept in a per-instance map, and builder() creates
 * instances with their argument bundle attached.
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

import pl.telraria.app.R;
import pl.telraria.manager.VoicesManager_;

public final class GetVoicesFragment_ extends GetVoicesFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * This fragment's own notifier. onCreate makes it the current one, so listeners registered
     * during init_ attach here, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier around init_ and super.onCreate, then puts the
        // previous one back, so registrations made in between land on this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // null-checks the buttons.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the getting_voices layout is inflated only when
        // it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.getting_voices, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the widget fields once the view is destroyed stops the fragment from keeping
        // the old view hierarchy alive.
        contentView_ = null;
        stats = null;
        errorText = null;
        text = null;
        longDownload = null;
        retry = null;
        loading = null;
        abort = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // Registers on the notifier that onCreate swapped in, so onViewChanged runs when this
        // fragment's view is created.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = pl.telraria.utils.EventBus_.getInstance_(getActivity());
        voicesManager = VoicesManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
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
        stats = hasViews.internalFindViewById(R.id.stats);
        errorText = hasViews.internalFindViewById(R.id.error_text);
        text = hasViews.internalFindViewById(carbon.R.id.text);
        longDownload = hasViews.internalFindViewById(R.id.longDownload);
        retry = hasViews.internalFindViewById(R.id.retry);
        loading = hasViews.internalFindViewById(R.id.loading);
        abort = hasViews.internalFindViewById(R.id.abort);
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetVoicesFragment_.this.retry();
                }
            });
        }
        if (abort != null) {
            abort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetVoicesFragment_.this.abort();
                }
            });
        }
        // The download is started only after the widgets are bound, and it is called again each
        // time a new view is created.
        startDownload();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, GetVoicesFragment> {

        @Override
        public GetVoicesFragment build() {
            // build yields this subclass so that the injection above runs, while the caller sees
            // it as GetVoicesFragment.
            GetVoicesFragment_ fragment_ = new GetVoicesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
