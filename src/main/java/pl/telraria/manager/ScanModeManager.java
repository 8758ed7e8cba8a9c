/*
 * Runs switch-access scanning. It moves a highlight through top-bar targets (dialog, backspace,
 * clear, keyboard), fixed symbols and grid cells through a ScanExecutor, and acts on the
 * highlighted target when the user clicks. startScan maps the settings type 0–3 to Auto or Manual
 * and Simple or Group, then reset() clears highlights and starts the cycle. After that, nextStep
 * drives a transition table over the shared fields state, itemPosition, row and repeat, either on
 * a Handler timer (Auto) or on back/space key presses (Manual). A parallel keyboard path
 * (startKeyboardScan, nextKeyboardStep) hands key stepping to a ScanKeyboardExecutor. Key events
 * reach the class through the event bus once setup() has registered it.
 */
package pl.telraria.manager;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import junit.framework.Assert;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.model.Board;
import pl.telraria.model.DisplayableItemType;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.ScanSettings;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class ScanModeManager {
    /**
     * Index of the highlighted fixed or grid item, or -1 for none; the same field serves both
     * areas, so its meaning depends on state.
     */
    int itemPosition;
    /**
     * Guarded by isRunning so that a step already queued on the handler does nothing once scanning
     * has stopped.
     */
    final Runnable nextStep = () -> {
        if (isRunning()) {
            nextStep();
        }
    };
    final Runnable nextKeyboardStep = () -> {
        if (isRunning()) {
            nextKeyboardStep();
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, and every
     * delayed step runs on that thread.
     */
    final Handler handler = new Handler();
    protected Context context;
    protected SettingsManager settingsManager;
    protected DialogConfigurationProvider dialogConfigurationProvider;
    protected DialogItemsManager dialogItemsManager;
    protected FixedSymbolsManager fixedSymbolsManager;
    protected EventBus bus;
    protected AndroidUtils androidUtils;
    protected ToastUtils toastUtils;
    protected SynthManager synthManager;
    /**
     * Chooses whether back/space advances the key scan or the main scan; only setKeyboardScanning
     * and stopScan change it.
     */
    protected boolean keyboardScanning = false;
    private boolean running;
    private boolean grammarScanEnabled;
    private boolean voiceScan;
    private State state;
    private ScanExecutor scanExecutor;
    private ScanKeyboardExecutor scanKeyboardExecutor;
    private Mode mode;
    private Type type;
    private int row;
    /**
     * Counts wraps inside a group; a group's items are scanned twice (repeat 1, then 2 > 1) before
     * the scan leaves the group.
     */
    private int repeat;
    /**
     * Overwritten in every reset() from the reverse setting, so this initial value only matters
     * before the first reset.
     */
    private boolean fixedFirst = true;
    private boolean dialogFirst = false;

    /**
     * Acts on whatever state names as highlighted; group states (TopBar, Fixed, GridRow) descend
     * into their items instead of firing an action.
     */
    public void onClick() {
        switch (state) {
            case Backspace:
                scanExecutor.onBackspaceClicked();
                // After any top-bar action the scan goes back to its start rather than continuing
                // from the target just used.
                reset();
                break;
            case Clear:
                scanExecutor.onClearClicked();
                reset();
                break;
            case Dialog:
                scanExecutor.onDialogClicked();
                reset();
                break;
            case Keyboard:
                scanExecutor.onKeyboardClicked();
                showHideMowikKeyboard(false);
                reset();
                break;
            case TopBar:
                // Keyboard is only entered this way when allowKeyboardScan holds (Manual mode);
                // otherwise entry starts at Dialog.
                if (allowKeyboardScan()) {
                    selectKeyboard();
                } else {
                    selectDialog();
                }
                break;
            case KeyboardKey:
                scanKeyboardExecutor.onSelectedKeyClicked();
                break;
            case FixedItem:
                scanExecutor.onFixedItemClicked(itemPosition);
                // The executor may call startGrammarScan while handling the click; checking state
                // afterwards keeps scanning paused in Grammar instead of resetting it.
                if (state != State.Grammar) {
                    reset();
                }
                break;
            case GridItem:
                scanExecutor.onGridItemClicked(itemPosition);
                if (state != State.Grammar) {
                    reset();
                }
                break;
            case Fixed:
                // Clearing repeat on entry gives the items of this group their two passes.
                repeat = 0;
                selectFirstFixed();
                break;
            case GridRow:
                repeat = 0;
                selectFirstRowItem();
                break;
            // Reset and Grammar clicks do nothing.
            default:
                break;
        }
    }

    private void showHideMowikKeyboard(boolean show) {
        // Posts action code 2 when show is true and 1 otherwise, for bus subscribers to handle.
        bus.post(show ? new KeyboardAction(2) : new KeyboardAction(1));
    }

    /**
     * In Auto mode the timer advances the scan, so back is ignored.
     */
    public void onBack() {
        if (mode == Mode.Manual) {
            nextStep();
        }
    }

    /**
     * Returns -1 unless a single fixed item is highlighted; the grid getters below follow the same
     * rule for their own state.
     */
    public int getSelectedFixedItem() {
        if (state == State.FixedItem) {
            return itemPosition;
        } else {
            return -1;
        }
    }

    public int getSelectdBoardRow() {
        if (state == State.GridRow) {
            return row;
        } else {
            return -1;
        }
    }

    public int getSelectedGridItem() {
        if (state == State.GridItem) {
            return itemPosition;
        } else {
            return -1;
        }
    }

    /**
     * Must run before key events can arrive, because onEvent only receives bus events after
     * registration.
     */
    protected void setup() {
        bus.register(this);
    }

    /**
     * The executor is stored even when scanning is disabled, so setEnabled can restart with it
     * later; a null executor changes nothing. Example: type 3 gives Manual + Group; an unknown
     * type stops the scan and clears both executors.
     */
    public void startScan(ScanExecutor scanExecutor) {
        log("start scan " + scanExecutor + " enabled: " + isEnabled());
        if (scanExecutor == null) {
            return;
        }
        this.scanExecutor = scanExecutor;
        if (!isEnabled()) {
            return;
        }

        // grammarScanEnabled is read only here, not in startKeyboardScan.
        grammarScanEnabled = settingsManager.getScanSettings().getGrammarScan();
        voiceScan = getScanSettings().getVoiceScan();
        switch (settingsManager.getScanSettings().getType()) {
            case 0:
                mode = Mode.Auto;
                type = Type.Simple;
                break;
            case 1:
                mode = Mode.Auto;
                type = Type.Group;
                break;
            case 2:
                mode = Mode.Manual;
                type = Type.Simple;
                break;
            case 3:
                mode = Mode.Manual;
                type = Type.Group;
                break;
            default:
                stopScan();
                return;
        }
        // running must be true before reset(), because the step it posts checks isRunning.
        running = true;
        notifyModeChanged();
        reset();
        printState();
    }

    private ScanSettings getScanSettings() {
        return settingsManager.getScanSettings();
    }

    public boolean isEnabled() {
        return getScanSettings().isEnabled();
    }

    /**
     * Persists the flag, stops without dropping the executor, then restarts; when disabling,
     * startScan returns early and scanning stays stopped.
     */
    public void setEnabled(boolean enabled) {
        ScanSettings s = getScanSettings();
        s.setEnabled(enabled);
        settingsManager.setSettings(s);
        settingsManager.saveCurrentSettings();
        stopScan(false);
        startScan(scanExecutor);
    }

    private void printState() {
        log("mode " + mode);
        log("type " + type);
        log("running " + running);
        log("state " + state);
        log("scanExecutor " + scanExecutor);
    }

    /**
     * Rereads reverse and dialogFirst, so setting changes take effect at the next cycle. In Auto
     * mode the first highlight comes after 600 ms; in Manual mode it appears at once, so the user
     * always has a target. Needs a non-null scanExecutor.
     */
    private void reset() {
        state = State.Reset;
        cancelNext();
        fixedFirst = getScanSettings().getReverse();
        dialogFirst = getScanSettings().getDialogFirst();
        log("reset, fixedFirst=" + fixedFirst);
        scanExecutor.unselectTopBar();
        scanExecutor.unselectFixed();
        scanExecutor.unselectGrid();
        if (mode == Mode.Auto) {
            handler.postDelayed(nextStep, 600);
        } else {
            nextStep();
        }
    }

    private void cancelNext() {
        handler.removeCallbacks(nextStep);
    }

    private void cancelNextKeyboard() {
        handler.removeCallbacks(nextKeyboardStep);
    }

    /**
     * scheduleNext posts nothing while in Grammar, and Grammar has no transition or click action,
     * so scanning stays paused until something calls reset or startScan.
     */
    public void startGrammarScan() {
        cancelNext();
        state = State.Grammar;
    }

    /**
     * Runs one transition, then in Auto mode queues the next one, so the timer keeps itself going.
     */
    private void nextStep() {
        log("current step is " + state);
        switch (type) {
            case Simple:
                nextSimpleStep();
                break;
            case Group:
                nextGroupStep();
                break;
            default:
                Assert.fail();
        }
        if (mode == Mode.Auto) {
            scheduleNext();
        }
        log("next step is " + state);
    }

    /**
     * Used when a section ends: it picks the whole fixed group when fixed comes first and
     * fixedSize is non-zero, otherwise grid row 0.
     */
    private void selectGridGroupOrFixed() {
        if (fixedFirst) {
            if (fixedSize() > 0) {
                selectAllFixed();
            } else {
                selectFirstBoardGroup();
            }
        } else {
            selectFirstBoardGroup();
        }
    }

    private void selectAllFixed() {
        state = State.Fixed;
        scanExecutor.unselectFixed();
        scanExecutor.unselectTopBar();
        scanExecutor.unselectGrid();
        scanExecutor.selectFixed();
        announce(context.getString(R.string.fixed_text_as_is));
    }

    /**
     * Two-level scan: groups (top bar, fixed, rows) first, then items once the user clicks a
     * group. Trace with fixedFirst, no dialog items, no keyboard and 3 fixed symbols over 2 rows:
     * Reset → Fixed → GridRow 0 → GridRow 1 → no row 2 → Fixed.
     */
    private void nextGroupStep() {
        switch (state) {
            case FixedItem:
                if (!selectNextFixed()) {
                    // The first exhaustion restarts the fixed items; the second leaves for the
                    // board, the top bar, or the group choice, depending on fixedFirst and dialog
                    // contents.
                    if (++repeat > 1) {
                        if (fixedFirst) {
                            selectFirstBoardGroup();
                        } else {
                            if (dialogSize() > 0) {
                                selectTopBar();
                            } else {
                                selectGridGroupOrFixed();
                            }
                        }
                    } else {
                        selectFirstFixed();
                    }
                }
                break;
            case TopBar:
                selectGridGroupOrFixed();
                break;
            case Reset:
                // dialogFirst only starts at the top bar when it has something to offer.
                if (dialogFirst && (allowKeyboardScan() || dialogSize() > 0)) {
                    selectTopBar();
                } else {
                    selectGridGroupOrFixed();
                }
                break;
            case Fixed:
                if (fixedFirst) {
                    selectFirstBoardGroup();
                } else {
                    if (dialogSize() > 0 || allowKeyboardScan()) {
                        selectTopBar();
                    } else {
                        selectFirstBoardGroup();
                    }
                }
                break;
            case Dialog:
                selectBackspace();
                break;
            case Backspace:
                // Clear is offered only when the dialog holds more than one item; with one item,
                // Backspace ends the pass.
                if (dialogSize() > 1) {
                    selectClear();
                } else {
                    if (++repeat > 1) {
                        selectGridGroupOrFixed();
                    } else {
                        if (allowKeyboardScan()) {
                            selectKeyboard();
                        } else {
                            selectDialog();
                        }
                    }
                }
                break;
            case Clear:
                if (++repeat > 1) {
                    selectGridGroupOrFixed();
                } else {
                    if (allowKeyboardScan()) {
                        selectKeyboard();
                    } else {
                        selectDialog();
                    }
                }
                break;
            case GridRow:
                // After the last row, the fixedFirst order goes to the top bar if it has content,
                // else to the fixed group. The other order goes to the fixed group and reaches the
                // top bar only from the Fixed state.
                if (!selectNextRow()) {
                    if (fixedFirst) {
                        if (dialogSize() > 0 || allowKeyboardScan()) {
                            selectTopBar();
                        } else if (fixedSize() > 0) {
                            selectAllFixed();
                        } else {
                            selectGridGroupOrFixed();
                        }
                    } else {
                        if (fixedSize() > 0) {
                            selectAllFixed();
                        } else {
                            selectGridGroupOrFixed();
                        }
                    }
                }
                break;
            case GridItem:
                if (!selectNextInRow()) {
                    // The first exhaustion restarts the row. The second moves on to the next row
                    // at group level, not item level.
                    if (++repeat > 1) {
                        if (!selectNextRow()) {
                            if (fixedFirst) {
                                if (dialogSize() > 0) {
                                    selectTopBar();
                                } else {
                                    if (fixedSize() > 0) {
                                        selectAllFixed();
                                    } else {
                                        selectGridGroupOrFixed();
                                    }
                                }
                            } else {
                                selectFirstBoardGroup();
                            }
                        }
                    } else {
                        selectFirstRowItem();
                    }
                }
                break;
            case Keyboard:
                selectDialog();
                break;
            // Grammar and KeyboardKey have no transition here, so state is left as it is.
            default:
                log("stuck on " + state);
        }
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    /**
     * Row arithmetic uses the portrait column setting.
     */
    int getColSpan() {
        return settingsManager.getBoardSettings().getBoardColumnsPort();
    }

    /**
     * Ceiling division: 10 items with 4 columns gives 2 + 1 = 3 rows. A zero column count would
     * throw ArithmeticException.
     */
    int getRowCount() {
        int colSpan = getColSpan();
        int items = scanExecutor.countGridItems();
        return items / colSpan + (items % colSpan > 0 ? 1 : 0);
    }

    /**
     * row is incremented even on failure, so it ends equal to the row count. selectFirstBoardGroup
     * sets it back to 0 before reuse. Rows are highlighted without any visibility check.
     */
    private boolean selectNextRow() {
        row++;
        if (row >= getRowCount()) {
            log("no more rows to select");
            return false;
        }
        state = State.GridRow;
        log("select grid row " + row);
        scanExecutor.selectGridRow(row);
        return true;
    }

    /**
     * Flat scan of each visible item. With fixedFirst, no dialog, no keyboard and 2 visible fixed
     * symbols: Reset → fixed 0 → fixed 1 → first grid item → … → last grid item → fixed 0.
     */
    private void nextSimpleStep() {
        switch (state) {
            case FixedItem:
                if (!selectNextFixed()) {
                    if (fixedFirst) {
                        selectFirstBoard();
                    } else {
                        if (allowKeyboardScan()) {
                            selectKeyboard();
                        } else if (dialogSize() > 0) {
                            selectDialog();
                        } else {
                            selectFirstBoard();
                        }
                    }
                }
                break;
            case Reset:
                // With dialogFirst the cycle opens on the keyboard if allowed, then on the dialog
                // if it has items.
                if (dialogFirst) {
                    if (allowKeyboardScan()) {
                        selectKeyboard();
                    } else if (dialogSize() > 0) {
                        selectDialog();
                    } else {
                        selectNextGridOrFixed();
                    }
                } else {
                    selectNextGridOrFixed();
                }
                break;
            case Dialog:
                selectBackspace();
                break;
            case Backspace:
                if (dialogSize() > 1) {
                    selectClear();
                } else {
                    selectNextGridOrFixed();
                }
                break;
            case Clear:
                selectNextGridOrFixed();
                break;
            case GridItem:
                if (!selectNextGrid()) {
                    if (fixedFirst) {
                        if (allowKeyboardScan()) {
                            selectKeyboard();
                        } else {
                            if (dialogSize() > 0) {
                                selectDialog();
                            } else if (fixedSize() > 0) {
                                selectFirstFixed();
                            } else {
                                selectFirstBoard();
                            }
                        }
                    } else {
                        if (fixedSize() > 0) {
                            selectFirstFixed();
                        } else {
                            selectFirstBoard();
                        }
                    }
                }
                break;
            case Keyboard:
                if (dialogSize() > 0) {
                    selectDialog();
                } else {
                    selectNextGridOrFixed();
                }
                break;
            default:
                log("stuck on " + state);
        }
    }

    private boolean selectNextFixed() {
        // itemPosition becomes -1 on failure; the next selectFirstFixed recomputes it.
        itemPosition = getNextFixedPosition(itemPosition);
        if (itemPosition < 0) {
            return false;
        }
        log("select fixed " + itemPosition);
        scanExecutor.selectFixedItem(itemPosition);
        announce(scanExecutor.getFixedItem(itemPosition).getReadableName());
        return true;
    }

    private boolean selectNextInRow() {
        int colSpan = getColSpan();
        // max is the first index of the next row: row 1 with 4 columns gives max 8, so only
        // positions 4–7 qualify.
        int max = (row + 1) * colSpan;
        log("max " + max);
        itemPosition = getNextGridPosition(itemPosition);
        if (itemPosition < 0 || itemPosition >= max) {
            return false;
        }
        log("select grid " + itemPosition);
        selectGridItem(itemPosition);
        return true;
    }

    private boolean selectNextGrid() {
        itemPosition = getNextGridPosition(itemPosition);
        if (itemPosition < 0) {
            return false;
        }
        log("select grid " + itemPosition);
        selectGridItem(itemPosition);
        return true;
    }

    private void selectNextGridOrFixed() {
        if (fixedFirst) {
            if (fixedSize() > 0) {
                selectFirstFixed();
            } else {
                selectFirstBoard();
            }
        } else {
            selectFirstBoard();
        }
    }

    private void selectFirstBoardGroup() {
        itemPosition = -1;
        state = State.GridRow;
        row = 0;
        log("select grid row " + row + " fixed first " + fixedFirst);
        scanExecutor.unselectFixed();
        scanExecutor.unselectTopBar();
        scanExecutor.selectGridRow(row);
        announce(context.getString(R.string.board_text_as_is));
    }

    private void selectFirstRowItem() {
        itemPosition = getFirstRowPosition();
        state = State.GridItem;
        log("select grid item " + itemPosition);
        scanExecutor.unselectFixed();
        scanExecutor.unselectTopBar();
        selectGridItem(itemPosition);
    }

    private void selectGridItem(int itemPosition) {
        scanExecutor.selectGridItem(itemPosition);
        log("select grid item " + itemPosition);
        announce(scanExecutor.getGridItem(itemPosition).getReadableName());
    }

    /**
     * Voice feedback takes priority over the click sound; with both settings off the move is
     * silent.
     */
    private void announce(String text) {
        if (getScanSettings().getVoiceScan()) {
            synthManager.say(text);
        } else {
            if (getScanSettings().getScanSounds()) {
                androidUtils.playSound(R.raw.click_01);
            }
        }
    }

    /**
     * With no visible grid item, -1 is passed to the executor and nothing is announced.
     */
    private void selectFirstBoard() {
        itemPosition = getFirstGridPosition();
        state = State.GridItem;
        log("select first grid item " + itemPosition);
        scanExecutor.unselectFixed();
        scanExecutor.unselectTopBar();
        scanExecutor.selectGridItem(itemPosition);
        if (itemPosition != -1) {
            announce(scanExecutor.getGridItem(itemPosition).getReadableName());
        }
    }

    private int getFirstRowPosition() {
        // Starts one before the row so that the pre-increment in getNextGridPosition checks the
        // row's first cell: row 2 with 4 columns starts at 7 and checks 8. If the row is all
        // hidden, the result can lie in a later row or be -1.
        return getNextGridPosition(row * getColSpan() - 1);
    }

    private int getFirstGridPosition() {
        return getNextGridPosition(-1);
    }

    /**
     * Items other than board symbols always qualify; board symbols qualify only when Visible.
     * Returns -1 past the end.
     */
    private int getNextGridPosition(int pos) {
        while (++pos < scanExecutor.countGridItems()) {
            DisplayableModel model = scanExecutor.getGridItem(pos);
            if (model.getItemType() != DisplayableItemType.BoardSymbol ||
                    ((Board) (model)).getVisibility() == Board.Visibility.Visible) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Reads the fixed board from fixedSymbolsManager, while announcements use
     * scanExecutor.getFixedItem at the same index.
     */
    private int getNextFixedPosition(int pos) {
        while (++pos < fixedSymbolsManager.getBoard().symbolCount()) {
            if (fixedSymbolsManager.getBoard().getSymbol(pos).getVisibility() == Board.Visibility.Visible) {
                return pos;
            }
        }
        return -1;
    }

    private void selectFirstFixed() {
        itemPosition = getFirstFixedPosition();
        state = State.FixedItem;
        log("select fixed item " + itemPosition);
        scanExecutor.unselectGrid();
        scanExecutor.unselectFixed();
        scanExecutor.unselectTopBar();
        selectFixedItem(itemPosition);
    }

    private void selectFixedItem(int itemPosition) {
        scanExecutor.selectFixedItem(itemPosition);
        announce(scanExecutor.getFixedItem(itemPosition).getReadableName());
    }

    private int getFirstFixedPosition() {
        return getNextFixedPosition(-1);
    }

    /**
     * Returns 0 when fixed buttons are disabled; otherwise it counts hidden symbols too, unlike
     * getNextFixedPosition.
     */
    private int fixedSize() {
        if (!settingsManager.getBoardSettings().getFixedButtonsEnabled()) {
            return 0;
        }
        return fixedSymbolsManager.getBoard().symbolCount();
    }

    private void selectClear() {
        state = State.Clear;
        scanExecutor.unselectTopBar();
        log("select clear");
        scanExecutor.selectClear();
        announce(context.getString(R.string.delete_all));
    }

    private int dialogSize() {
        return dialogItemsManager.getItemCount();
    }

    private void selectTopBar() {
        // Clearing repeat here gives the top-bar items two passes after the bar is clicked.
        repeat = 0;
        state = State.TopBar;
        scanExecutor.unselectTopBar();
        scanExecutor.unselectGrid();
        scanExecutor.unselectFixed();
        log("select topbar");
        scanExecutor.selectTopBar();
        announce(context.getString(R.string.topbar_text_as_is));
    }

    private void selectDialog() {
        state = State.Dialog;
        scanExecutor.unselectTopBar();
        scanExecutor.unselectGrid();
        scanExecutor.unselectFixed();
        log("select dialog");
        scanExecutor.selectDialog();
        announce(context.getString(R.string.settings_dialog));
    }

    private void selectBackspace() {
        state = State.Backspace;
        scanExecutor.unselectTopBar();
        log("select backspace");
        scanExecutor.selectBackspace();
        announce(context.getString(R.string.delete));
    }

    private void selectKeyboard() {
        state = State.Keyboard;
        scanExecutor.unselectTopBar();
        scanExecutor.unselectGrid();
        scanExecutor.unselectFixed();
        log("select keyboard");
        scanExecutor.selectKeyboard();
        announce(context.getString(R.string.settings_keyboard));
    }

    /**
     * Cancels first so at most one nextStep is pending; the delay is the scan tempo in
     * milliseconds, as postDelayed expects.
     */
    private void scheduleNext() {
        cancelNext();
        if (state != State.Grammar) {
            handler.postDelayed(nextStep, settingsManager.getScanSettings().getScanTempo());
        }
    }

    public void stopScan() {
        stopScan(true);
    }

    /**
     * clear=false keeps both executors so setEnabled can restart. Highlights are cleared only if
     * an executor exists. Subscribers are told through ModeChanged(false).
     */
    public void stopScan(boolean clear) {
        log("stop scan");
        cancelNext();
        cancelNextKeyboard();
        running = false;
        itemPosition = -1;
        state = State.Reset;
        if (scanExecutor != null) {
            log("unselect all");
            scanExecutor.unselectTopBar();
            scanExecutor.unselectGrid();
            scanExecutor.unselectFixed();
        }
        if (clear) {
            scanExecutor = null;
            scanKeyboardExecutor = null;
        }
        setKeyboardScanning(false);
        notifyModeChanged();
    }

    /**
     * Receives KeyEvents that other code posts on the bus; needs setup() to have run.
     */
    @Subscribe
    public void onEvent(final KeyEvent event) {
        handlePhysicalKeyEvent(event);
    }

    private void notifyModeChanged() {
        bus.post(new ModeChanged(isRunning()));
    }

    private void log(String msg) {
        Timber.i("SCANNMAN " + msg);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isGrammarScanEnabled() {
        return grammarScanEnabled;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Forwards straight to the executor, whatever the current state.
     */
    public void injectUserInteraction() {
        scanExecutor.onGrammarClicked();
    }

    /**
     * Only ACTION_DOWN is handled, and only while running: back or space advances, enter selects.
     * In keyboard scanning, enter also reaches onClick, which fires the key when state is
     * KeyboardKey.
     */
    private void handlePhysicalKeyEvent(final KeyEvent event) {
        Timber.d("Event action: " + event.getAction());
        Timber.d("Event keycode: " + event.getKeyCode());
        if (isRunning()) {
            final int action = event.getAction();
            switch (action) {
                case KeyEvent.ACTION_DOWN:
                    final int keyCode = event.getKeyCode();
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SPACE) {
                        if (isKeyboardScanning()) {
                            onBackWhenKeyboard();
                        } else {
                            onBack();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (isKeyboardScanning()) {
                            onClick();
                        } else {
                            onClick();
                        }
                    }
                    break;
            }
        }
    }

    public boolean isKeyboardScanning() {
        return keyboardScanning;
    }

    public void setKeyboardScanning(boolean keyboardScanning) {
        this.keyboardScanning = keyboardScanning;
    }

    /**
     * Mirrors startScan but keeps the keyboard executor, leaves grammarScanEnabled alone and does
     * not set keyboardScanning itself.
     */
    public void startKeyboardScan(ScanKeyboardExecutor scanKeyboardExecutor) {
        log("start scan " + scanKeyboardExecutor + " enabled: " + isEnabled());
        if (scanKeyboardExecutor == null) {
            return;
        }
        this.scanKeyboardExecutor = scanKeyboardExecutor;
        if (!isEnabled()) {
            return;
        }
        voiceScan = getScanSettings().getVoiceScan();
        switch (settingsManager.getScanSettings().getType()) {
            case 0:
                mode = Mode.Auto;
                type = Type.Simple;
                break;
            case 1:
                mode = Mode.Auto;
                type = Type.Group;
                break;
            case 2:
                mode = Mode.Manual;
                type = Type.Simple;
                break;
            case 3:
                mode = Mode.Manual;
                type = Type.Group;
                break;
            default:
                stopScan();
                return;
        }
        running = true;
        notifyModeChanged();
        resetWhenKeyboard();
    }

    /**
     * Cancels both timers so the main scan and the key scan never run together. scanExecutor may
     * be null here; the NullPointerException is reported to Crashlytics and the key scan still
     * starts.
     */
    private void resetWhenKeyboard() {
        state = State.Reset;
        cancelNext();
        cancelNextKeyboard();
        try {
            scanExecutor.unselectTopBar();
            scanExecutor.unselectFixed();
            scanExecutor.unselectGrid();
        }catch (NullPointerException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (mode == Mode.Auto) {
            handler.postDelayed(nextKeyboardStep, 600);
        } else {
            nextKeyboardStep();
        }
    }

    /**
     * Both scan types step through the keys one at a time.
     */
    private void nextKeyboardStep() {
        log("current step is " + state);
        switch (type) {
            case Simple:
                nextSimpleKeyboardStep();
                break;
            case Group:
                nextSimpleKeyboardStep();
                break;
            default:
                Assert.fail();
        }
        if (mode == Mode.Auto) {
            scheduleNextKeyboard();
        }
        log("next step is " + state);
    }

    private void nextSimpleKeyboardStep() {
        switch (state) {
            // The first step enters KeyboardKey from the start of the keyboard; each later step
            // moves to the next key.
            case Reset:
                state = State.KeyboardKey;
                selectNextKey(true);
                break;
            case KeyboardKey:
                selectNextKey(false);
                break;
        }
    }

    private void selectNextKey(boolean fromStart) {
        scanKeyboardExecutor.selectNextKey(fromStart);
    }

    /**
     * Also cancels the main step, for the same reason as resetWhenKeyboard.
     */
    private void scheduleNextKeyboard() {
        cancelNext();
        cancelNextKeyboard();
        handler.postDelayed(nextKeyboardStep, settingsManager.getScanSettings().getScanTempo());
    }

    public void onBackWhenKeyboard() {
        if (mode == Mode.Manual) {
            nextKeyboardStep();
        }
    }

    /**
     * Posts action 2 even when scanning is disabled; when enabled, it stops the key timer and
     * returns to the main scan through reset().
     */
    public void onHideKeyboardClicked() {
        showHideMowikKeyboard(true);
        if (!isEnabled()) {
            return;
        }
        handler.removeCallbacks(nextKeyboardStep);
        setKeyboardScanning(false);
        reset();
    }

    /**
     * Requires Manual mode, so Auto scans never offer the keyboard target.
     */
    public boolean allowKeyboardScan() {
        return dialogConfigurationProvider.isKeyboardVisible() && settingsManager.getKeyboardSettings().isVisible() && mode == Mode.Manual;
    }

    /**
     * Bus message carrying an integer code; this class posts 1 and 2.
     */
    public static class KeyboardAction {
        private int action;

        public KeyboardAction(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }
    }

    /**
     * TopBar, Fixed and GridRow highlight whole groups; the other targets are single items, except
     * Reset and Grammar.
     */
    enum State {
        Reset,
        TopBar,
        Dialog,
        Backspace,
        Clear,
        Fixed,
        FixedItem,
        GridRow,
        GridItem,
        Keyboard,
        KeyboardKey,
        Grammar
    }

    enum Type {
        Simple,
        Group
    }

    public enum Mode {
        Auto,
        Manual
    }

    /**
     * Posted on start and stop with the value of isRunning. As a non-static inner class, each
     * instance keeps a reference to its manager.
     */
    public class ModeChanged {
        private final boolean enabled;

        public ModeChanged(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Grid indices are flat, laid out row by row with getColSpan columns; the manager decides what
     * to highlight and the implementation draws it and performs the actions.
     */
    public interface ScanExecutor {
        int countGridItems();

        DisplayableModel getGridItem(int i);

        DisplayableModel getFixedItem(int i);

        void unselectTopBar();

        void unselectGrid();

        void unselectFixed();

        void selectBackspace();

        void selectClear();

        void selectDialog();

        void selectKeyboard();

        void selectGridRow(int row);

        void selectGridItem(int item);

        void selectFixed();

        void selectFixedItem(int position);

        void selectTopBar();

        void onBackspaceClicked();

        void onClearClicked();

        void onDialogClicked();

        void onKeyboardClicked();

        void onFixedItemClicked(int position);

        void onGridItemClicked(int position);

        void onGrammarClicked();
    }

    /**
     * Owns the key order: selectNextKey(true) restarts from the first key.
     */
    public interface ScanKeyboardExecutor {
        void selectNextKey(boolean fromStart);

        void onSelectedKeyClicked();
    }
}
