/*
 * Builds and drives an on-screen keyboard of five rows (digits, letters with Polish alternates,
 * shift, alt and space) as KeyboardButton children. Key presses become text for the layout
 * listener, or hide-state toggles when the keyboard is editable. setup must run first: it
 * registers on the bus, builds kbLayout, creates a button for each key and computes maxBtns, which
 * placeButtons then uses to size and position the buttons. shift, caps and alt are shared state
 * read by onButtonClick, makeShiftIfNeeded and the scan executor, and each change is followed by
 * updateAll so the buttons can refresh. When the keyboard fragment attaches, a bus event starts a
 * scan that steps a highlight across the keys.
 */
package pl.telraria.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.fragment.KeyboardFragment;
import pl.telraria.manager.ScanModeManager;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

/**
 * Keyboard layout with digits, letters, Polish alternative letters, shift and alt keys.
 */
public class KeyboardLayout1 extends KeyboardLayout {

    /**
     * One-shot shift: set by a shift key press and cleared by makeShiftIfNeeded after the next
     * character, unless caps is on.
     */
    private boolean shift;

    /**
     * Alt mode: keys with alternative text send that text instead. In input mode alt is switched
     * off again after one alternative is sent.
     */
    private boolean alt;

    /**
     * Caps lock: turned on by two shift presses less than 1000 ms apart, and off by the next shift
     * press.
     */
    private boolean caps;

    /**
     * this is our keyboard
     */
    protected KbLayout kbLayout;
    /**
     * bus, scanModeManager, toastUtils, padding and space are filled in by KeyboardLayout1_ before
     * setup runs. padding is the left inset of every row and the budget taken from the width, and
     * space is the gap between buttons and between rows.
     */
    protected EventBus bus;
    protected ScanModeManager scanModeManager;
    protected ToastUtils toastUtils;
    protected int padding;
    protected int space;

    /**
     * Time of the press that turned shift on, used to detect a quick second press for caps lock.
     */
    private long lastShiftClickTime;
    /**
     * Scan state: the iterator over expandedKeys, the currently highlighted key, and the flat key
     * list built on the first scan step from kbLayout.expand().
     */
    Iterator<Key> keyIterator;
    Key selectedKey;
    List<Key> expandedKeys;
    /**
     * Widest row measured in buttons, taken from Row.getButtonsSize() in setup and used as the
     * divisor for button width.
     */
    float maxBtns;

    /**
     * Receives scan steps from ScanModeManager. Each step moves the highlight to the next usable
     * key, and a click presses the highlighted key.
     */
    private final ScanModeManager.ScanKeyboardExecutor scanKeyboardExecutor = new ScanModeManager.ScanKeyboardExecutor() {
        @Override
        public void selectNextKey(boolean toFirstIfHasNot) {
            Timber.d("KeyboardLayout1 selectNextKey reset: " + toFirstIfHasNot);
            // The flat key list is built on the first step and reused after that.
            if (expandedKeys == null) {
                expandedKeys = kbLayout.expand();
            }

            // Restart from the first key when asked to, or wrap around after the last key.
            if (toFirstIfHasNot || !keyIterator.hasNext()) {
                keyIterator = expandedKeys.iterator();
            }

            // Hide the previous highlight before showing the new one, so only one cover is
            // visible.
            if (selectedKey != null) {
                ((KeyboardButton)selectedKey.getView()).keyScanCover.setVisibility(GONE);
            }
            selectedKey = keyIterator.next();
            ((KeyboardButton)selectedKey.getView()).keyScanCover.setVisibility(VISIBLE);
            // skip spacers, hidden keys and, in alt mode, keys without an alternative
            if (selectedKey.isSpacer() || isHidden(selectedKey.getText()) || (alt && TextUtils.isEmpty(selectedKey.getAlt())
                    && selectedKey.getFunction() == 0)) {
                // A skipped key was briefly highlighted, and the recursive call hides it again and
                // moves on. In alt mode, for example, 'q' is passed over, while 'e' (alt 'ę') and
                // function keys stay selectable.
                selectNextKey(false);
            }
        }

        @Override
        public void onSelectedKeyClicked() {
            // After a press the scan starts over from the first key rather than continuing from
            // the pressed one.
            if (selectedKey != null) {
                onButtonClick(selectedKey);
                selectNextKey(true);
            }
        }
    };

    /**
     * Whether this keyboard is for editing hidden keys or input.
     */
    private boolean editable;

    /**
     * @param listener the listener of keyboard keys actions
     */
    public KeyboardLayout1(Context context, MwkKeyboardLayoutListener listener, boolean editable) {
        // Stores only the listener and the mode. Building the layout waits for setup, which
        // KeyboardLayout1_ calls once its fields are injected.
        super(context, listener);
        this.editable = editable;
    }

    @Override
    public boolean isAlt() {
        return alt;
    }

    @Override
    public boolean isShift() {
        // True while either one-shot shift or caps lock is active. getShift and getCapsLock expose
        // the two flags separately.
        return shift || caps;
    }

    @Override
    public boolean getShift() {
        return shift;
    }

    @Override
    public boolean getCapsLock() {
        return caps;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean isHidden(String key) {
        // Hidden state lives in the listener, so both scan skipping and editing go through it.
        return getKeyboardLayoutListener().isHidden(key);
    }

    protected void setup() {
        // Needs bus to be set already; the registration is undone in onDetachedFromWindow.
        bus.register(this);

        /*
         constructing layout
         */
        kbLayout = KbLayout.builder()
                .row(Row.builder()
                        .key(Key.builder()
                                .function(4)
                                .text("hide_keyboard")
                                .build())
                        .key(Key.builder().text("1").build())
                        .key(Key.builder().text("2").build())
                        .key(Key.builder().text("3").build())
                        .key(Key.builder().text("4").build())
                        .key(Key.builder().text("5").build())
                        .key(Key.builder().text("6").build())
                        .key(Key.builder().text("7").build())
                        .key(Key.builder().text("8").build())
                        .key(Key.builder().text("9").build())
                        .key(Key.builder().text("0").build())
                        .build())
                .row(Row.builder()
                        .key(Key.builder().text("q").build())
                        .key(Key.builder().text("w").build())
                        .key(Key.builder().text("e").alt("ę").build())
                        .key(Key.builder().text("r").build())
                        .key(Key.builder().text("t").build())
                        .key(Key.builder().text("y").build())
                        .key(Key.builder().text("u").build())
                        .key(Key.builder().text("i").build())
                        .key(Key.builder().text("o").alt("ó").build())
                        .key(Key.builder().text("p").build())
                        .key(Key.builder().function(2).text("\b").build())
                        .build())
                .row(Row.builder()
                        .key(Key.builder().width(0.5f).spacer(true).build())
                        .key(Key.builder().text("a").alt("ą").build())
                        .key(Key.builder().text("s").alt("ś").build())
                        .key(Key.builder().text("d").build())
                        .key(Key.builder().text("f").build())
                        .key(Key.builder().text("g").build())
                        .key(Key.builder().text("h").build())
                        .key(Key.builder().text("j").build())
                        .key(Key.builder().text("k").build())
                        .key(Key.builder().text("l").alt("ł").build())
                        .key(Key.builder().width(0.5f).spacer(true).build())
                        .build())
                .row(Row.builder()
                        .key(Key.builder().width(0.5f).spacer(true).build())
                        .key(Key.builder().function(3).text("left_shift").build())
                        .key(Key.builder().text("z").alt("ż").build())
                        .key(Key.builder().text("x").alt("ź").build())
                        .key(Key.builder().text("c").alt("ć").build())
                        .key(Key.builder().text("v").build())
                        .key(Key.builder().text("b").build())
                        .key(Key.builder().text("n").alt("ń").build())
                        .key(Key.builder().text("m").build())
                        .key(Key.builder().text(",").alt("!").build())
                        .key(Key.builder().text(".").alt("?").build())
                        .key(Key.builder().function(3).text("right_shift").build())
                        .key(Key.builder().width(0.5f).spacer(true).build())
                        .build())
                .row(Row.builder()
                        .key(Key.builder().width(0.5f).spacer(true).build())
                        .key(Key.builder().function(1).text("left_ctrl").build())
                        .key(Key.builder().width(0.2f).spacer(true).build())
                        .key(Key.builder().width(7.0f).text(" ").build())
                        .key(Key.builder().width(0.2f).spacer(true).build())
                        .key(Key.builder().function(1).text("right_ctrl").build())
                        .build())
                .build();

        // Every key, spacers included, gets its own KeyboardButton child stored on the key, so
        // scanning and placeButtons can reach it.
        for (Row row : kbLayout.getRows()) {
            for (Key key : row.getKeys()) {
                key.setView(addButton(key));
            }
        }

        // calculate maximal row width in buttons
        maxBtns = 0;
        for (Row row : kbLayout.getRows()) {
            maxBtns = Math.max(row.getButtonsSize(), maxBtns);
        }

        // Clicking the layout itself re-runs placement with its current size.
        setOnClickListener(v -> placeButtons(getWidth(), getHeight()));
    }

    /**
     * Adds the button as a child before binding the key, so the child order follows the row and
     * key order of kbLayout.
     */
    private KeyboardButton addButton(Key b) {
        KeyboardButton btn = KeyboardButton_.build(getContext(), null);
        addView(btn);
        btn.setKey(b);

        return btn;
    }

    @Override
    public void onButtonClick(Key b) {
        // In editable mode presses toggle whether keys are hidden instead of producing text.
        // Function 1 (the ctrl keys) still switches alt, so alternative letters can be toggled
        // too.
        if (isEditable()) {
            if (b.getFunction() == 1) {
                alt = !alt;
                updateAll();
            } else if (b.getFunction() != 0) {
                getKeyboardLayoutListener().toggleHide(b.getText());
                updateAll();
            } else {
                // A plain key toggles its alternative text in alt mode and its main text
                // otherwise; for example 'a' toggles 'ą' when alt is on.
                if (isAlt()) {
                    getKeyboardLayoutListener().toggleHide(b.getAlt());

                    updateAll();
                } else {
                    getKeyboardLayoutListener().toggleHide(b.getText());

                    updateAll();
                }
            }

        } else {
            // Function 3 (shift keys) cycles as follows: off goes to shift on; shift on and
            // pressed again within 1000 ms turns caps on; shift on pressed later goes off; caps on
            // turns both off. For example, presses at 0 ms and 400 ms give caps, while presses at
            // 0 ms and 1500 ms leave shift off.
            if (b.getFunction() == 3) {
                if (caps) {
                    caps = false;
                    shift = false;
                } else if (shift) {
                    // second shift click within a second turns on caps lock
                    if ((System.currentTimeMillis() - lastShiftClickTime) < 1000) {
                        caps = true;
                    } else {
                        shift = false;
                    }
                } else {
                    shift = !shift;

                    if (shift) {
                        lastShiftClickTime = System.currentTimeMillis();
                    }
                }

                updateAll();

            } else if (b.getFunction() == 1) {
                alt = !alt;
                updateAll();
            } else {
                // Alt takes effect only on keys with alternative text, and alt is then switched
                // off, so it applies to one character. Keys without one fall through to their
                // normal action.
                if (isAlt() && !TextUtils.isEmpty(b.getAlt())) {
                    getKeyboardLayoutListener().onButtonClick(makeShiftIfNeeded(b.getAlt()));
                    alt = !alt;
                    updateAll();
                } else if (b.getFunction() == 4) {
                    // Function 4 hides the keyboard through the scan manager and sends no text.
                    scanModeManager.onHideKeyboardClicked();
                } else {
                    // Other keys, including the backspace key whose text is \b and the space key,
                    // send their text, upper-cased when shift or caps is on.
                    getKeyboardLayoutListener().onButtonClick(makeShiftIfNeeded(b.getText()));
                }
            }
        }
    }

    /**
     * Returns text upper-cased when shift or caps is active, and passes null through. One-shot
     * shift is consumed here, so only the next character is capitalised unless caps is on.
     */
    private String makeShiftIfNeeded(String text) {
        if (isShift()) {
            if (!caps) {
                shift = false;
            }

            updateAll();

            if (text != null) {
                text = text.toUpperCase();
            }
        }
        return text;
    }

    /**
     * Calls update on every KeyboardButton child after a state change; other children are skipped.
     */
    private void updateAll() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof KeyboardButton) {
                ((KeyboardButton) child).update();
            }
        }
    }

    @Subscribe
    public void onEvent(KeyboardFragment.Attached event) {
        Timber.d("starting keyboard scan ...");
        // Starts scanning once the keyboard fragment reports it is attached, handing the executor
        // above to the scan manager.
        scanModeManager.startKeyboardScan(scanKeyboardExecutor);
    }

    /**
     * Leaves the bus that setup registered with. Each keyboard builds a new layout, so a detached
     * one is not shown again.
     */
    @Override
    protected void onDetachedFromWindow() {
        bus.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void placeButtons(int w, int h) {
        // Button width divides the width left after padding by maxBtns minus half a button. Height
        // is an even share of h per row, scaled by 0.999 and capped at bw, so buttons are never
        // taller than wide. For example, w=1080, padding=40 and maxBtns=11.5 give bw=1040/11=94;
        // h=600 with 5 rows gives 600/5=120, then 119 after scaling, then 94.
        log("place buttons " + w + ", " + h);

        // calculate buttons sizes
        int bw = (int) ((w - padding) / (maxBtns - 0.5f));
        int bh = kbLayout.getRows().size();
        bh = (int) (h / bh * 0.999f);
        bh = Math.min(bh, (int) (bw / 1f));

        // calculate offset, to place in the middle
        int rh = kbLayout.getRows().size();
        // The top offset centres the block of rows vertically: with bh=94, space=0 and h=600 it is
        // (600-470)/2=65.
        rh = (h - (bh + space) * rh) / 2;

        for (Row row : kbLayout.getRows()) {
            int offset = padding;
            for (Key key : row.getKeys()) {
                // A key's width is a multiple of bw, so a 0.5 spacer is half a button and the 7.0
                // space key is seven buttons wide.
                int bw1 = (int) (key.getWidth() * bw);
                KeyboardButton btn = (KeyboardButton) key.getView();
                // A key without a view ends placement of the rest of its row.
                if(btn == null) {
                    break;
                }

                btn.setPosition(offset, rh, bw1, bh);
                offset += space + bw1;
            }

            rh += space + bh;
        }

        requestLayout();
    }
}
