/*
 * Adds view binding, dependency lookup and argument reading to BoardNavigationFragment. onCreate
 * installs this fragment's notifier, fills the adapter, spacing decorator, settings, toast and
 * symbol configuration fields, reads the searchVisible argument and then restores the previous
 * notifier. onCreateView falls back to R.layout.navigation when the parent gives no view. After
 * onViewCreated, onViewChanged binds the search icon and recycler view, hooks the search click and
 * calls setup(). FragmentBuilder_ stores searchVisible in the arguments Bundle that onCreate
 * reads.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.adapter.NavigationAdapter_;
import pl.telraria.app.R;
import pl.telraria.decorator.ItemSpaceGrid_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SymbolConfigurationProvider_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class BoardNavigationFragment_ extends BoardNavigationFragment implements BeanHolder, HasViews, OnViewChangedListener {
  /**
   * Argument key; FragmentBuilder_.searchVisible writes the same literal, so both sides match.
   */
  public static final String SEARCH_VISIBLE_ARG = "searchVisible";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * BeanHolder store keyed by class; putBean for a class already present replaces its bean.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  private View contentView_;

  /**
   * Must run inside onCreate with this fragment's notifier installed, because the registration
   * here attaches to whichever notifier is current. The adapter and decorator also receive this
   * fragment as their second argument.
   */
  private void init_(Bundle savedInstanceState) {
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.tablet = resources_.getBoolean(R.bool.is_tablet);
    injectFragmentArguments_();
    this.eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
    this.adapter = NavigationAdapter_.getInstance_(getActivity(), this);
    this.itemSpaceGrid = ItemSpaceGrid_.getInstance_(getActivity(), this);
    this.settingsManager = SettingsManager_.getInstance_(getActivity());
    this.toastUtils = ToastUtils_.getInstance_(getActivity());
    this.symbolConfigurationProvider = SymbolConfigurationProvider_.getInstance_(getActivity());
  }

  /**
   * The navigation layout is inflated only when the parent's onCreateView returns null.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null) {
      this.contentView_ = inflater.inflate(R.layout.navigation, container, false);
    }
    return this.contentView_;
  }

  /**
   * Null when no view is held, so lookups made before onCreateView or after onDestroyView find
   * nothing.
   */
  public <T extends View> T internalFindViewById(int id) {
    View view = this.contentView_;
    if (view == null) {
      return null;
    }
    return view.findViewById(id);
  }

  /**
   * Restoring the previous notifier after super.onCreate limits this fragment's notifier to
   * registrations made during this call.
   */
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
  }

  /**
   * Firing after super means setup() runs once the base view set-up has completed.
   */
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Clears the bound views after super; onViewChanged binds them again for the next view.
   */
  public void onDestroyView() {
    super.onDestroyView();
    this.contentView_ = null;
    this.searchInBoard = null;
    this.recyclerView = null;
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
   * The casts fail if the layout uses other view types for these ids. setup() runs after binding
   * because it uses both views directly.
   */
  public void onViewChanged(HasViews hasViews) {
    this.searchInBoard = (ImageView) hasViews.internalFindViewById(R.id.search_in_board);
    this.recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_view);
    if (this.searchInBoard != null) {
      this.searchInBoard.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          BoardNavigationFragment_.this.searchInBoard();
        }
      });
    }
    setup();
  }

  /**
   * searchVisible keeps its default of false unless the key is present; getBoolean then supplies
   * the stored value.
   */
  private void injectFragmentArguments_() {
    Bundle args = getArguments();
    if (args != null && args.containsKey(SEARCH_VISIBLE_ARG)) {
      this.searchVisible = args.getBoolean(SEARCH_VISIBLE_ARG);
    }
  }

  /**
   * Guards the parent's update against running without an attached activity; the parent's own
   * getView() check follows.
   */
  public void update() {
    if (!(getActivity() == null)) {
      super.update();
    }
  }

  /**
   * build() creates the subclass so that the binding above takes effect, even though the declared
   * return type is the parent.
   */
  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BoardNavigationFragment> {
    public BoardNavigationFragment build() {
      BoardNavigationFragment_ fragment_ = new BoardNavigationFragment_();
      fragment_.setArguments(this.args);
      return fragment_;
    }

    public FragmentBuilder_ searchVisible(boolean searchVisible) {
      this.args.putBoolean("searchVisible", searchVisible);
      return this;
    }
  }
}
