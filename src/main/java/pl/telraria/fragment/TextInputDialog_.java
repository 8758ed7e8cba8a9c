/*
 * Wires TextInputDialog by hand: onCreate injects the profileNumber argument and the
 * settingsManager and toastUtils beans, and onCreateView keeps the root view for lookups. It
 * registers no view-change listener, so notifyViewChanged in onViewCreated binds nothing here.
 * FragmentBuilder_ creates instances of this subclass with profileNumber in the arguments.
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.manager.SettingsManager_;
import pl.telraria.utils.ToastUtils_;

public final class TextInputDialog_
    extends TextInputDialog
    implements BeanHolder, HasViews
{

    /**
     * Bundle key for profileNumber; the builder writes the same literal.
     */
    public final static String PROFILE_NUMBER_ARG = "profileNumber";
    private View contentView_;
    private OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this dialog's notifier during init_ and then restores the previous one.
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
        // Keeps whatever view the base class returns, with no fallback inflation, so a null root
        // makes every lookup return null.
        return contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read before the beans, and unlike the other fragments nothing here reads
        // resources.
        injectFragmentArguments_();
        settingsManager = SettingsManager_.getInstance_(getActivity());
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

    private void injectFragmentArguments_() {
        // profileNumber is stored as a Serializable Integer: a missing key keeps the field's
        // default, and a stored null sets it to null.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(PROFILE_NUMBER_ARG)) {
                profileNumber = ((Integer) args.getSerializable(PROFILE_NUMBER_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TextInputDialog>
    {


        public TextInputDialog build() {
            // Creates this subclass, so the argument and bean injection runs in onCreate.
            TextInputDialog_ fragment_ = new TextInputDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ profileNumber(Integer profileNumber) {
            // Stored with putSerializable, matching the getSerializable read in
            // injectFragmentArguments_.
            args.putSerializable("profileNumber", profileNumber);
            return this;
        }

    }

}
