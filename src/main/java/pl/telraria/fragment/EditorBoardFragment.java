/*
 * Runs the board editor: it shows the current board's symbols and a separate panel of fixed
 * symbols, and lets the user add, edit, hide, show, copy, cut, paste, move and delete them.
 * Tapping a symbol opens a floating action menu whose buttons are pruned to fit that symbol and
 * the selection state; the buttons act on clickedSymbol or on selectedSymbols, while multi-symbol
 * actions arrive from the toolbox through its listener callbacks. Dialogs report back through
 * EventBus events, and each handler checks the event's tag to decide whether the result goes to
 * the main board or the fixed board. Every refresh through updateCurrentBoard or
 * updateFixedSymbols serializes both boards into a Snapshot, and when that differs from the last
 * one, pushes the previous one onto the undo stack, which undo and redo then replay.
 */
package pl.telraria.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.List;

import junit.framework.Assert;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.DialogHandlingActivity;
import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.manager.BaseBoardManager;
import pl.telraria.manager.ClipboardManager;
import pl.telraria.manager.FixedSymbolsManager;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SnapshotManager;
import pl.telraria.model.Board;
import pl.telraria.model.DisplayableItemType;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.Snapshot;
import pl.telraria.model.Symbol;
import pl.telraria.utils.FirebaseWrapper;
import pl.telraria.utils.SymbolUtils;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.FloatingActionMenu;
import pl.telraria.view.SymbolView;

import timber.log.Timber;

@EFragment(R.layout.fragment_editor_board)
public class EditorBoardFragment extends BaseBoardFragment implements EditorToolboxFragment.EditorToolboxListener, BrowserFragment.BrowserFragmentListener, EditableFixedSymbolsFragment.EditableFixedSymbolsProvider {

    /**
     * Declared as the base type but injected with the FixedSymbolsManager implementation; its
     * board is the one getFixedCurrentBoard, removeSymbol and delete(List) edit for fixed symbols.
     */
    @Bean(FixedSymbolsManager.class)
    protected BaseBoardManager fixedSymbolsManager;

    /**
     * Request codes passed to the browser and switched on in symbolsSelected to choose the target
     * board; any other code makes symbolsSelected throw.
     */
    private static final int BROWSER_ADD_MANY_SYMBOLS = 8;
    private static final int BROWSER_ADD_MANY_FIXED_SYMBOLS = 9;


    /**
     * These tags are used both as fragment tags and as the tag carried by dialog result events, so
     * the event handlers below route each result by comparing against them.
     */
    private final static String EDITOR_TAG = String.valueOf(EditorBoardFragment.class) + "_symbol_editor_tag";
    public final static String SYMBOL_CONFIGURER_TAG = String.valueOf(EditorBoardFragment.class) + "_symbol_configurer_tag";
    public final static String IMAGE_PICKER_TAG = String.valueOf(EditorBoardFragment.class) + "_image_picker_tag";

    /**
     * Used with ensureFragment in setup to place the toolbox in R.id.dialog.
     */
    protected final static String TOOLBOX_TAG = EditorBoardFragment.class.getName() + "_toolbox_tag";

    /**
     * Child fragment tag of the fixed symbols panel, used by removeFixedSymbolsFragment to find
     * and drop the old panel before a new one is added.
     */
    private final static String FIXED_SYMBOLS_TAG = EditorBoardFragment.class.getName() + "_fixeds_tag";
    private final static String FIXED_SYMBOL_CONFIGURER_TAG = String.valueOf(EditorBoardFragment.class) + "_fixed_symbol_configurer_tag";
    public final static String FIXED_IMAGE_PICKER_TAG = String.valueOf(EditorBoardFragment.class) + "_fixed_image_picker_tag";


    /**
     * GROUP_EDITOR_TAG is matched in the OnGroupChanged handler; FIXED_EDITOR_TAG sends
     * OnSymbolChanged results to the fixed board instead of the current board.
     */
    private final static String GROUP_EDITOR_TAG = String.valueOf(EditorBoardFragment.class) + "_group_editor_tag";
    private final static String FIXED_EDITOR_TAG = String.valueOf(EditorBoardFragment.class) + "_fixed_symbol_editor_tag";

    /**
     * When a PIN popup with this tag reports closing, the OnPinPopupClosed handler removes this
     * fragment.
     */
    private final static String EDITOR_PIN_VERIFY = String.valueOf(MainActivity.class) + "_editor_pin_verify";


    @ViewById(R.id.anchor)
    protected View anchor;

    @Bean
    protected SnapshotManager snapshotManager;
    @Bean
    protected ClipboardManager clipboardManager;
    @Bean
    protected SettingsManager settingsManager;

    @Bean
    protected SymbolUtils symbolUtils;

    /**
     * Rebuilt by updateFixedSymbols and served to the fixed panel through getFixedSymbolsCount and
     * getFixedSymbol; in edit mode its last entry is the add-fixed button. isFixedSymbol also
     * tests membership by id against this list, so it must be current before clicks are routed.
     */
    final List<DisplayableModel> fixedItems = Lists.newArrayList();

    @Pref
    protected PreferencesManager_ preferencesManager;

    protected EditorToolboxFragment toolboxFragment;

    @FragmentArg
    protected Long destinationId;

    /**
     * Starts true and is flipped by onEditClicked; while false, non-visible symbols are filtered
     * out and neither add button is appended.
     */
    private boolean editable = true;

    /**
     * Created in setup on the main looper; onPause cancels every pending callback on it, including
     * the delayed animator restore from onEditClicked.
     */
    private Handler handler;

    /**
     * Rebuilt by createActionButton; showMenu only removes buttons from it, so it must be rebuilt
     * before it opens with a different set.
     */
    FloatingActionMenu actionMenu;
    /**
     * Target of the menu actions and insertion point for dialog results; set by showMenu and by
     * the main-board add button, and read when a button is pressed, not when the menu is built.
     */
    Symbol clickedSymbol;
    /**
     * Symbols marked by cut: getBoardAlpha draws them faded, and paste deletes them from their
     * source after inserting the clipboard copy.
     */
    private final List<Board> cutSymbols = Lists.newArrayList();
    /**
     * Symbols checked in selection mode; when non-empty, most actions apply to this list instead
     * of clickedSymbol.
     */
    private List<Board> selectedSymbols = Lists.newArrayList();
    SymbolView clickedSymbolView;
    /**
     * Carried from the OnSymbolPreconfigured event through the image picker into the editor dialog
     * that OnImageSelected opens.
     */
    boolean newSymbolIsBoard;
    boolean newSymbolAddToDialog;


    /**
     * Removing and rebuilding the open menu closes it and restores the full set of nine buttons,
     * since showMenu may have removed some of them.
     */
    @Subscribe
    public void onEvent(MainActivity.OnUserInteraction event) {
        if (actionMenu != null && actionMenu.isOpen()) {
            actionMenu.remove(true);
            createActionButton();
        }
    }

    @ViewById(R.id.fixed_symbols_left)
    protected View fixedSymbolsLeft;
    @ViewById(R.id.fixed_symbols_right)
    protected View fixedSymbolsRight;


    private EditableFixedSymbolsFragment fixedSymbolsFragment;

    /**
     * The clipboard is cleared on every setup, so nothing copied before this point is offered for
     * pasting. destinationId is consumed once and then nulled so a later setup does not navigate
     * again.
     */
    @AfterViews
    @Override
    protected void setup() {
        super.setup();
        clipboardManager.clear();

        toolboxFragment = (EditorToolboxFragment) ensureFragment(R.id.dialog, EditorToolboxFragment_.builder().build(), TOOLBOX_TAG);
        ensureCurrentBoard();
        updateFixedSymbols();
        if (destinationId != null) {
            navigateTo(destinationId);
            destinationId = null;
        }
        symbolGridFragment.enableSymbolsSpace();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds all nine buttons anew, each tagged with the string showMenu passes to removeItem, and
     * stores the menu in actionMenu as well as returning it. The listeners read clickedSymbol at
     * click time, so one menu serves every symbol.
     */
    private FloatingActionMenu createActionButton() {
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(getActivity());
        SubActionButton buttonDelete = createMenuButton(itemBuilder, R.drawable.ic_delete_36);
        buttonDelete.setOnClickListener(view -> delete(clickedSymbol));
        buttonDelete.setTag(BUTTON_DELETE);

        SubActionButton buttonCopy = createMenuButton(itemBuilder, R.drawable.ic_copy_36);
        buttonCopy.setOnClickListener(view -> copy());
        buttonCopy.setTag(BUTTON_COPY);

        SubActionButton buttonCut = createMenuButton(itemBuilder, R.drawable.ic_cut_36);
        buttonCut.setOnClickListener(view -> cut());
        buttonCut.setTag(BUTTON_CUT);

        SubActionButton buttonPaste = createMenuButton(itemBuilder, R.drawable.ic_paste_36);
        buttonPaste.setOnClickListener(view -> paste());
        buttonPaste.setTag(BUTTON_PASTE);

        SubActionButton buttonNew = createMenuButton(itemBuilder, R.drawable.ic_add_36);
        // Whether the clicked symbol is fixed decides which configurator tag is used, and with it
        // which board the new symbol ends up on.
        buttonNew.setOnClickListener(view -> {
            if (clickedSymbol == null) {
                Timber.d("Add action: cliecked null symbol");
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("clickedSymbol=null in buttonNew.setOnClickListener"));
                return;
            }
            log("clickedSymbol " + clickedSymbol.getItemType() + " isfixed " + isFixedSymbol(clickedSymbol));
            if (isFixedSymbol(clickedSymbol)) {
                createNewFixedSymbol();
            } else {
                createNewSymbol();
            }
        });
        buttonNew.setTag(BUTTON_ADD);

        SubActionButton buttonEnter = createMenuButton(itemBuilder, R.drawable.ic_enter_36);
        // Calls the superclass symbolClicked directly, because this class's override would only
        // reopen the menu in edit mode instead of navigating into the folder.
        buttonEnter.setOnClickListener((View.OnClickListener) view -> {
            if (clickedSymbol == null) return;
            EditorBoardFragment.super.symbolClicked(clickedSymbolView, clickedSymbol);
        });
        buttonEnter.setTag(BUTTON_ENTER);

        SubActionButton buttonEdit = createMenuButton(itemBuilder, R.drawable.ic_settings_36);
        buttonEdit.setOnClickListener((View.OnClickListener) view -> {
            if (clickedSymbol == null) return;
            edit((Board) clickedSymbol);
        });
        buttonEdit.setTag(BUTTON_EDIT);

        SubActionButton buttonShow = createMenuButton(itemBuilder, R.drawable.ic_show_36);
        buttonShow.setOnClickListener((View.OnClickListener) view -> {
            if (clickedSymbol == null) return;
            show((Board) clickedSymbol);
        });
        buttonShow.setTag(BUTTON_SHOW);

        SubActionButton buttonHide = createMenuButton(itemBuilder, R.drawable.ic_hide_36);
        buttonHide.setOnClickListener((View.OnClickListener) view -> {
            if (clickedSymbol == null) return;
            hide((Board) clickedSymbol);
        });
        buttonHide.setTag(BUTTON_HIDE);


        actionMenu = new FloatingActionMenu.Builder(getActivity())
                .addSubActionView(buttonEdit)
                .addSubActionView(buttonDelete)
                .addSubActionView(buttonCopy)
                .addSubActionView(buttonCut)
                .addSubActionView(buttonPaste)
                .addSubActionView(buttonNew)
                .addSubActionView(buttonEnter)
                .addSubActionView(buttonShow)
                .addSubActionView(buttonHide)
                .attachTo(anchor)
                .build();
        return actionMenu;
    }

    /**
     * Must match the tags set on the buttons in createActionButton, since removeItem looks buttons
     * up by these strings.
     */
    private static final String BUTTON_DELETE = "delete";
    private static final String BUTTON_COPY = "copy";
    private static final String BUTTON_CUT = "cut";
    private static final String BUTTON_PASTE = "paste";
    private static final String BUTTON_ADD = "add";
    private static final String BUTTON_ENTER = "enter";
    private static final String BUTTON_EDIT = "edit";
    private static final String BUTTON_HIDE = "hide";
    private static final String BUTTON_SHOW = "show";


    /**
     * A pending cut is cancelled by copying: the cut marks are dropped and both views refreshed so
     * the faded look goes away. A selection is passed as a fresh list, so clearing selectedSymbols
     * right afterwards leaves that list intact.
     */
    private void copy() {
        if (!cutSymbols.isEmpty()) {
            cutSymbols.clear();
            updateCurrentBoard();
            updateFixedSymbols();
        }
        if (selectedSymbols.isEmpty()) {
            clipboardManager.copy(clickedSymbol);
        } else {
            clipboardManager.copy(Lists.newArrayList(selectedSymbols));
            selectedSymbols.clear();
            updateCurrentBoard();
            updateFixedSymbols();
        }
    }

    /**
     * Cutting removes nothing yet; it fills the clipboard and marks the symbols in cutSymbols, and
     * paste later deletes the marked originals.
     */
    private void cut() {
        cutSymbols.clear();
        if (selectedSymbols.isEmpty()) {
            clipboardManager.copy(clickedSymbol);
            cutSymbols.add((Board) clickedSymbol);
        } else {
            clipboardManager.copy(selectedSymbols);
            cutSymbols.addAll(selectedSymbols);
            selectedSymbols.clear();
        }

        updateCurrentBoard();
        updateFixedSymbols();
    }

    /**
     * A single symbol opens the editor prefilled from the board, including its id; the non-null id
     * makes the OnSymbolChanged handler merge into the existing symbol rather than create one.
     * With a selection, the group editor gets the selected ids instead, and its result is merged
     * into every selected board by the OnGroupChanged handler.
     */
    private void edit(Board boardSymbol) {
        if (selectedSymbols.isEmpty()) {
            SymbolEditorDialog_.builder()
                    .tag(isFixedSymbol(boardSymbol) ? FIXED_EDITOR_TAG : EDITOR_TAG)
                    .noBoardAllowed(isFixedSymbol(boardSymbol))
                    .params(
                            SymbolEditorDialog.Params.builder()
                                    .id(boardSymbol.getId())
                                    .title(boardSymbol.getTitle())
                                    .textColor(boardSymbol.getTextColor())
                                    .backgroundColor(boardSymbol.getBackgroundColor())
                                    .textScale(boardSymbol.getTextScale())
                                    .image(boardSymbol.getImage())
                                    .isFolder(boardSymbol.isFolder())
                                    .addToDialog(boardSymbol.getAlwaysAdd())
                                    .spokenName(boardSymbol.getSpokenName())
                                    .textAsIs(boardSymbol.isTextAsIs())
                                    .onlyText(boardSymbol.isOnlyText())
                                    .dontSayName(boardSymbol.getDontSay())
                                    .grammar(boardSymbol.getGrammar())
                                    .audioB64(boardSymbol.getAudioB64())
                                    .build())
                    .build()
                    .show(getMainActivity().getSupportFragmentManager(), EDITOR_TAG);

        } else {
            toastUtils.dev("edycja grupy: " + selectedSymbols.size());

            GroupEditorDialog_.builder()
                    .tag(GROUP_EDITOR_TAG)
                    .params(GroupEditorDialog.Params.builder()
                            .ids(Lists.newArrayList(Iterables.transform(selectedSymbols, new Function<Board, Long>() {
                        @Override
                        public Long apply(Board board) {
                            return board.getId();
                        }
                    })))
                            .build())
                    .build()
                    .show(getMainActivity().getSupportFragmentManager(), EDITOR_TAG);

        }
    }


    /**
     * Yes keeps an empty slot (Invisible), no collapses the symbol (Gone), and dismissing leaves
     * its visibility unchanged; both answers refresh both boards.
     */
    private void hide(Board boardSymbol) {
        toastUtils.showYesNoDialog(getActivity(), R.string.editor_leave_empty_space, new ToastUtils.OnYesNoClicked() {
            @Override
            public void yes() {
                boardSymbol.setVisibility(Board.Visibility.Invisible);
                updateCurrentBoard();
                updateFixedSymbols();
            }

            @Override
            public void no() {
                boardSymbol.setVisibility(Board.Visibility.Gone);
                updateCurrentBoard();
                updateFixedSymbols();
            }

            @Override
            public void dismiss() {

            }
        });
    }

    /**
     * Each side panel gets about one column of the portrait grid: screen width times 1.05 divided
     * by portrait columns plus one, e.g. 1080 px with 4 columns gives 1134 / 5 = 226 px. It does
     * nothing while there is no main activity.
     */
    private void updateFixedSymbolWidth() {
        if (getMainActivity() == null) {
            return;
        }
        int colWidth = (int) ((float) getMainActivity().getScreenWidth() * 1.05f / (float) (settingsManager.getBoardSettings().getBoardColumnsPort() + 1));

        setViewWidth(fixedSymbolsLeft, colWidth);
        setViewWidth(fixedSymbolsRight, colWidth);

    }

    /**
     * The changed params are set back on the view so the new width is applied on the next layout
     * pass.
     */
    private void setViewWidth(View view, int width) {
        Timber.v("set view width " + view + " <- " + width);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * With a selection, the argument is ignored and every selected symbol becomes visible.
     */
    private void show(Board boardSymbol) {
        if (selectedSymbols.isEmpty()) {
            boardSymbol.setVisibility(Board.Visibility.Visible);
        } else {
            for (Board board : selectedSymbols) {
                board.setVisibility(Board.Visibility.Visible);
            }
        }
        updateCurrentBoard();
        updateFixedSymbols();
    }

    /**
     * Starts the creation chain: OnSymbolPreconfigured opens the image picker, OnImageSelected
     * opens the editor, and OnSymbolChanged inserts the result at clickedSymbol's position or at
     * the end.
     */
    private void createNewSymbol() {
        NewSymbolConfigurator_.builder()
                .tag(SYMBOL_CONFIGURER_TAG)
                .build()
                .show(getFragmentManager(), SYMBOL_CONFIGURER_TAG);
    }

    /**
     * Same chain as createNewSymbol, but the fixed tags route every step to the fixed board, and
     * noBoardAllowed is set.
     */
    private void createNewFixedSymbol() {
        NewSymbolConfigurator_.builder()
                .tag(FIXED_SYMBOL_CONFIGURER_TAG)
                .noBoardAllowed(true)
                .build()
                .show(getFragmentManager(), FIXED_SYMBOL_CONFIGURER_TAG);
    }

    /**
     * The board is chosen from the clicked view's symbol, and the clipboard boards are inserted
     * relative to clickedSymbol's id, or with null when there is none. Cut originals are then
     * deleted and the clipboard cleared, so each clipboard content can be pasted only once.
     */
    private void paste() {
        if (isFixedSymbol(clickedSymbolView.getSymbol())) {
            getFixedCurrentBoard().insert(clipboardManager.getAsBoards(), clickedSymbol != null ? clickedSymbol.getId() : null);
        } else {
            getCurrentBoard().insert(clipboardManager.getAsBoards(), clickedSymbol != null ? clickedSymbol.getId() : null);
        }
        delete(cutSymbols);
        cutSymbols.clear();
        clipboardManager.clear();
        updateFixedSymbols();
        updateCurrentBoard();
    }

    /**
     * For one symbol, the confirmation carries a leave-space question unless the symbol is already
     * Invisible, in which case null is passed instead. If leave-space is checked, the slot is
     * blanked by clear; otherwise the symbol is removed from its own board. With a selection,
     * leave-space blanks every selected symbol, while removal deletes each selected id from the
     * current board and empties the selection.
     */
    private void delete(Symbol symbol) {

        if (selectedSymbols.isEmpty()) {
            log("zzzzzz: " + ((Board) clickedSymbol).getVisibility());
            toastUtils.showYesNoDialog(getActivity(), R.string.editor_remove_symbol, new ToastUtils.OnYesNoCheckable() {
                @Override
                public void yes(boolean leaveEmpty) {
                    if (leaveEmpty) {
                        clear((Board) clickedSymbol);
                    } else {
                        removeSymbol(symbol);
                    }
                }
            }, true, ((Board) clickedSymbol).getVisibility() == Board.Visibility.Invisible ? null : R.string.leave_space_question);
        } else {
            toastUtils.showYesNoDialog(getActivity(), R.string.editor_remove_symbols, new ToastUtils.OnYesNoCheckable() {
                @Override
                public void yes(boolean leaveEmpty) {
                    if (leaveEmpty) {
                        clear((Board) clickedSymbol);
                    } else {
                        for (Symbol symbol : selectedSymbols) {
                            getCurrentBoard().removeById(symbol.getId());
                        }
                        selectedSymbols.clear();
                        updateCurrentBoard();
                    }
                }
            }, true, R.string.leave_space_question);
        }


    }

    /**
     * Blanks either the given board or, when a selection exists, every selected board, then
     * refreshes both views.
     */
    private void clear(Board board) {
        if (selectedSymbols.isEmpty()) {
            clearAndSymbol(board);
        } else {
            for (Board brd : selectedSymbols) {
                clearAndSymbol(brd);
            }
        }
        updateCurrentBoard();
        updateFixedSymbols();
    }

    /**
     * Keeps the Board object and its place in the list, but turns it into an empty Invisible
     * placeholder by nulling its content fields.
     */
    private void clearAndSymbol(Board board) {
        board.setVisibility(Board.Visibility.Invisible);
        board.setTitle(null);
        board.setSymbols(null);
        board.setSpokenName(null);
        board.setAlwaysAdd(null);
        board.setBackgroundColor(null);
        board.setImage(null);
        board.setTextScale(null);
        board.setTextColor(null);
    }

    /**
     * Fixed symbols are removed from the fixed board's top level and main symbols from the current
     * board, and only the matching view is refreshed.
     */
    private void removeSymbol(Symbol symbol) {
        if (isFixedSymbol(symbol)) {
            fixedSymbolsManager.getBoard().removeById(symbol.getId());
            updateFixedSymbols();
        } else {
            getCurrentBoard().removeById(symbol.getId());
            updateCurrentBoard();
        }
    }

    /**
     * The builder is shared between buttons; each call sets a new ImageView as the content before
     * building, so every button gets its own icon.
     */
    private SubActionButton createMenuButton(SubActionButton.Builder itemBuilder, int icon) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(icon);
        return itemBuilder.setContentView(imageView).build();
    }


    /**
     * The PIN prompt is shown only when an editor PIN is set and none of the editor's own dialogs
     * is present. Editor dialogs are looked up through the activity's manager because that is
     * where they are shown. The menu is rebuilt here because onPause removed it. The recordings
     * warning compares the counter kept up to date by onBoardChanged with VOICE_REC_LIMIT.
     */
    @Override
    public void onResume() {

        if (settingsManager.getSecuritySettings().hasEditorPin() &&
                getMainActivity().getSupportFragmentManager().findFragmentByTag(EDITOR_TAG) == null &&
                getFragmentManager().findFragmentByTag(SYMBOL_CONFIGURER_TAG) == null &&
                getFragmentManager().findFragmentByTag(FIXED_SYMBOL_CONFIGURER_TAG) == null &&
                getFragmentManager().findFragmentByTag(IMAGE_PICKER_TAG) == null &&
                getFragmentManager().findFragmentByTag(FIXED_IMAGE_PICKER_TAG) == null
        ) {
            PinFragment_.builder()
                    .tag(EDITOR_PIN_VERIFY)
                    .type(PinFragment.Type.Verify)
                    .currentPin(settingsManager.getSecuritySettings().getEditorPin())
                    .title(getString(R.string.editor_pin_verify))
                    .build()
                    .show(getFragmentManager(), EDITOR_PIN_VERIFY);

        }
        super.onResume();
        createActionButton();
        updateFixedSymbolsView();
        requestPendeables();

        if (preferencesManager.voiceRecordingsCounter().getOr(0) > BaseBoardManager.VOICE_REC_LIMIT) {
            toastUtils.showInfoDialog(getContext(), getString(R.string.max_recordings_warn));
            FirebaseWrapper.logRecAmount(getContext(), preferencesManager.voiceRecordingsCounter().getOr(0));
        }
    }

    /**
     * If the panel is already visible on the configured side, the existing fragment is kept.
     * Otherwise the old panel is removed first, so only one fragment holds FIXED_SYMBOLS_TAG, and
     * a new one is placed in the chosen container. When fixed buttons are disabled, both
     * containers are hidden and the panel is dropped.
     */
    private void updateFixedSymbolsView() {
        updateFixedSymbolWidth();
        if (settingsManager.getBoardSettings().getFixedButtonsEnabled()) {
            if (settingsManager.getBoardSettings().getFixedButtonsLeft()) {
                if (fixedSymbolsLeft.getVisibility() == View.VISIBLE) {
                    return;
                }
                removeFixedSymbolsFragment();

                fixedSymbolsFragment = (EditableFixedSymbolsFragment) ensureFragment(R.id.fixed_symbols_left,
                        EditableFixedSymbolsFragment_.builder().build(), FIXED_SYMBOLS_TAG);
                fixedSymbolsLeft.setVisibility(View.VISIBLE);
                fixedSymbolsRight.setVisibility(View.GONE);

            } else {
                if (fixedSymbolsRight.getVisibility() == View.VISIBLE) {
                    return;
                }
                removeFixedSymbolsFragment();
                fixedSymbolsFragment = (EditableFixedSymbolsFragment) ensureFragment(R.id.fixed_symbols_right,
                        EditableFixedSymbolsFragment_.builder().build(), FIXED_SYMBOLS_TAG);
                fixedSymbolsLeft.setVisibility(View.GONE);
                fixedSymbolsRight.setVisibility(View.VISIBLE);

            }
        } else {
            fixedSymbolsLeft.setVisibility(View.GONE);
            fixedSymbolsRight.setVisibility(View.GONE);
            removeFixedSymbolsFragment();
        }
    }

    /**
     * commitNow runs the removal synchronously, so a following ensureFragment with the same tag no
     * longer finds the old panel; nulling the field stops updateFixedSymbols from updating a
     * removed fragment.
     */
    private void removeFixedSymbolsFragment() {
        Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag(FIXED_SYMBOLS_TAG);
        if (fragmentByTag != null) {
            getChildFragmentManager().beginTransaction().remove(fragmentByTag).commitNowAllowingStateLoss();
        }
        fixedSymbolsFragment = null;
    }

    /**
     * Cancels pending handler work, then saves serialized copies of both boards in the background.
     * The menu is removed without animation, and onResume builds a new one.
     */
    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        Snapshot snapshot = new Snapshot(getBoardManager().getBoard().serialize(),
                getFixedSymbolsManager().getBoard().serialize());
                getBoardManager().saveBkg(snapshot.getBoard());
                getFixedSymbolsManager().saveBkg(snapshot.getFixedBoard());
        actionMenu.remove(false);
        super.onPause();
    }


    /**
     * isFixedSymbol routes the click to the fixed or main switch. On either add button, existing
     * clipboard content opens the menu with isBoard false (so Enter is hidden and Paste is
     * offered); otherwise the configurator opens directly. On the main add button, clickedSymbol
     * becomes the button itself; its id is later looked up in the board, and the handlers fall
     * back to the end of the list when it is not found.
     */
    @Override
    public void itemClicked(View view, DisplayableModel item) {
        if (isFixedSymbol(item)) {
            toastUtils.dev("fixed symbol");
            switch ((DisplayableItemType) item.getItemType()) {
                case BoardSymbol:
                    symbolClicked((SymbolView) view, (Symbol) item);
                    break;
                case AddFixedButton:
                    if (clipboardManager.hasContent()) {
                        showMenu((SymbolView) view, (Symbol) item, false);
                    } else {
                        createNewFixedSymbol();
                    }
                    break;
                default:
                    toastUtils.dev("UNKN " + item.getItemType());
            }
        } else {
            switch ((DisplayableItemType) item.getItemType()) {
                case BoardSymbol:
                    symbolClicked((SymbolView) view, (Symbol) item);
                    break;
                case HomeButton:
                    navigateHome();
                    break;
                case BackButton:
                    goBack();
                    break;
                case AddButton:
                    if (clipboardManager.hasContent()) {
                        showMenu((SymbolView) view, (Symbol) item, false);
                    } else {
                        clickedSymbol = (Symbol) item;
                        createNewSymbol();
                    }
                    break;
                default:
                    toastUtils.dev("UNKN " + item.getItemType());
            }
        }
    }

    /**
     * Matches by id against fixedItems, so in edit mode the add-fixed button also counts as fixed,
     * which is how itemClicked sends it to the fixed branch.
     */
    private boolean isFixedSymbol(DisplayableModel item) {
        final long id = item.getId();
        return Iterables.tryFind(fixedItems, new Predicate<DisplayableModel>() {
            @Override
            public boolean apply(DisplayableModel item) {
                return id == item.getId();
            }
        }).isPresent();
    }


    /**
     * Only real board symbols can be dragged, and only in edit mode, so the special buttons keep
     * their places.
     */
    @Override
    public boolean isItemDraggable(Symbol item) {
        return isEditable()
                && item.getItemType() == DisplayableItemType.BoardSymbol;
    }

    /**
     * Relies on List.contains, so checked state follows the Board equals method.
     */
    @Override
    public Boolean isChecked(Symbol item) {
        return selectedSymbols.contains(item);
    }

    /**
     * In edit mode a tap opens the menu, and Enter stays only for folders; otherwise the tap
     * navigates as usual.
     */
    @Override
    public void symbolClicked(SymbolView symbolView, Symbol symbol) {
        if (isEditable()) {
            showMenu(symbolView, symbol, symbol.isFolder());
        } else {
            super.symbolClicked(symbolView, symbol);
        }
    }

    /**
     * Starts from the full button set and removes what does not apply. Without a selection: a
     * Board keeps Hide if Visible and Show otherwise, while a non-Board (such as an add button)
     * loses all editing buttons, and Paste goes when the clipboard is empty. With a selection:
     * Enter, Add and Paste go, and Show or Hide is chosen from the first selected symbol's
     * visibility.
     */
    private void showMenu(SymbolView symbolView, Symbol symbol, boolean isBoard) {
        log("Show menu for symbol " + symbol);
        this.clickedSymbol = symbol;
        clickedSymbolView = symbolView;
        if (selectedSymbols.isEmpty()) {
            if (!isBoard) {
                actionMenu.removeItem(BUTTON_ENTER);
            }
            if (clickedSymbol != null && clickedSymbol instanceof Board) {
                if (!(clickedSymbol instanceof Board) || ((Board) clickedSymbol).getVisibility() != Board.Visibility.Visible) {
                    actionMenu.removeItem(BUTTON_HIDE);
                } else {
                    actionMenu.removeItem(BUTTON_SHOW);
                }
            } else {
                actionMenu.removeItem(BUTTON_CUT);
                actionMenu.removeItem(BUTTON_COPY);
                actionMenu.removeItem(BUTTON_EDIT);
                actionMenu.removeItem(BUTTON_DELETE);
                actionMenu.removeItem(BUTTON_SHOW);
                actionMenu.removeItem(BUTTON_HIDE);
            }

            if (!clipboardManager.hasContent()) {
                actionMenu.removeItem(BUTTON_PASTE);
            }
        } else {
            // many selected
            if (clickedSymbol != null && clickedSymbol instanceof Board) {
                actionMenu.removeItem(BUTTON_ENTER);
                if (selectedSymbols.get(0).getVisibility() == Board.Visibility.Visible) {
                    actionMenu.removeItem(BUTTON_SHOW);
                } else {
                    actionMenu.removeItem(BUTTON_HIDE);
                }
                actionMenu.removeItem(BUTTON_ADD);
                actionMenu.removeItem(BUTTON_PASTE);
            } else {
                actionMenu.removeItem(BUTTON_CUT);
                actionMenu.removeItem(BUTTON_COPY);
                actionMenu.removeItem(BUTTON_EDIT);
                actionMenu.removeItem(BUTTON_DELETE);
                actionMenu.removeItem(BUTTON_SHOW);
                actionMenu.removeItem(BUTTON_HIDE);

            }
        }
        // The menu opens around the view_center child of the tapped symbol's view.
        actionMenu.open(true, symbolView.findViewById(R.id.view_center));
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    /**
     * When entering edit mode, the item animator is switched off for the full refresh and a new
     * one is installed 3000 ms later; the delayed task checks that the grid still exists, and
     * onPause cancels it.
     */
    @Override
    public void onEditClicked() {
        editable = !editable;
        if (editable) {
            symbolGridFragment.recyclerView.setItemAnimator(null);
        }

        updateCurrentBoard();
        updateFixedSymbols();
        if (editable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (symbolGridFragment != null && symbolGridFragment.recyclerView != null) {
                        symbolGridFragment.recyclerView.setItemAnimator(new RefactoredDefaultItemAnimator());
                    }
                }
            }, 3000);

        }
    }

    /**
     * Entering selection mode empties the selection first. In both directions, any leftover
     * selection or cut marks are dropped and the grid is refreshed so they no longer show.
     */
    @Override
    public void onSelectClicked() {
        if (symbolGridFragment.isSelectable()) {
            symbolGridFragment.setSelectable(false);

        } else {
            selectNone();
            symbolGridFragment.setSelectable(true);

        }
        toolboxFragment.update();
        if (!selectedSymbols.isEmpty() || !cutSymbols.isEmpty()) {
            selectedSymbols.clear();
            cutSymbols.clear();
            updateCurrentBoard();
        }
    }

    /**
     * The toolbox is updated after each change so its actions match whether anything is selected.
     */
    @Override
    public void onCheckChanged(Symbol symbol, boolean checked) {
        if (checked) {
            selectedSymbols.add((Board) symbol);
        } else {
            boolean remove = selectedSymbols.remove(symbol);
            toastUtils.dev("remove " + remove);
        }
        toolboxFragment.update();
    }

    @Override
    public boolean isSelectable() {
        return symbolGridFragment.isSelectable();
    }

    @Override
    public void onCopyClicked() {
        copy();
    }

    @Override
    public boolean hasSelection() {
        return !selectedSymbols.isEmpty();
    }

    @Override
    public void onCutClicked() {
        cut();
    }

    /**
     * Works as a toggle: with nothing selected, every symbol of the current board is selected;
     * otherwise the selection is cleared.
     */
    @Override
    public void onSelectAllClicked() {

        if (selectedSymbols.isEmpty()) {
            selectAll();
        } else {
            selectNone();
        }
        toolboxFragment.update();
        updateCurrentBoard();
    }

    @Override
    public void onUndoClicked() {
        undo();
    }

    /**
     * The current state goes onto redos, the newest undo becomes lastBoard, and that state is
     * restored. E.g. undos [A, B] with last C become undos [A], redos [..., C], last B. Because
     * lastBoard is set before restoring, the refresh inside restoreFromSnapshot compares against
     * the restored state. canUndo reports whether there is an entry to pop.
     */
    private void undo() {
        if (getLastBoard() != null) {
            snapshotManager.getRedos().add(getLastBoard());
        }
        Snapshot remove = snapshotManager.getUndos().removeLast();
        setLastBoard(remove);

        log("snapshot, brd changed  UNDO, snaps left " + getUndosAmount());
        restoreFromSnapshot(remove);
    }

    Snapshot getLastBoard() {
        return snapshotManager.getLastBoard();
    }

    private void setLastBoard(Snapshot sn) {
        snapshotManager.setLastBoard(sn);
    }

    private int getUndosAmount() {
        return snapshotManager.getUndos().size();
    }

    private int getRedosAmount() {
        return snapshotManager.getRedos().size();
    }

    /**
     * Both boards are replaced by deserialized copies, so the current board is looked up again in
     * the new tree: the root when path is empty, otherwise the last board on the path by id.
     */
    private void restoreFromSnapshot(Snapshot snapshot) {

        getBoardManager().setBoard(Board.deserialize(snapshot.getBoard()), false);
        getFixedSymbolsManager().setBoard(Board.deserialize(snapshot.getFixedBoard()), false);
        if (path.isEmpty()) {
            setCurrentBoard(getBoardManager().getBoard());
        } else {
            navigateTo(path.getLast().getId());
        }

        updateFixedSymbols();
    }

    @Override
    public boolean canUndo() {
        return !undosEmpty();
    }


    boolean undosEmpty() {
        return snapshotManager.getUndos().isEmpty();
    }

    boolean redosEmpty() {
        return snapshotManager.getRedos().isEmpty();
    }

    @Override
    public void onRedoClicked() {
        redo();
    }

    /**
     * Mirror of undo: the current state goes onto undos, and the newest redo is restored and
     * becomes lastBoard.
     */
    private void redo() {
        if (getLastBoard() != null) {
            snapshotManager.getUndos().add(getLastBoard());
        }
        Snapshot remove = snapshotManager.getRedos().removeLast();
        setLastBoard(remove);
        log("snapshot, brd changed  REDO, snaps " + getRedosAmount());
        restoreFromSnapshot(remove);
    }

    @Override
    public boolean canRedo() {
        return !redosEmpty();
    }

    @Override
    public void onRemoveMany() {
        deleteSelected();

    }

    /**
     * Passes null, which delete ignores in its selection branch; that branch works on
     * selectedSymbols.
     */
    private void deleteSelected() {
        delete((Symbol) null);
    }

    /**
     * If any selected symbol is Visible, one dialog is shown and its answer applies to the whole
     * selection; the return prevents a dialog per symbol. If none are visible, all selected
     * symbols become Visible, so repeated calls alternate hiding and showing.
     */
    @Override
    public void onHideMany() {
        for (Board board : selectedSymbols) {
            if (board.getVisibility() == Board.Visibility.Visible) {
                toastUtils.showYesNoDialog(getActivity(), R.string.editor_leave_empty_spaces, new ToastUtils.OnYesNoClicked() {
                    @Override
                    public void yes() {
                        for (Board boardSymbol : selectedSymbols) {
                            boardSymbol.setVisibility(Board.Visibility.Invisible);
                        }
                        updateCurrentBoard();
                    }

                    @Override
                    public void no() {
                        for (Board boardSymbol : selectedSymbols) {
                            boardSymbol.setVisibility(Board.Visibility.Gone);
                        }
                        updateCurrentBoard();
                    }

                    @Override
                    public void dismiss() {

                    }
                });
                return;
            }
        }
        for (Board board : selectedSymbols) {
            board.setVisibility(Board.Visibility.Visible);
        }
        updateCurrentBoard();
    }

    private void selectNone() {
        selectedSymbols.clear();
    }

    private void selectAll() {
        selectedSymbols.clear();
        selectedSymbols.addAll(getCurrentBoard().getSymbols());
    }

    /**
     * Fixed symbols are removed from the fixed board's top level, and others by removeByIdDeep on
     * the root board rather than the current one. That lets a symbol cut in one folder be removed
     * after pasting into another.
     */
    private void delete(List<Board> symbols) {
        log("delete symbols " + symbols.size() + " from board id:" + getBoardManager().getBoard().getId());
        for (Symbol symbol : symbols) {
            if (isFixedSymbol(symbol)) {
                fixedSymbolsManager.getBoard().removeById(symbol.getId());
            } else {
                log("delete symbols board size before " + getBoardManager().getBoard().symbolCount());
                boolean result = getBoardManager().getBoard().removeByIdDeep(symbol.getId());
                log("delete symbols id:" + symbol.getId() + ", result:" + result);
                log("delete symbols board size after " + getBoardManager().getBoard().symbolCount());
            }
        }
        updateFixedSymbols();
        updateCurrentBoard();
    }

    /**
     * Refreshes the fixed view, which also takes a snapshot, whenever the fixed symbols manager
     * reports a change.
     */
    @Subscribe
    public void onEvent(FixedSymbolsManager.Changed event) {
        log("snapshot event");
        updateFixedSymbols();
    }

    /**
     * Runs only the pending actions whose class name equals this object's runtime class name,
     * passing this fragment to each.
     */
    @Subscribe
    public void onEvent(MainActivity.PendeablesList pendeableList) {
        for (Pendeable pendeable : pendeableList.pendeables) {
            if (pendeable.className.equals(this.getClass().getName())) {
                pendeable.execute(this);
            }
        }
    }

    /**
     * The editor is left by removing this fragment when the editor PIN popup reports closing.
     */
    @Subscribe
    public void onEvent(DialogHandlingActivity.OnPinPopupClosed event) {
        if (event.getTag().equals(EDITOR_PIN_VERIFY)) {
            removeSelf();
        }
    }

    /**
     * Rebuilds fixedItems from the fixed board, dropping non-visible symbols outside edit mode and
     * appending the add-fixed button in edit mode. It then takes a snapshot and refreshes the
     * panel if one is attached.
     */
    @Override
    public void updateFixedSymbols() {
        fixedItems.clear();
        if (editable) {
            fixedItems.addAll(getFixedCurrentBoard().getSymbols());
        } else {
            fixedItems.addAll(filterVisible(getFixedCurrentBoard().getSymbols()));
        }

        if (isEditable()) {
            fixedItems.add(specialButtonFactory.getAddFixedSymbol());
        }
        snapshot();

        if (fixedSymbolsFragment != null) {
            fixedSymbolsFragment.update();
            log("snapshot fixed updated");
        }
    }


    /**
     * Inserts event.getAmount() Invisible placeholders starting at clickedSymbol's index, or at
     * the end when there is no clicked symbol or it is not found. E.g. clicked at index 2 with
     * amount 3 fills indexes 2, 3 and 4, and the clicked symbol moves to 5.
     */
    @Subscribe
    public void onEvent(DialogHandlingActivity.AddEmptySymbol event) {
        if (SYMBOL_CONFIGURER_TAG.equals(event.getTag())) {
            int pos = clickedSymbol != null ? getCurrentBoard().indexOf(clickedSymbol.getId()) : getCurrentBoard().symbolCount();
            if (pos < 0) {
                pos = getCurrentBoard().symbolCount();
            }
            for (int i = 0; i < event.getAmount(); i++) {
                getCurrentBoard().getSymbols().add(pos + i, Board.builder()
                        .visibility(Board.Visibility.Invisible)
                        .build());
            }
            updateCurrentBoard();
        } else if (FIXED_SYMBOL_CONFIGURER_TAG.equals(event.getTag())) {
            int pos = clickedSymbol != null ? getFixedCurrentBoard().indexOf(clickedSymbol.getId()) : getFixedCurrentBoard().symbolCount();
            if (pos < 0) {
                pos = getFixedCurrentBoard().symbolCount();
            }

            for (int i = 0; i < event.getAmount(); i++) {
                getFixedCurrentBoard().getSymbols().add(pos + i, Board.builder()
                        .visibility(Board.Visibility.Invisible)
                        .build());
            }

            updateFixedSymbols();

        }
    }

    /**
     * Opens the multi-select browser with the request code for the target board; the chosen
     * symbols come back in symbolsSelected.
     */
    @Subscribe
    public void onEvent(DialogHandlingActivity.AddManySymbols event) {
        if (SYMBOL_CONFIGURER_TAG.equals(event.getTag())) {
            getMainActivity().showBrowserForManyFragment(this, BROWSER_ADD_MANY_SYMBOLS);
        } else if (FIXED_SYMBOL_CONFIGURER_TAG.equals(event.getTag())) {
            getMainActivity().showBrowserForManyFragment(this, BROWSER_ADD_MANY_FIXED_SYMBOLS);
        }
    }

    /**
     * Opens the editor without an id, so the OnSymbolChanged handler creates a new symbol using
     * the folder and add-to-dialog flags stored earlier. The fixed variant routes its result with
     * FIXED_EDITOR_TAG but is shown under EDITOR_TAG, which is the tag onResume looks for.
     */
    @Subscribe
    public void onEvent(DialogHandlingActivity.OnImageSelected event) {

        if (IMAGE_PICKER_TAG.equals(event.getTag())) {
            SymbolEditorDialog_.builder()
                    .tag(EDITOR_TAG)
                    .params(
                            SymbolEditorDialog.Params.builder()
                                    .title(event.getTitle())
                                    .image(event.getImage())
                                    .isFolder(newSymbolIsBoard)
                                    .addToDialog(newSymbolAddToDialog)
                                    .build())
                    .build()
                    .show(getMainActivity().getSupportFragmentManager(), EDITOR_TAG);
        } else if (FIXED_IMAGE_PICKER_TAG.equals(event.getTag())) {
            SymbolEditorDialog_.builder()
                    .tag(FIXED_EDITOR_TAG)
                    .noBoardAllowed(true)
                    .params(
                            SymbolEditorDialog.Params.builder()
                                    .title(event.getTitle())
                                    .image(event.getImage())
                                    .isFolder(newSymbolIsBoard)
                                    .addToDialog(newSymbolAddToDialog)
                                    .build())
                    .build()
                    .show(getMainActivity().getSupportFragmentManager(), EDITOR_TAG);
        }
    }

    /**
     * Keeps the configurator's choices for the editor step, then opens the image picker under the
     * tag matching the configurator, so the chain stays on the same board.
     */
    @Subscribe
    public void onEvent(DialogHandlingActivity.OnSymbolPreconfigured event) {
        if (SYMBOL_CONFIGURER_TAG.equals(event.getTag())) {
            newSymbolIsBoard = event.isBoard();
            newSymbolAddToDialog = event.isAddToDialog();
            ImagePicker_.builder()
                    .tag(IMAGE_PICKER_TAG)
                    .build()
                    .show(getFragmentManager(), IMAGE_PICKER_TAG);
        } else if (FIXED_SYMBOL_CONFIGURER_TAG.equals(event.getTag())) {
            newSymbolIsBoard = event.isBoard();
            newSymbolAddToDialog = event.isAddToDialog();
            ImagePicker_.builder()
                    .tag(FIXED_IMAGE_PICKER_TAG)
                    .build()
                    .show(getFragmentManager(), FIXED_IMAGE_PICKER_TAG);
        }
    }

    /**
     * Applies the group editor's values to every selected board, then refreshes.
     */
    @Subscribe
    public void onEvent(DialogHandlingActivity.OnGroupChanged event) {

        if (GROUP_EDITOR_TAG.equals(event.getTag())) {
            toastUtils.dev("changed " + event.getParams().getIds().size());
            symbolUtils.merge(selectedSymbols, event.getParams());
            updateCurrentBoard();
        }
    }

    /**
     * A null id means a new symbol, inserted at clickedSymbol's index or appended when not found.
     * An existing id merges into the symbol at that index, falling back to the last symbol. E.g.
     * with 5 symbols and no match, a new symbol goes to index 5 and a merge targets index 4. The
     * fixed branch uses symbolCount as the fallback for both cases.
     */
    @Subscribe
    public void onEvent(DialogHandlingActivity.OnSymbolChanged event) {

        if (EDITOR_TAG.equals(event.getTag())) {
            int pos = clickedSymbol != null ? getCurrentBoard().indexOf(clickedSymbol.getId()) : getCurrentBoard().symbolCount();

            if (event.getParams().getId() == null) {
                if (pos < 0) {
                    pos = getCurrentBoard().symbolCount();
                }
                getCurrentBoard().getSymbols().add(pos, symbolUtils.create(event.getParams()));
            } else {
                if (pos < 0) {
                    pos = getCurrentBoard().symbolCount() - 1;
                }
                symbolUtils.merge((Board) getCurrentBoard().getSymbols().get(pos), event.getParams());
            }
            updateCurrentBoard();

        } else if (FIXED_EDITOR_TAG.equals(event.getTag())) {
            int pos = clickedSymbol != null ? getFixedCurrentBoard().indexOf(clickedSymbol.getId()) : getFixedCurrentBoard().symbolCount();
            if (pos < 0) {
                pos = getFixedCurrentBoard().symbolCount();
            }
            if (event.getParams().getId() == null) {
                getFixedCurrentBoard().getSymbols().add(pos, symbolUtils.create(event.getParams()));
            } else {
                symbolUtils.merge((Board) getFixedCurrentBoard().getSymbols().get(pos), event.getParams());
            }

            updateFixedSymbols();
        }
    }

    /**
     * Always the fixed manager's top-level board; the fixed panel does not navigate into folders.
     */
    private Board getFixedCurrentBoard() {
        return getFixedSymbolsManager().getBoard();
    }

    /**
     * Rebuilds the grid list in order: front buttons, symbols (filtered outside edit mode), the
     * add button in edit mode, then back buttons. If serializing the boards for the snapshot runs
     * out of memory, the error is reported and shown instead of crashing.
     */
    @Override
    protected void updateCurrentBoard() {
        items.clear();
        addFrontButtons();
        if (editable) {
            items.addAll(getCurrentBoard().getSymbols());
        } else {
            items.addAll(filterVisible(getCurrentBoard().getSymbols()));
        }
        if (isEditable()) {
            items.add(specialButtonFactory.getAddSymbol());
        }
        addBackButtons();

        symbolGridFragment.update();
        try {
            snapshot();
        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Context context = getContext();
            if (context != null) {
                toastUtils.showErrorDialog(context, R.string.out_of_mem_snapshot_error_text);
            }
        }

    }

    /**
     * The first snapshot becomes the baseline and clears redos; later ones count as a change only
     * when they differ from lastBoard, so refreshes without edits add no undo entries.
     */
    private void snapshot() {
        Snapshot sn = new Snapshot(getBoardManager().getBoard().serialize(),
                getFixedSymbolsManager().getBoard().serialize());
        if (getLastBoard() == null) {
            log("snapshot, lastBoard null, brd changed lastBoard = current");
            setLastBoard(sn);
            snapshotManager.getRedos().clear();
        } else if (!getLastBoard().equals(sn)) {
            onBoardChanged(sn);
        } else {
            log("snapshot, brd changed  - no change");
        }
    }

    /**
     * A new edit pushes the previous state onto undos, clears redos because they no longer follow
     * from the current state, and lets the manager enforce its snapshot limit. The recordings
     * counter is recomputed from the new main board, and onResume compares it with the limit.
     */
    private void onBoardChanged(Snapshot sn) {
        log("onBoardChanged()...");
        if (getLastBoard() != null) {
            snapshotManager.getUndos().add(getLastBoard());
            log("snapshot, brd changed lastBoard!=null, add it, snap count " + getUndosAmount());
            snapshotManager.getRedos().clear();
            snapshotManager.checkSnapshotLimit();
        }
        setLastBoard(sn);

        if (toolboxFragment != null) {
            toolboxFragment.update();
        }

        preferencesManager.voiceRecordingsCounter().put(
                Board.countAudiosDeep(Board.deserialize(sn.getBoard())));
    }

    /**
     * Positions are indexes into items, which may start with front buttons, so both ends are
     * mapped to board indexes by id. An unknown source (a special button) is ignored, and an
     * unknown target means the end. E.g. items [Home, A, B, C, Add], move 1 to 3: from 0, to 2,
     * and the board becomes [B, C, A].
     */
    @Override
    public void moveItem(int fromPosition, int toPosition) {

        log("moveItem1 " + fromPosition + " " + toPosition);

        if (fromPosition == toPosition) {
            return;
        }
        int from = getCurrentBoard().indexOf(items.get(fromPosition).getId());
        int to = getCurrentBoard().indexOf(items.get(toPosition).getId());
        log("moveItem2 " + from + " " + to);
        if (from < 0) {
            return;
        }
        if (to < 0) {
            to = getCurrentBoard().symbolCount() - 1;
        }
        Board item = (Board) getCurrentBoard().getSymbols().remove(from);
        getCurrentBoard().getSymbols().add(to, item);

        updateCurrentBoard();
    }

    /**
     * In edit mode, cut symbols are drawn at 0.7 and hidden ones at 0.6 so they stay visible;
     * outside edit mode, non-visible symbols are fully transparent.
     */
    @Override
    public float getBoardAlpha(Board board) {
        if (isEditable()) {
            if (cutSymbols.contains(board)) {
                return 0.7f;
            }
            return board.getVisibility() == Board.Visibility.Visible ? 1f : 0.6f;
        }
        return board.getVisibility() == Board.Visibility.Visible ? 1f : 0f;
    }

    /**
     * Fails at once; this fragment opens the browser only through showBrowserForManyFragment,
     * whose results arrive in symbolsSelected.
     */
    @Override
    public void symbolSelected(int requestCode, Symbol symbol) {
        Assert.fail();
    }

    /**
     * The raw List cast lets the browser's models be inserted as boards, relative to
     * clickedSymbol's id, or with null when there is none.
     */
    @Override
    public void symbolsSelected(int requestCode, List<? extends DisplayableModel> symbols) {
        log("symbolsSelected used, " + symbols.size() + " ");
        switch (requestCode) {
            case BROWSER_ADD_MANY_SYMBOLS:
                log("symbolsSelected before insert, " + getCurrentBoard().getSymbols().size());
                getCurrentBoard().insert((List) symbols, clickedSymbol != null ? clickedSymbol.getId() : null);
                updateCurrentBoard();
                log("symbolsSelected after insert, " + getCurrentBoard().getSymbols().size());

                break;
            case BROWSER_ADD_MANY_FIXED_SYMBOLS:

                log("symbolsSelected before insert, " + getFixedCurrentBoard().getSymbols().size());
                getFixedCurrentBoard().insert((List) symbols, clickedSymbol != null ? clickedSymbol.getId() : null);
                updateFixedSymbols();
                log("symbolsSelected after insert, " + getFixedCurrentBoard().getSymbols().size());

                break;
            default:
                throw new RuntimeException("symbolsSelected - unknown request " + requestCode);
        }
    }

    public BaseBoardManager getFixedSymbolsManager() {
        return fixedSymbolsManager;
    }

    /**
     * Counts fixedItems, so in edit mode the add-fixed button is included.
     */
    @Override
    public int getFixedSymbolsCount() {
        return fixedItems.size();
    }

    @Override
    public DisplayableModel getFixedSymbol(int index) {
        return fixedItems.get(index);
    }

    @Override
    public void fixedItemClicked(View view, DisplayableModel item) {
        itemClicked(view, item);
    }

    @Override
    public boolean isSymbolCut(DisplayableModel item) {
        return cutSymbols.contains(item);
    }

    @Override
    protected boolean isEditMode() {
        return true;
    }

    /**
     * Returns -1, meaning no fixed item is shown as selected in the editor.
     */
    @Override
    public int getSelectedFixedItem() {
        return -1;
    }

    @Override
    public void onFixedSymbolClicked(DisplayableModel item) {
    }

    /**
     * These three work on the fixed board itself, whereas getFixedSymbol indexes fixedItems, which
     * has an extra add button at the end in edit mode.
     */
    @Override
    public int indexOfFixedItem(long id) {
        return getFixedCurrentBoard().indexOf(id);
    }

    @Override
    public Board removeFixedSymbol(int index) {
        return (Board) getFixedCurrentBoard().getSymbols().remove(index);
    }

    @Override
    public void addFixedSymbol(int index, Board item) {
        getFixedCurrentBoard().getSymbols().add(index, item);
    }

    /**
     * Deferred to a later message loop turn, then the grid is redrawn and the side panel widths
     * recomputed for the new screen width.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new Handler().post(() -> {
            if (symbolGridFragment != null) {
                symbolGridFragment.update();
            }
            updateFixedSymbolWidth();

        });
    }

    /**
     * Drops all undo and redo history and the clipboard, then updates the toolbox so its undo and
     * redo state matches the empty stacks. lastBoard is left as is, so the next change pushes it
     * as the only undo entry.
     */
    public void onRecordingsCleared() {
        Timber.e("EXECUTED");
        snapshotManager.getUndos().clear();
        snapshotManager.getRedos().clear();
        clipboardManager.clear();

        if (toolboxFragment != null) {
            toolboxFragment.update();
        }
    }
}
