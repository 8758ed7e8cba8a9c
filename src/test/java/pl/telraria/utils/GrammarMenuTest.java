/*
 * Checks in Robolectric the menu that a board tile opens after setRzeczownikLevel(3). It saves
 * that level, opens "Zwierzęta" and touches "kot", then picks "koty" from the first slots and
 * "kotom" from the six that follow. It expects "kotom" to be spoken and to be the only text in the
 * dialog bar. The menu is read straight from the window: slots finds the shown slots, word reads a
 * slot's GrammarMenu.Item tag, and forms and form map between slots and words.
 */
package pl.telraria.utils;

import static org.junit.Assert.assertEquals;
import static pl.telraria.AppStart.spoken;
import static pl.telraria.AppStart.touch;
import static pl.telraria.AppStart.texts;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.GrammarSettings;
import standin.ApiServer;

/** The grammar menu of a noun on the board, level by level. */
@RunWith(RobolectricTestRunner.class)
public class GrammarMenuTest {

    private ApiServer server;
    private MainActivity_ activity;

    @Before
    public void start() throws Exception {
        server = AppStart.registered(Boards.FOLDERS, Boards.YES_NO);
        activity = AppStart.operational().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void nounFormsAreChosenLevelByLevelAndTheFormGoesToTheBar() {
        SettingsManager settingsManager = SettingsManager_.getInstance_(activity);
        GrammarSettings grammar = settingsManager.getGrammarSettings();
        // The level is changed on the settings object and saved back with setSettings before the
        // first touch on the board.
        grammar.setRzeczownikLevel(3);
        settingsManager.setSettings(grammar);
        View board = activity.findViewById(R.id.board);
        touch(board, "Zwierzęta");

        touch(board, "kot");
        // equals on the list also checks the order: "koty" first, then "kot".
        AppStart.await(() -> forms().equals(Arrays.asList("koty", "kot")));
        touch(form("koty"));
        // Waits for the next level, which needs both conditions: "kotom" must be shown and "kot"
        // gone, so slots left from the first level are not counted.
        AppStart.await(() -> forms().contains("kotom") && !forms().contains("kot"));
        assertEquals(Arrays.asList("koty", "kotów", "kotom", "kotami", "kotach", "kotowie"), forms());
        touch(form("kotom"));

        assertEquals("kotom", spoken());
        assertEquals(Arrays.asList("kotom"), texts(activity.findViewById(R.id.dialog)));
    }

    /** The words of the shown menu slots. */
    private List<String> forms() {
        List<String> forms = new ArrayList<>();
        for (View slot : slots())
            forms.add(word(slot));
        return forms;
    }

    private View form(String word) {
        for (View slot : slots())
            if (word.equals(word(slot)))
                return slot;
        // Names the missing word and what is shown, e.g. "kotom not in [koty, kot]".
        throw new AssertionError(word + " not in " + forms());
    }

    private static String word(View slot) {
        GrammarMenu.Item item = (GrammarMenu.Item) slot.findViewById(R.id.text).getTag();
        // An item without a word gives null, and form never matches such a slot, since
        // word.equals(null) is false.
        return item.getWord() == null ? null : item.getWord().getWord();
    }

    private List<View> slots() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> slots = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Only direct children of the content view count, and only when shown and holding a
            // text view with a tag, because word casts that tag to GrammarMenu.Item.
            if (child.isShown() && child.findViewById(R.id.text) != null && child.findViewById(R.id.text).getTag() != null)
                slots.add(child);
        }
        return slots;
    }
}
