/*
 * Drops the first selection callback delivered after a listener is set and forwards the rest to an
 * OnSpinnerItemSelectedListener. The plain AdapterView setter throws, so callers must use the
 * typed setter, which resets the skip flag each time it is called.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * onItemSelected is called on Spinner initialization,
 * this class makes sure that the first onItemSelected call after setting the listener is skipped
 */
public class Spinner extends AppCompatSpinner {

    /**
     * onNothingSelected does nothing by default, so implementations only have to supply
     * onItemSelected.
     */
    public static abstract class OnSpinnerItemSelectedListener{
        public abstract void onItemSelected(AdapterView<?> parent, View view, int position, long id);
        public void onNothingSelected(AdapterView<?> parent){

        }
    }
    protected OnSpinnerItemSelectedListener listener;
    /**
     * True until the first selection callback after setting the listener has been consumed.
     */
    boolean first;


    public void setOnItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.listener = listener;
        first = true;
        // Calls the superclass setter directly, bypassing the throwing override below.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Whichever callback arrives first is dropped, whether it comes from
                // initialization or from the user.
                if (first) {
                    first = false;
                } else{
                    Spinner.this.listener.onItemSelected(parent,view,position,id);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Unlike selections, this callback is never skipped.
                Spinner.this.listener.onNothingSelected(parent);
            }
        });
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // Any call with a plain listener fails at runtime, whoever makes it.
        throw new RuntimeException("use OnSpinnerItemSelectedListener");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
