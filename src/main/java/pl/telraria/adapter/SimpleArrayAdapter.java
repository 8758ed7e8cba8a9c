/*
 * Feeds a spinner with plain text entries and, when a dropdown row is tapped, selects that row on
 * the spinner given through setSpinner.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.androidannotations.annotations.EBean;

import java.util.List;

import pl.telraria.app.R;
import pl.telraria.view.Spinner;

@EBean
public class SimpleArrayAdapter extends ArrayAdapter<CharSequence> {

  protected Spinner spinner;

  public SimpleArrayAdapter(Context context) {
    super(context, R.layout.spinner_item);
    setDropDownViewResource(R.layout.spinner_dropdown_item);
  }

  /**
   * Appends without clearing, so calling it twice shows the elements twice.
   */
  public SimpleArrayAdapter setElements(List elements) {
    addAll(elements);
    return this;
  }

  @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View view = super.getDropDownView(position, convertView, parent);
    // Without a spinner the tap is ignored; otherwise the spinner's detach hook runs before
    // position is selected.
    view.setOnClickListener(v -> {
          if (spinner == null) {
            return;
          }
          spinner.onDetachedFromWindow();
          spinner.setSelection(position);
        }
    );

    return view;
  }

  public void setSpinner(Spinner spinner) {
    this.spinner = spinner;
  }

}
