/*
 * Supplies EditorToolboxFragment with its layout, event bus, toast helper, bound buttons and click
 * handlers. onCreate injects dependencies before the superclass runs. onCreateView inflates the
 * toolbox layout and clears viewDestroyed_, and onViewCreated triggers onViewChanged, which binds
 * the ten views, wires each present button to its action method and finally calls setup.
 * onDestroyView nulls the views and sets viewDestroyed_ again, and update is ignored while that
 * flag is set, so it does not touch the nulled fields.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import carbon.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class EditorToolboxFragment_
    extends EditorToolboxFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
  /**
   * Starts true so update does nothing before a view exists; volatile makes lifecycle writes
   * visible to any thread that calls update.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in this fragment's notifier makes the registration inside init_ target
    // onViewChangedNotifier_; the previous notifier is restored right after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, when contentView_ is unset.
    return (contentView_ == null ? null : (T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The toolbox layout is inflated only if the superclass returns no view, and it is not
    // attached to the container here.
    contentView_ = super.onCreateView(inflater,container,savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.editor_toolbox, container, false);
    }
    // Cleared before the view is returned, so update calls arriving from onViewCreated onward are
    // allowed through.
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Each field set in onViewChanged is cleared here, so the fragment holds no reference to the
    // destroyed hierarchy.
    edit = null;
    select = null;
    copy = null;
    cut = null;
    selectAll = null;
    undo = null;
    redo = null;
    removeMany = null;
    hideMany = null;
    horizontalContainer = null;
    // Set after the fields are nulled; from here on update returns early instead of reaching the
    // null buttons.
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    // Requires an attached activity, as getActivity() is dereferenced directly.
    Resources resources_ = this.getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    tablet = resources_.getBoolean(R.bool.is_tablet);
    eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
    toastUtils = ToastUtils_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged on this fragment, binding the buttons from the new layout.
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
    edit = ((ImageView) hasViews.internalFindViewById(R.id.edit));
    select = ((ImageView) hasViews.internalFindViewById(R.id.select));
    copy = ((ImageView) hasViews.internalFindViewById(R.id.copy));
    cut = ((ImageView) hasViews.internalFindViewById(R.id.cut));
    selectAll = ((ImageView) hasViews.internalFindViewById(R.id.select_all));
    undo = ((ImageView) hasViews.internalFindViewById(R.id.undo));
    redo = ((ImageView) hasViews.internalFindViewById(R.id.redo));
    removeMany = ((ImageView) hasViews.internalFindViewById(R.id.remove_many));
    hideMany = ((ImageView) hasViews.internalFindViewById(R.id.hide_many));
    // horizontalContainer stays a plain View, which is all the insets listener in setup needs.
    horizontalContainer = hasViews.internalFindViewById(R.id.horizontal_container);
    {
      // A listener is attached only when the layout contains the id; each click goes to the
      // matching action method, which calls the parent listener and then update.
      if (undo != null) {
        undo.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            EditorToolboxFragment_.this.undo();
          }

        }
        );
      }
    }
    {
      if (redo != null) {
        redo.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            EditorToolboxFragment_.this.redo();
          }

        }
        );
      }
    }
    {
      if (edit != null) {
        edit.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            EditorToolboxFragment_.this.edit();
          }

        }
        );
      }
    }
    {
      if (select != null) {
        select.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            EditorToolboxFragment_.this.select();
          }

        }
        );
      }
    }
    {
      if (copy != null) {
        copy.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            EditorToolboxFragment_.this.copy();
          }

        }
        );
      }
    }
    {
      if (removeMany != null) {
        removeMany.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            EditorToolboxFragment_.this.removeMany();
          }

        }
        );
      }
    }
    {
      if (hideMany != null) {
        hideMany.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            EditorToolboxFragment_.this.hideMany();
          }

        }
        );
      }
    }
    {
      if (cut != null) {
        cut.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            EditorToolboxFragment_.this.cut();
          }

        }
        );
      }
    }
    {
      if (selectAll != null) {
        selectAll.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            EditorToolboxFragment_.this.selectAll();
          }

        }
        );
      }
    }
    // setup runs after all bindings and listeners because it reads copy, cut, selectAll,
    // removeMany, hideMany and horizontalContainer.
    setup();
  }

  @Override
  public void update() {
    // Between onDestroyView and the next onCreateView the button fields are null, so the
    // superclass refresh is skipped.
    if (viewDestroyed_ ) {
      return;
    }
    super.update();

  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, EditorToolboxFragment> {

    @Override
    public EditorToolboxFragment build() {
      EditorToolboxFragment_ fragment_ = new EditorToolboxFragment_();
      // The builder's arguments are handed to the new fragment unchanged.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
