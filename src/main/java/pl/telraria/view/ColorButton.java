/*
 * A round color swatch: setColor either paints the view with a state-aware circle from makeCircle
 * or, for null, uses the ic_settings_24 background and stores 0. The selected state shows the
 * color, the grey_circle layer and a selection marker on top. Any other state shows only the color
 * and grey_circle. setSelected also raises the view by the elevation field while selected and
 * drops it to 0 otherwise.
 */
package pl.telraria.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.StateSet;

import carbon.animation.AnimUtils;
import carbon.widget.FrameLayout;

import pl.telraria.app.R;

public class ColorButton extends FrameLayout {
    /**
     * Filled by ColorButton_ from the tab2 dimension during construction, so it is set before
     * setSelected can apply it.
     */
    protected int elevation;
    private int color;

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(Integer color) {
        if (color != null) {
            this.color = color;
            setBackground(makeCircle(color));
        } else {
            // After a null color getColor returns 0, the same as for a fully transparent color
            // 0x00000000.
            this.color = 0;
            setBackgroundResource(R.drawable.ic_settings_24);
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * Turns off the carbon in and out animations; ColorButton_ calls it from its view-changed
     * callback.
     */
    protected void setup() {
        setOutAnimation(AnimUtils.Style.None);
        setInAnimation(AnimUtils.Style.None);
    }

    public Drawable makeCircle(int color) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        ShapeDrawable main = new ShapeDrawable(new OvalShape());
        main.getPaint().setColor(color);
        LayerDrawable buttonDrawable = new LayerDrawable(new Drawable[]{
                main,
                getResources().getDrawable(R.drawable.grey_circle)
        });
        // Each state gets its own oval instead of sharing the one used by buttonDrawable.
        ShapeDrawable mainSelected = new ShapeDrawable(new OvalShape());
        mainSelected.getPaint().setColor(color);
        LayerDrawable selectedDrawable = new LayerDrawable(new Drawable[]{
                mainSelected,
                getResources().getDrawable(R.drawable.grey_circle),
                // white buttons get the inverted selection marker
                getResources().getDrawable(color == Color.WHITE ?
                        R.drawable.color_button_selected_inv : R.drawable.color_button_selected)
        });
        // A StateListDrawable uses the first entry that matches, and WILD_CARD matches every
        // state, so the selected entry must be added first or it would never show.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, buttonDrawable);
        return stateListDrawable;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setElevation(selected ? elevation : 0);
    }

    @Override
    public String toString() {
        // %X prints the int as unsigned hex, so Color.RED (0xFFFF0000) gives "ColorButton,
        // color=0xFFFF0000".
        return String.format("ColorButton, color=0x%X", color);
    }

}
