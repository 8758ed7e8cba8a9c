package pl.telraria.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import junit.framework.Assert;

import pl.telraria.app.R;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Toolbar;

/**
 * PIN keypad dialog. Verify compares the digits with currentPin and reports pinVerified; Set asks
 * for the PIN twice and reports pinEntered once both entries agree. Closing without a result
 * reports pinPopupClosed. Every report carries this dialog's tag.
 */
public class PinFragment extends BaseDialogFragment {

    public enum Type {
        Verify,
        Set
    }

    public interface PinFragmentListener {
        void pinEntered(String tag, String pin);

        void pinPopupClosed(String tag);

        void pinVerified(String tag);
    }

    private static final int[] DIGIT_IDS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    protected Toolbar toolbar;
    protected TextView edit;
    protected View back;
    protected View repeat;

    protected ToastUtils toastUtils;

    protected Type type;
    protected String tag;
    protected String title;
    protected String currentPin;

    /**
     * Digits typed in the current step.
     */
    protected String enteredPin = "";
    /**
     * The first entry of a Set; null until it is given, so a non-null value means the repeat step.
     */
    protected String pin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin, container, false);
    }

    protected void setup() {
        Assert.assertNotNull(tag);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(v -> cancel());
        update();
    }

    /**
     * A click outside the keypad closes the dialog as cancel() does, so the listener hears of it.
     */
    @Override
    protected void setBackgroundClickable() {
        View view = getView();
        if (view != null) {
            view.setOnClickListener(v -> cancel());
        }
    }

    protected void clicked(View view) {
        for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
            if (DIGIT_IDS[digit] == view.getId()) {
                append(digit);
            }
        }
    }

    /**
     * A long press on 6 types it like a click.
     */
    protected void button6() {
        append(6);
    }

    private void append(int digit) {
        enteredPin = enteredPin + digit;
        update();
    }

    protected void back() {
        if (!enteredPin.isEmpty()) {
            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
        }
        update();
    }

    protected void clear() {
        enteredPin = "";
        update();
    }

    protected void ok() {
        if (TextUtils.isEmpty(enteredPin)) {
            toastUtils.displayShort(R.string.error_empty_pin);
            return;
        }
        if (type == Type.Set) {
            if (pin == null) {
                // First entry taken; the same digits must now be typed again.
                pin = enteredPin;
                enteredPin = "";
                update();
            } else if (pin.equals(enteredPin)) {
                PinFragmentListener listener = getListener();
                dismiss();
                listener.pinEntered(tag, pin);
            } else {
                // A differing repeat starts the Set over.
                toastUtils.displayShort(R.string.pin_mismatch);
                pin = null;
                enteredPin = "";
                update();
            }
        } else {
            if (enteredPin.equals(currentPin)) {
                PinFragmentListener listener = getListener();
                dismiss();
                listener.pinVerified(tag);
            } else {
                toastUtils.displayShort(R.string.error_invalid_pin);
                enteredPin = "";
                update();
            }
        }
    }

    protected void cancel() {
        PinFragmentListener listener = getListener();
        dismiss();
        listener.pinPopupClosed(tag);
    }

    protected PinFragmentListener getListener() {
        return findParent(PinFragmentListener.class);
    }

    private void update() {
        // Digits are masked, one dot each.
        edit.setText(new String(new char[enteredPin.length()]).replace('\0', '●'));
        repeat.setVisibility(pin != null ? View.VISIBLE : View.GONE);
    }
}
