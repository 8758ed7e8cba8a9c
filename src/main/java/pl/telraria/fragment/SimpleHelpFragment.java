/*
 * Help dialog: setup makes the toolbar's navigation dismiss the dialog and shows the info string
 * in text; ok() also dismisses.
 */
package pl.telraria.fragment;

import android.widget.TextView;

import pl.telraria.view.Toolbar;

public class SimpleHelpFragment
        extends BaseDialogFragment {

    protected TextView text;
    protected Toolbar toolbar;

    protected String info;

    protected void setup() {
        toolbar.setNavigationOnClickListener(v->dismiss());
        text.setText(info);
    }


    protected void ok() {
        dismiss();
    }

}
