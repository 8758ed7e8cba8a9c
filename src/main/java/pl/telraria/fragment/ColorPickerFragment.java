/*
 * Dialog that offers a fixed palette as colour buttons in a flow layout and reports the picked
 * colour, together with the caller's tag, to the parent that implements OnColorSelectListener.
 * setup builds one button per palette entry and pre-selects the one that equals the color field. A
 * tap selects only that button and, after 100 ms, reports the colour and closes the dialog.
 */
package pl.telraria.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import junit.framework.Assert;

import pl.telraria.app.R;
import pl.telraria.view.ColorButton;
import pl.telraria.view.FlowLayout;
import pl.telraria.view.Toolbar;

public class ColorPickerFragment extends BaseDialogFragment implements View.OnClickListener {

    protected Toolbar toolbar;
    protected FlowLayout flow;
    protected TextView select;

    protected String tag;
    protected Integer color;

    /**
     * Sixteen fixed colours, shown as buttons in this order.
     */
    int[] colors = new int[]{
            0xFF9CD8F7,
            0xFFFCEF8F,
            0xFFB7D051,
            0xFFF6A746,
            0xFFF6BFD6,
            0xFFCC3300,
            0xFF83B546,
            0xFF4DAE51,
            0xFF5469DE,
            0xFF5F7DBD,
            0xFF7D5CA2,
            0xFFFFFF00,
            0xFF775549,
            0xFFFFFFFF,
            0xFF9D9D9D,
            0xFF333333

    };

    protected OnColorSelectListener getParent() {
        return (OnColorSelectListener) findParent(OnColorSelectListener.class);
    }

    protected void cancel(){
        dismiss();
    }

    protected void select(){
        getParent().colorSelected(tag, getSelectedColor());
        dismiss();
    }

    /**
     * Returns the colour of the first selected button, or null when none is selected, for example
     * when color was null or matched no palette entry.
     */
    private Integer getSelectedColor() {
        for(int i = 0; i < flow.getChildCount();i++){
            ColorButton childAt = (ColorButton) flow.getChildAt(i);
            if(childAt.isSelected()){
                return childAt.getColor();
            }
        }
        return null;
    }

    /**
     * tag must be set, since it is passed back with the chosen colour. Old buttons are removed
     * first, so calling setup again does not duplicate the palette.
     */
    protected void setup(){
        Assert.assertNotNull(tag);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        flow.removeAllViews();
        for(int i = 0; i < colors.length;i++){
            ColorButton button = (ColorButton) LayoutInflater.from(getActivity()).inflate(R.layout.color_button, flow, false);
            button.setColor(colors[i]);
            button.setOnClickListener(this);
            button.setSelected(color != null && colors[i] == color.intValue());
            flow.addView(button);

        }
        updateSelectedButtonState();
    }

    private void updateSelectedButtonState() {
        select.setEnabled(getSelectedColor() != null);
    }

    /**
     * Deselects every button before selecting the tapped one, so at most one stays selected. The
     * short delay lets the new selection show before select reports it and closes the dialog.
     */
    @Override
    public void onClick(View view){
        for(int i  = 0; i< flow.getChildCount(); i++){
            flow.getChildAt(i).setSelected(false);
        }
        view.setSelected(true);
        updateSelectedButtonState();
        view.postDelayed(() -> select(), 100);
    }

    public interface OnColorSelectListener {
        void colorSelected(String tag, int color);
    }
}
