/*
 * Base for keyboard views that hold KeyboardButtons and answer their KeyboardButtonListener calls,
 * plus the Key, Row and KbLayout data that describe a layout as rows of keys. Subclasses supply
 * isAlt and placeButtons, and placeButtons runs after each size change with the new width and
 * height. The constructor keeps a MwkKeyboardLayoutListener, whose methods take key text.
 */
package pl.telraria.view;

import android.content.Context;
import android.view.View;

import carbon.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pl.telraria.view.KeyboardButton.KeyboardButtonListener;
import timber.log.Timber;

public abstract class KeyboardLayout extends RelativeLayout implements KeyboardButtonListener {

    protected final MwkKeyboardLayoutListener keyboardLayoutListener;

    public KeyboardLayout(Context context, MwkKeyboardLayoutListener keyboardLayoutListener) {
        super(context, null);
        this.keyboardLayoutListener = keyboardLayoutListener;
    }

    protected MwkKeyboardLayoutListener getKeyboardLayoutListener() {
        return keyboardLayoutListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Posted instead of run directly, so buttons are placed after the current layout pass,
        // using the new w and h.
        post(() -> placeButtons(w, h));
    }

    @Override
    public abstract boolean isAlt();

    protected abstract void placeButtons(int w, int h);

    protected void log(String log) {
        Timber.i("KBRDL " + log);
    }

    public interface MwkKeyboardLayoutListener {
        void onButtonClick(String text);
        void toggleHide(String text);
        boolean isEditable();
        boolean isHidden(String text);
    }

    @lombok.Getter
    @lombok.Builder
    public static class KbLayout {
        @lombok.Singular
        private List<Row> rows;

        /**
         * Flattens the rows in order, the first row's keys first.
         */
        public List<Key> expand() {
            List<Key> keys = new ArrayList<>();
            for (Row row : rows) {
                for (Key key : row.getKeys()) {
                    keys.add(key);
                }
            }
            return keys;
        }
    }

    @lombok.Getter
    @lombok.Builder
    public static class Row {
        @lombok.Singular
        private List<Key> keys;

        /**
         * Sums relative widths, with a null width counting as 1: widths null, 1.5 and null give
         * 3.5.
         */
        public float getButtonsSize() {
            float size = 0;
            for (Key key : getKeys()) {
                size += key.getWidth();
            }
            return size;
        }
    }

    @lombok.Getter
    @lombok.Builder
    public static class Key {
        /**
         * Codes compared with getFunction; FUN_NONE marks an ordinary character key.
         */
        public static final int FUN_NONE = 0;
        public static final int FUN_ALT = 1;
        public static final int FUN_BACKSPACE = 2;
        public static final int FUN_SHIFT = 3;
        public static final int FUN_HIDE = 4;

        /**
         * The view drawing this key; it has a setter so it can be attached after the builder has
         * run.
         */
        @lombok.Setter
        private View view;
        private String text;
        private String alt;
        private int function;
        private Float width;
        private boolean spacer;

        public float getWidth() {
            return width == null ? 1 : width;
        }
    }
}
