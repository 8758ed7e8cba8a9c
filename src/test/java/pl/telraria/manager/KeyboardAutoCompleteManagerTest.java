/*
 * Tests the keyboard's suggestion manager from end to end. Each test starts the app registered on
 * the animals board against a local ApiServer, subscribes itself to the app's event bus and asks
 * for suggestions the way the keyboard does. The answers come from the background, so
 * suggestions() counts AutocompleteChanged events and waits for one more before it reads the
 * manager's items. Every test must call operational() first, because stop() uses the server that
 * call sets.
 */
package pl.telraria.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.model.SyncDTO;
import pl.telraria.utils.EventBus_;
import standin.ApiServer;

/** The keyboard's suggestion strip: packet words, the fetched dictionary, words swiped away. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardAutoCompleteManagerTest {

    private ApiServer server;
    /**
     * Only compared before and after a query, so its absolute value does not matter.
     */
    private int answers;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Receives events only after operational() registers this instance on the app's bus.
     */
    @Subscribe
    public void onEvent(KeyboardAutoCompleteManager.AutocompleteChanged e) {
        answers++;
    }

    /** The app started on the animals board, with this test counting the manager's answers. */
    private KeyboardAutoCompleteManager operational() throws Exception {
        server = AppStart.registered(Boards.ANIMALS);
        AppStart.operational();
        EventBus_.getInstance_(AppStart.app()).register(this);
        return KeyboardAutoCompleteManager_.getInstance_(AppStart.app());
    }

    /** What the keyboard asks on each typed letter; waits for the answer from the background. */
    private List<String> suggestions(KeyboardAutoCompleteManager manager, String typed) {
        // The count is taken before the query so that the wait ends on this query's answer and not
        // on an earlier one.
        int before = answers;
        // The cursor is put at the end of the typed text, as just after typing its last letter.
        manager.query(typed, typed.length());
        AppStart.await(() -> answers > before);
        List<String> words = new ArrayList<>();
        // The words keep the manager's order, so indexOf on the result gives the position that
        // removeSuggestionItem expects.
        for (int i = 0; i < manager.getItemCount(); i++)
            words.add(manager.getItem(i).getWord());
        return words;
    }

    @Test
    public void removedSuggestionDoesNotComeBack() throws Exception {
        KeyboardAutoCompleteManager manager = operational();

        List<String> words = suggestions(manager, "ko");
        assertTrue(words.contains("kot"));
        manager.removeSuggestionItem(words.indexOf("kot"));

        assertFalse(suggestions(manager, "ko").contains("kot"));
    }

    @Test
    public void anotherProfileStartsWithoutTheLearnedAndRemovedWords() throws Exception {
        KeyboardAutoCompleteManager manager = operational();
        // Both the learned word and the removed one are stored per profile, and the checks after
        // the switch show that neither carries over.
        manager.add("żubr");
        manager.removeSuggestionItem(suggestions(manager, "ko").indexOf("kot"));
        assertTrue(suggestions(manager, "żu").contains("żubr"));

        // The second profile has neither file yet.
        ProfileManager_.getInstance_(AppStart.app()).setCurrentProfile(2);
        assertFalse(suggestions(manager, "żu").contains("żubr"));
        assertTrue(suggestions(manager, "ko").contains("kot"));
    }

    @Test
    public void wordWithAPolishLetterGetsItsSuggestion() throws Exception {
        KeyboardAutoCompleteManager manager = operational();

        assertTrue(suggestions(manager, "jabł").contains("jabłko"));
    }

    @Test
    public void fetchedDictionaryIsSuggestedAndSurvivesALearnedWord() throws Exception {
        KeyboardAutoCompleteManager manager = operational();
        // Writes profile 1's synced state on the server: the board plus a userDict whose value is
        // itself a JSON string (hence the second toJson), holding żyrafa with a count of 2.
        Files.writeString(AppStart.data.resolve("sync/1/current.json"),
                "{\"origin\":\"standin;standin;2024-02-01-00-00-00-000\",\"board\":" + new Gson().toJson(Boards.ANIMALS)
                        + ",\"userDict\":" + new Gson().toJson("{\"żyrafa\":{\"name\":\"żyrafa\",\"counts\":2}}") + "}");
        SyncManager_ sync = SyncManager_.getInstance_(AppStart.app());
        // Waiting for the poll to end keeps the query below from running before the fetched
        // dictionary is in place.
        sync.maybeSynchronize(SyncDTO.Type.Poll);
        AppStart.await(() -> !sync.isWorking());

        assertTrue(suggestions(manager, "żyr").contains("żyrafa"));
        // Learning a phrase rewrites the dictionary file; once "idzie" shows up, żyrafa must still
        // be there, so the write kept the fetched words.
        manager.add("słoń idzie");
        Path dict = ProfileManager_.getInstance_(AppStart.app()).getUserDictFile().toPath();
        AppStart.await(() -> read(dict).contains("idzie"));
        assertTrue(read(dict).contains("żyrafa"));
    }

    /**
     * Returns an empty string while the file is missing or unreadable, so the await keeps polling
     * instead of throwing.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
