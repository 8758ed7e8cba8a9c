package pl.telraria.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.utils.EventBus_;
import standin.ApiServer;

/** The keyboard's suggestion strip: a packet word the user swiped away stays away. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardAutoCompleteManagerTest {

    private ApiServer server;
    private int answers;

    @After
    public void stop() {
        server.stop();
    }

    @Subscribe
    public void onEvent(KeyboardAutoCompleteManager.AutocompleteChanged e) {
        answers++;
    }

    /** What the keyboard asks on each typed letter; waits for the answer from the background. */
    private List<String> suggestions(KeyboardAutoCompleteManager manager, String typed) {
        int before = answers;
        manager.query(typed, typed.length());
        AppStart.await(() -> answers > before);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < manager.getItemCount(); i++)
            words.add(manager.getItem(i).getWord());
        return words;
    }

    @Test
    public void removedSuggestionDoesNotComeBack() throws Exception {
        server = AppStart.registered(Boards.ANIMALS);
        AppStart.operational();
        KeyboardAutoCompleteManager manager = KeyboardAutoCompleteManager_.getInstance_(AppStart.app());
        EventBus_.getInstance_(AppStart.app()).register(this);

        List<String> words = suggestions(manager, "ko");
        assertTrue(words.contains("kot"));
        manager.removeSuggestionItem(words.indexOf("kot"));

        assertFalse(suggestions(manager, "ko").contains("kot"));
    }
}
