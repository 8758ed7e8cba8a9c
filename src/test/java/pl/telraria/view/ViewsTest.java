package pl.telraria.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.telraria.AppStart;
import pl.telraria.app.R;

/** The app's layout views, in the settings rows that hold them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private View inflate(int layout) {
        return LayoutInflater.from(new ContextThemeWrapper(AppStart.app(), R.style.AppTheme)).inflate(layout, null);
    }

    /** The font picker's samples sit in one row when they fit and wrap into rows when they don't. */
    @Test
    public void flowLayoutWrapsItsChildrenIntoRows() {
        FlowLayout flow = inflate(R.layout.listitem_font_picker).findViewById(R.id.flow);
        int oneRow = layOut(flow, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)).size();
        assertEquals(1, oneRow);

        int width = flow.getMeasuredWidth() / 2;
        List<Integer> rowTops = layOut(flow, View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY));
        assertTrue(rowTops.size() > 1);
        View last = flow.getChildAt(flow.getChildCount() - 1);
        assertTrue(flow.getMeasuredHeight() >= last.getBottom());
    }

    /** Lays the flow out and checks its rows; gives the tops of the rows. */
    private static List<Integer> layOut(FlowLayout flow, int widthSpec) {
        flow.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = flow.getMeasuredWidth();
        flow.layout(0, 0, width, flow.getMeasuredHeight());
        List<Integer> rowTops = new ArrayList<>();
        View previous = null;
        for (int i = 0; i < flow.getChildCount(); i++) {
            View child = flow.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            assertTrue(child.getRight() + lp.rightMargin <= width);
            if (previous == null || child.getTop() > previous.getTop()) {
                // A new row starts at the left edge, below the row before.
                assertEquals(lp.leftMargin, child.getLeft());
                if (previous != null) {
                    assertTrue(child.getTop() >= previous.getBottom());
                }
                rowTops.add(child.getTop());
            } else {
                assertEquals(previous.getTop(), child.getTop());
                assertTrue(child.getLeft() >= previous.getRight());
            }
            previous = child;
        }
        return rowTops;
    }

    /** A settings radio row: its buttons sit in nested rows, and one of them at most is checked. */
    @Test
    public void radioGroupPlusKeepsOneNestedButtonChecked() {
        View row = inflate(R.layout.listitem_radio);
        RadioGroupPlus group = row.findViewById(R.id.radio_group);
        RadioButton first = row.findViewById(R.id.radio1);
        RadioButton second = row.findViewById(R.id.radio2);
        RadioButton third = row.findViewById(R.id.radio3);
        int[] reported = {0};
        group.setOnCheckedChangeListener((g, checkedId) -> reported[0] = checkedId);

        group.check(R.id.radio1);
        assertTrue(first.isChecked());

        third.performClick();
        assertTrue(third.isChecked());
        assertFalse(first.isChecked());
        assertEquals(R.id.radio3, reported[0]);

        group.check(R.id.radio2);
        assertTrue(second.isChecked());
        assertFalse(third.isChecked());
        assertFalse(first.isChecked());
        assertEquals(R.id.radio2, reported[0]);
    }
}
