/*
 * Supplies FirstSyncFragment with its layout, event bus, packets manager, bound views and retry
 * click handler. Dependencies are set in init_ before the superclass onCreate. After the
 * first_sync layout is created, onViewCreated triggers onViewChanged, which binds the four views,
 * wires retry and starts the download. onDestroyView clears the view fields, so updateState skips
 * its work until the next binding.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.PacketsManager_;
import pl.telraria.utils.EventBus_;

public final class FirstSyncFragment_
    extends FirstSyncFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is installed so the registration in init_ targets it, then the
    // previous one is restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (contentView_ == null ? null : (T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater,container,savedInstanceState);
    if (contentView_ == null) {
      // The first_sync layout is inflated only when the superclass returns no view.
      contentView_ = inflater.inflate(R.layout.first_sync, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Nulling loading is what makes updateState return early once the view is gone.
    stats = null;
    errorText = null;
    retry = null;
    loading = null;
  }

  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    tablet = resources_.getBoolean(R.bool.is_tablet);
    eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
    // The packets manager must be set here, before any view binding, because onViewChanged
    // immediately calls startDownload.
    packetsManager = PacketsManager_.getInstance_(getActivity());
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
    stats = ((TextView) hasViews.internalFindViewById(R.id.stats));
    errorText = ((TextView) hasViews.internalFindViewById(R.id.error_text));
    retry = hasViews.internalFindViewById(R.id.retry);
    loading = hasViews.internalFindViewById(R.id.loading);
    {
      // The retry handler is attached only if the layout has that id; a click goes through retry
      // to startDownload.
      if (retry != null) {
        retry.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            FirstSyncFragment_.this.retry();
          }

        }
        );
      }
    }
    // A download is requested each time a view is created; startDownload ignores the request while
    // the manager is already working.
    startDownload();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, FirstSyncFragment> {

    @Override
    public FirstSyncFragment build() {
      FirstSyncFragment_ fragment_ = new FirstSyncFragment_();
      // The builder's arguments are passed to the new fragment unchanged.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
