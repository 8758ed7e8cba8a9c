/*
 * Concrete board fragment that wires up BaseBoardFragment. onCreate fills the manager and utility
 * fields from per-activity instances, and onCreateView supplies the board layout. onViewCreated
 * then fires the view-changed notifier, whose onViewChanged runs setup(). Child fragments and the
 * current board are therefore built each time a view is created, after every field is set.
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
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.adapter.SpecialButtonFactory_;
import pl.telraria.app.R;
import pl.telraria.manager.BoardManager_;
import pl.telraria.manager.ClickSoundManager_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SymbolConfigurationProvider_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class BaseBoardFragment_
    extends BaseBoardFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own while init_ runs, so
        // registerOnViewChangedListener(this) attaches here; the previous notifier is restored
        // afterwards. init_ runs before super.onCreate, so the fields are ready for the base
        // classes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class returns no view, the board layout is inflated without attaching it to
        // the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.board, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, because every field here is fetched through it.
        tablet = getActivity().getResources().getBoolean(R.bool.is_tablet);
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        boardManager = BoardManager_.getInstance_(getActivity());
        clickSoundManager = ClickSoundManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        // The button factory also receives this fragment.
        specialButtonFactory = SpecialButtonFactory_.getInstance_(getActivity(), this);
        symbolConfigurationProvider = SymbolConfigurationProvider_.getInstance_(getActivity());
        baseSettingsManager = SettingsManager_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    protected void update() {
        // Skips refreshing the children while the fragment has no activity.
        if (getActivity()!= null){
            super.update();
        }
    }

    @Override
    public void onViewChanged(HasViews view) {
        setup();
    }

    /**
     * build creates this class and passes on the collected arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BaseBoardFragment>
    {


        @Override
        public BaseBoardFragment build() {
            BaseBoardFragment_ fragment_ = new BaseBoardFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
