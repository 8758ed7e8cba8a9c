/*
 * Shows one keyboard key as a label with an icon on top, taking its text, icon, visibility and
 * alpha from its Key and from the parent's state. The parent must implement
 * KeyboardButtonListener: update and getDispText read the alt, shift, caps-lock, edit and hidden
 * state through it, and clicks are handed back to it. setKey redraws at once, so the child views
 * and the parent must be in place before it is called.
 */
package pl.telraria.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import carbon.widget.FrameLayout;
import carbon.widget.ImageView;
import carbon.widget.RelativeLayout;
import carbon.widget.TextView;

import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.KeyboardLayout.Key;

public class KeyboardButton extends FrameLayout {
    private static final float ALPHA_OF_VISIBLE = 1.0f;
    private static final float ALPHA_OF_HIDDEN = 0.5f;
    private static final float ALPHA_OF_GONE = 0.0f;

    protected ImageView image;
    protected TextView text;
    protected View keyScanCover;
    protected Strings strings;
    protected SettingsManager settingsManager;
    protected ToastUtils toastUtils;
    protected int cornerRadius;
    protected int elevation;
    protected int viewPadding;

    /**
     * Each button has a key assigned containing information about its behavior.
     */
    private Key key;

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
        update();
    }

    /**
     * Updates buttons text as well as its visibility and alpha.
     * Alpha is used to make hidden buttons visible when editing layout.
     */
    public void update() {
        // Starting rule: in alt mode a character key with no alt text is hidden, while function
        // keys stay visible.
        int visibility = getKeyboard().isAlt() && !hasAlt() && !isFunction() ? View.INVISIBLE : View.VISIBLE;
        float alpha = ALPHA_OF_VISIBLE;
        // In edit mode hidden keys stay on screen at half alpha so they can still be seen; outside
        // edit mode they become invisible. Hidden keys are looked up by the lowercased display
        // text, so a shifted "A" is checked as "a".
        if (getKeyboard().isEditable()) {
            if (!isFunction() && getKeyboard().isAlt() && !hasAlt()) {
                visibility = View.INVISIBLE;
            }
            if (getKeyboard().isHidden(toLowerCase(getDispText()))) {
                alpha = ALPHA_OF_HIDDEN;
            }
        } else if (getKeyboard().isHidden(toLowerCase(getDispText()))) {
            visibility = View.INVISIBLE;
        }

        // Spacers only take up room in the row and are never shown, in any mode.
        visibility = key.isSpacer() ? View.INVISIBLE : visibility;

        setVisibilityImmediate(visibility);

        text.setText(getDispText());
        // Backspace, shift and hide draw an icon and clear the label, and alt shows a fixed "Alt";
        // FUN_NONE keeps the display text.
        switch (key.getFunction()) {
            case Key.FUN_BACKSPACE: {
                image.setImageResource(R.drawable.ic_key_backspace_30);
                text.setText("");
                break;
            }
            case Key.FUN_ALT: {
                text.setText("Alt");
                break;
            }
            case Key.FUN_SHIFT: {
                // Caps lock is checked first, so the locked icon wins even while shift is also on.
                if (getKeyboard().getCapsLock()) {
                    image.setImageResource(R.drawable.shift_locked);
                } else if (getKeyboard().getShift()) {
                    image.setImageResource(R.drawable.shift_active);
                } else {
                    image.setImageResource(R.drawable.shift_unlocked);
                }
                text.setText("");
                break;
            }
            case Key.FUN_HIDE: {
                image.setImageResource(R.drawable.key_hide_keyboard);
                text.setText("");
                break;
            }
        }

        setAlpha(alpha);
        image.bringToFront();
    }

    private String toLowerCase(String text) {
        return text == null ? null : text.toLowerCase();
    }

    /**
     * Uses the alt text in alt mode, except for function keys, which keep their main text. The
     * text is uppercased when shift is on and then passed through the board's text modification
     * from settings.
     */
    private String getDispText() {
        String text;
        if (getKeyboard().isAlt() && !isFunction()) {
            text = key.getAlt();
        } else {
            text = key.getText();
        }

        if (text != null && getKeyboard().isShift()) {
            text = text.toUpperCase();
        }

        text = strings.transform(text, settingsManager.getBoardSettings().getTextMod(), false);
        return text;
    }

    private boolean isFunction() {
        return key.getFunction() != Key.FUN_NONE;
    }

    public boolean hasAlt() {
        return !TextUtils.isEmpty(key.getAlt());
    }

    public KeyboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setup() {
        text.setCornerRadius(cornerRadius);
        text.setElevation(elevation);
        text.setBackgroundResource(R.drawable.button_keyboard);
        setPadding(viewPadding, viewPadding, viewPadding, viewPadding);
        setClipChildren(false);
        setOnClickListener(view -> getKeyboard().onButtonClick(key));
    }

    /**
     * Places the button at offsets (x, y) from the parent's top-left corner. Label size follows
     * key height: 25% for function keys and 60% otherwise, so a 100 px key gets a 25 px or a 60 px
     * label.
     */
    public void setPosition(int x, int y, int width, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        if (key.getFunction() != Key.FUN_NONE) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.25f);
        } else {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.6f);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        setLayoutParams(layoutParams);
    }

    /**
     * Cast on every call, so the button must sit inside a view that implements
     * KeyboardButtonListener.
     */
    private KeyboardButtonListener getKeyboard() {
        return (KeyboardButtonListener) getParent();
    }

    public String getText() {
        return text.getText().toString();
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    /**
     * isShift decides whether labels are uppercased, while getShift and getCapsLock only choose
     * the shift icon.
     */
    public interface KeyboardButtonListener {
        void onButtonClick(Key key);
        boolean isEditable();
        boolean isAlt();
        boolean isShift();
        boolean getShift();
        boolean getCapsLock();
        boolean isHidden(String text);
    }
}
