/*
 * Compound widget that shows an integer in an EditText between minus and plus buttons, each tap
 * stepping it by one within [minimum, maximum] and rewriting the text. The constructors inflate
 * the child layout. onFinishInflate looks up the children and wires the buttons, so configure,
 * which writes to the field, only works after it.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import pl.telraria.app.R;

public class PlusMinusEditableField extends LinearLayout {

    private ImageButton minusButton;
    private ImageButton plusButton;
    private EditText field;

    /**
     * Minimum and maximum both start at 0, so until configure runs neither button moves this
     * value.
     */
    private int current = 0;
    private int minimum = 0;
    private int maximum = 0;

    public PlusMinusEditableField(Context context) {
        super(context);
        init(context);
    }

    public PlusMinusEditableField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getCurrent() {
        return current;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        minusButton = (ImageButton) findViewById(R.id.plusminus_view_minus);
        plusButton = (ImageButton) findViewById(R.id.plusminus_view_plus);
        field = (EditText) findViewById(R.id.plusminus_view_current_val);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrease();
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increase();
            }
        });
        field.setText(String.valueOf(current));

    }

    private void increase() {
        // Clamps at the bound without wrapping; with maximum 5 and current 5 a tap leaves 5 but
        // still rewrites the text.
        if(current < maximum) {
            current++;
        }
        update();
    }

    /**
     * Typed text is never read back; current changes only through the buttons, setInitialValue and
     * configure.
     */
    private void update() {
        this.field.setText(String.valueOf(current));
    }

    private void decrease() {
        if(current > minimum) {
            current--;
        }
        update();
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.plusminus_field, this);
    }

    /**
     * Sets current without rewriting the text, so once onFinishInflate has run the field shows the
     * old value until the next tap or configure.
     */
    public void setInitialValue(int value) {
        this.current = value;
    }

    /**
     * Current is taken as given, not checked against the bounds; the buttons clamp only from then
     * on.
     */
    public void configure(int minimum, int maximum, int current) {
        this.current = current;
        this.minimum = minimum;
        this.maximum = maximum;
        field.setText(String.valueOf(current));
    }

    public ImageButton getMinusButton() {
        return minusButton;
    }

    public ImageButton getPlusButton() {
        return plusButton;
    }

    public EditText getField() {
        return field;
    }
}
