/*
 * Fragment that inflates a layout chosen by layoutId. setup hides direct children whose ids are in
 * excludeIds and makes each direct Button child report clicks. A parent implementing
 * SimpleViewClickListener receives the clicked view's id and the counter value, if a
 * PlusMinusEditableField is present.
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import junit.framework.Assert;

import pl.telraria.view.PlusMinusEditableField;

public class SimpleViewFragment
        extends BaseFragment
        implements View.OnClickListener {

    protected Integer layoutId;
    protected ArrayList<Integer> excludeIds;

    protected Integer min, max, initial;
    PlusMinusEditableField configurator;


    protected void setup() {
        ViewGroup vg = (ViewGroup) getView();
        if (vg == null) {
            return;
        }
        // Only direct children are checked, so buttons or excluded views nested deeper are left
        // untouched.
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = vg.getChildAt(i);
            if (excludeIds != null && excludeIds.contains(v.getId())) {
                v.setVisibility(View.GONE);
            }
            if (v instanceof Button) {
                v.setOnClickListener(this);
            }
        }
        if (configurator != null) {
            // configure receives min, max and initial as Integers, which stay null when their
            // arguments were not given.
            configurator.configure(min, max, initial);
            configurator.getField().setFocusable(false);
            // With no key listener the field cannot be typed into, so its value changes only
            // through the configurator.
            configurator.getField().setKeyListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Assert.assertNotNull("layoutId=" + layoutId);
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * Assumes findParent returns a SimpleViewClickListener; current is null when the layout has no
     * counter.
     */
    @Override
    public void onClick(View v) {
        ((SimpleViewClickListener) findParent(SimpleViewClickListener.class)).onClicked(v.getId(),
                configurator != null ? configurator.getCurrent() : null);
    }

    public interface SimpleViewClickListener {
        void onClicked(int id, Integer current);
    }
}
