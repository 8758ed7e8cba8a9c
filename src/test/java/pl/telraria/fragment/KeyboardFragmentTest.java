/*
 * Tests the on-screen keyboard over the sentence bar's text item, with the keyboard turned on in
 * its settings before each test. typing focuses the text item and tells the activity the system
 * keyboard is open. The keyboard then appears in a popup window, which keyboard reads back. type
 * presses keys in order: Shift and backspace are found as buttons by their text, and other keys
 * are touched by their label. One test traces Alt, Shift, Caps Lock and backspace through the
 * text. The other checks that suggestions come from the user dictionary and from packet titles,
 * and that a swiped-away suggestion stops being offered.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static pl.telraria.AppStart.touch;
import static pl.telraria.AppStart.texts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.adapter.AutocompleteItemsAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.DialogSettings;
import pl.telraria.model.KeyboardSettings;
import pl.telraria.view.KeyboardButton;
import standin.ApiServer;

/**
 * The on-screen keyboard (turned on in its settings) over a text item of the sentence
 * bar, shown when the system keyboard opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp")
public class KeyboardFragmentTest {

    private ApiServer server;
    private MainActivity_ activity;
    private SettingsManager settingsManager;

    @Before
    public void start() throws Exception {
        // The FOLDERS and YES_NO boards are used here.
        server = AppStart.registered(Boards.FOLDERS, Boards.YES_NO);
        activity = AppStart.operational().get();
        settingsManager = SettingsManager_.getInstance_(activity);
        KeyboardSettings keyboard = settingsManager.getKeyboardSettings();
        // The keyboard is switched on and saved before any test opens the sentence bar.
        keyboard.setVisible(true);
        settingsManager.setSettings(keyboard);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The keyboard button's text item, with the keyboard shown as when the system keyboard opens
     * (Robolectric has none to shrink the window, so the activity is told it is open).
     */
    private EditText typing() {
        // Touching the keyboard container focuses the text item whose EditText the method returns.
        touch(activity.findViewById(R.id.keyboard_container));
        activity.setKeyboardShown(true);
        activity.showSoftKeyboard(true);
        ShadowLooper.idleMainLooper();
        return (EditText) activity.getCurrentFocus();
    }

    private View keyboard() {
        // The keyboard lives in the latest popup window, not in the activity's view tree.
        return shadowOf(AppStart.app()).getLatestPopupWindow().getContentView();
    }

    private void type(String... keys) {
        // Keys starting with "left_" and backspace are looked up as KeyboardButtons by their key
        // text. Every other key is touched by its label.
        for (String key : keys)
            if (key.startsWith("left_") || key.equals("\b"))
                touch(button((ViewGroup) keyboard().findViewById(R.id.keyboard_container), key));
            else
                touch(keyboard().findViewById(R.id.keyboard_container), key);
    }

    private static View button(ViewGroup root, String key) {
        // Only the direct children of the container's first child are searched.
        View layout = root.getChildAt(0);
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            View child = ((ViewGroup) layout).getChildAt(i);
            if (child instanceof KeyboardButton && key.equals(((KeyboardButton) child).getKey().getText()))
                return child;
        }
        // An unknown key fails the test rather than being skipped.
        throw new AssertionError("no key " + key);
    }

    @Test
    public void keysTypeWithAltShiftCapsLockAndBackspace() {
        EditText text = typing();

        // Alt makes the next key its alternative, so "ą" is typed, and "a" after it is plain
        // again: kot, then ą, then a.
        type("k", "o", "t", "Alt", "ą", "a");
        assertEquals("kotąa", text.getText().toString());
        // One Shift capitalizes only the next key, giving "A" and then a plain "a".
        type("left_shift", "A", "a");
        assertEquals("kotąaAa", text.getText().toString());
        // Shift twice locks capitals, so L and A come out upper case. A third Shift releases the
        // lock, and "a" is then erased by backspace, leaving "LA".
        type("left_shift", "left_shift", "L", "A", "left_shift", "a", "\b");
        assertEquals("kotąaAaLA", text.getText().toString());
        // A key with no alternative keeps its own action under Alt.
        type("Alt", "\b");
        assertEquals("kotąaAaL", text.getText().toString());

        // A hidden keyboard's layout no longer answers the next keyboard's start.
        View layout = ((ViewGroup) keyboard().findViewById(R.id.keyboard_container)).getChildAt(0);
        activity.showSoftKeyboard(false);
        ShadowLooper.idleMainLooper();
        assertFalse(EventBus.getDefault().isRegistered(layout));
    }

    @Test
    public void suggestionsComeFromTheUserDictionaryAndPacketTitles() {
        DialogSettings dialog = settingsManager.getDialogSettings();
        // History saving is turned on so that "kotek", typed and sent below, goes into the user
        // dictionary.
        dialog.setSaveHistory(true);
        settingsManager.setSettings(dialog);
        typing();
        type("k", "o", "t", "e", "k");
        touch(activity.findViewById(R.id.recycler_view));
        touch(activity.findViewById(R.id.delete));

        EditText text = typing();
        type("k", "o");
        View suggestions = keyboard().findViewById(R.id.autocomplete_view);
        // The suggestions are looked up in the background.
        AppStart.await(() -> !texts(suggestions).isEmpty());
        // The dictionary word "kotek" comes before the packet title "kot".
        assertEquals(Arrays.asList("kotek", "kot"), texts(suggestions));

        touch(suggestions, "kot");
        // Picking a suggestion replaces the typed "ko" with the whole word and a space.
        assertEquals("kot ", text.getText().toString());

        RecyclerView list = suggestions.findViewById(R.id.recycler_view);
        AutocompleteItemsAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), AutocompleteItemsAdapter.class);
        // Four backspaces erase "kot ", and "ko" brings back the two suggestions. Swiping up
        // position 1 removes "kot", so typing "t" offers only "kotek".
        type("\b", "\b", "\b", "\b", "k", "o");
        adapter.onSwipeItem(null, 1, SwipeableItemConstants.RESULT_SWIPED_UP).performAction();
        type("t");
        assertEquals(Arrays.asList("kotek"), texts(suggestions));
    }
}
