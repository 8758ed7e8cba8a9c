/*
 * Lists profile names for a spinner. A tap on the closed spinner view opens the dropdown, and a
 * long press on any row, closed or dropped down, opens a name editor dialog. setSpinner must be
 * called before the closed view is tapped, and activity must be a FragmentActivity for the editor
 * to open. setElements replaces the whole list.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.List;

import pl.telraria.app.R;
import pl.telraria.fragment.TextInputDialog_;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Spinner;

@EBean
public class SettingsProfilesNamesArrayAdapter extends ArrayAdapter<CharSequence> {

  protected Spinner spinner;

  @Bean protected ToastUtils toastUtils;
  @RootContext protected FragmentActivity activity;
  protected int lastLongClickedPosition;

  public SettingsProfilesNamesArrayAdapter(Context context) {
    super(context, R.layout.spinner_item);
    setDropDownViewResource(R.layout.spinner_dropdown_item);
  }

  public SettingsProfilesNamesArrayAdapter setElements(List elements) {
    clear();
    addAll(elements);
    return this;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    // The position is captured when the view is produced, so a reused view gets fresh listeners
    // carrying its new position each time.
    view.setOnLongClickListener(v -> {
      editProfileName(position);
      return true;
    });
    view.setOnClickListener(v -> {
      spinner.performClick();
    });
    return view;
  }

  @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View view = super.getDropDownView(position, convertView, parent);
    setupLongClick(view, position);
    return view;
  }

  private void setupLongClick(View view, int position) {
    view.setOnLongClickListener(v -> {
      editProfileName(position);
      return true;
    });
    view.setOnClickListener(v -> {
      if (spinner == null) {
        return;
      }
      // The spinner's detach hook runs before the selection changes; without a spinner the tap
      // does nothing.
      spinner.onDetachedFromWindow();
      spinner.setSelection(position);
    });
  }

  public void setSpinner(Spinner spinner) {
    this.spinner = spinner;
  }

  private void editProfileName(int position) {
    // The row position is passed as the profile number, so row 0 edits profile 0.
    TextInputDialog_.builder().profileNumber(position).build()
        .show(activity.getSupportFragmentManager(), "profile_name_editor");
  }

  /**
   * Reads lastLongClickedPosition only when run, so it uses the value held at that moment.
   */
  final Runnable runnable = new Runnable() {
    public void run() {
      editProfileName(lastLongClickedPosition);
    }
  };
}
