/*
 * Concrete subclass that supplies GMSpeechFragment's dependencies and view bindings. onCreate
 * resolves VoicesManager and ToastUtils while this fragment's notifier is installed. onViewCreated
 * then triggers onViewChanged, which looks up the nine views and calls setup, so setup runs only
 * after the lookups and runs again whenever the view is recreated. onDestroyView clears those
 * references again. Instances come from FragmentBuilder_, which adds no arguments of its own.
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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

import pl.telraria.app.R;
import pl.telraria.manager.VoicesManager_;
import pl.telraria.utils.ToastUtils_;

public final class GMSpeechFragment_ extends GMSpeechFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>,
            Object>();

    public GMSpeechFragment_() {
    }

    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Installing this fragment's notifier around init_ makes the registration inside init_
        // attach to it; the earlier notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no content view is held, so the lookups then leave the fields null.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the superclass returns no view; the layout is inflated without
            // attaching it, since the fragment manager adds it to the container.
            contentView_ = inflater.inflate(R.layout.gm_speech, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the bound views lets the destroyed hierarchy be released; the next
        // onViewChanged binds fresh ones.
        tvToSay = null;
        etPitch = null;
        etTempo = null;
        speechButton = null;
        listViewVoices = null;
        tvVoiceLoaded = null;
        sbPitch = null;
        sbTempo = null;
        radioGroup = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getInstance_ with the activity supplies the manager and the toast helper, and both are
        // set before setup can run.
        voicesManager = VoicesManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the id is missing from the layout, and setup expects every one
        // of these views to be present.
        tvToSay = (EditText) hasViews.internalFindViewById(R.id.tvToSay);
        etPitch = (EditText) hasViews.internalFindViewById(R.id.etPitch);
        etTempo = (EditText) hasViews.internalFindViewById(R.id.etTempo);
        speechButton = (Button) hasViews.internalFindViewById(R.id.speechButton);
        listViewVoices = (ListView) hasViews.internalFindViewById(R.id.listViewVoices);
        tvVoiceLoaded = (TextView) hasViews.internalFindViewById(R.id.tvVoiceLoaded);
        sbPitch = (SeekBar) hasViews.internalFindViewById(R.id.sbPitch);
        sbTempo = (SeekBar) hasViews.internalFindViewById(R.id.sbTempo);
        radioGroup = (RadioGroup) hasViews.internalFindViewById(R.id.radioGroup);
        setup();
    }

    public static class FragmentBuilder_
            extends
            FragmentBuilder<FragmentBuilder_, GMSpeechFragment> {

        @Override
        public GMSpeechFragment build() {
            GMSpeechFragment_ fragment_ =
                    new GMSpeechFragment_();
            // Hands the builder's argument bundle to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
