/*
 * Asks the grammar manager for word forms the way the board does, as a chain of find calls that
 * are each answered later on the EventBus. The first call passes a symbol title; each later one
 * passes the chosen Word with the previous response's next level and grammar. Every test starts a
 * fresh process with profile "1" and noun, verb and adjective levels 3, 4 and 5. Each step must
 * yield exactly one response carrying the tag "board". The tests walk nouns, verbs and adjectives
 * through their menus and check that a negated verb does not affect the next lookup.
 */
package pl.telraria.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.telraria.AppStart;
import pl.telraria.model.GrammarSettings;

/**
 * The grammar menu's word forms, asked for as BoardFragment asks: a tap on a symbol calls
 * find(tag, title, textAsIs, grammar), a tap on a form with a next level calls find(tag, word,
 * nextLevel, response.getGrammar()); each answer comes on the bus as a GrammarResultResponse. The
 * levels are the profile's grammar settings as the Grammar settings page stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class GrammarManagerTest {

    /**
     * Echoed back in every response; await() compares it, so an answer to some other request would
     * fail the test.
     */
    private static final String TAG = "board";

    private GrammarManager grammarManager;
    /**
     * Filled by onEvent and emptied by await(), so it holds nothing between steps.
     */
    private final List<GrammarManager.GrammarResultResponse> responses = new ArrayList<>();

    @Before
    public void setUp() {
        // The process is restarted before any manager is obtained, so the profile and settings
        // below go to fresh instances.
        AppStart.newProcess();
        ProfileManager_.getInstance_(AppStart.app()).setCurrentProfile("1");
        SettingsManager_.getInstance_(AppStart.app()).setSettings(GrammarSettings.builder()
                .rzeczownikLevel(3).czasownikLevel(4).przymiotnikLevel(5).build());
        // The manager is fetched only after the grammar settings are stored.
        grammarManager = GrammarManagerProvider_.getInstance_(AppStart.app()).getGrammarManager();
        // Registered last, so only responses to this test's own calls are collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is shared across tests, so without unregistering, this instance would
        // keep collecting responses of later tests.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(GrammarManager.GrammarResultResponse response) {
        responses.add(response);
    }

    @Test
    public void nounGivesNumberThenCases() {
        // The first answer only classifies the word and offers singular and plural; the cases come
        // on the next level.
        GrammarManager.GrammarResultResponse forms = tap("kot", 0);
        assertEquals(GrammarManager.Type.Rzeczownik, forms.getType());
        assertEquals("kot", forms.getSingular().getWord());
        assertEquals("koty", forms.getPlural().getWord());

        // choose() matches the exact word, so "kot" picks the singular entry and "koty" the plural
        // one.
        List<String> singular = words(choose(forms, "kot"));
        assertEquals(List.of("kot", "kota", "kotowi", "kotem", "kocie"), singular);
        GrammarManager.GrammarResultResponse plural = choose(forms, "koty");
        // Only the first five plural forms are compared, and a null next level means the menu ends
        // here.
        assertEquals(List.of("koty", "kotów", "kotom", "kotami", "kotach"), words(plural).subList(0, 5));
        assertNull(plural.getNextLevel());
    }

    @Test
    public void verbGivesTensesThenPersonsThenGenders() {
        GrammarManager.GrammarResultResponse tenses = tap("robić", 0);
        assertEquals(GrammarManager.Type.Czasownik, tenses.getType());
        // getByCzas picks the form offered for each tense.
        assertEquals("robił", tenses.getByCzas(GrammarManager.Time.Przeszly).getWord());
        assertEquals("robi", tenses.getByCzas(GrammarManager.Time.Terazniejszy).getWord());
        assertEquals("będzie robić", tenses.getByCzas(GrammarManager.Time.Przyszly).getWord());

        GrammarManager.GrammarResultResponse past = choose(tenses, "robił");
        // The past tense offers the first, second and third person singular forms.
        assertEquals(List.of("robiłem", "robiłeś", "robił"), words(past));
        GrammarManager.GrammarResultResponse you = choose(past, "robiłeś");
        // Choosing the second person lists its feminine singular and two plural variants beside
        // the masculine form.
        assertEquals(List.of("robiłeś", "robiłaś", "robiłyście", "robiliście"), words(you));
        assertNull(you.getNextLevel());
    }

    @Test
    public void adjectiveGivesGenderCaseAndDegree() {
        GrammarManager.GrammarResultResponse number = tap("duży", 0);
        assertEquals(GrammarManager.Type.Przymiotnik, number.getType());
        assertEquals(List.of("duży", "duże"), words(number));

        GrammarManager.GrammarResultResponse genders = choose(number, "duży");
        // getByMale with true, false and null gives the masculine, feminine and neuter forms.
        assertEquals("duży", genders.getByMale(true).getWord());
        assertEquals("duża", genders.getByMale(false).getWord());
        assertEquals("duże", genders.getByMale(null).getWord());

        GrammarManager.GrammarResultResponse cases = choose(genders, "duża");
        assertEquals(List.of("duża", "dużej", "dużą"), words(cases));
        // Degree is the last level: the equal, comparative and superlative forms in the case that
        // was chosen.
        GrammarManager.GrammarResultResponse degrees = choose(cases, "dużej");
        assertEquals("dużej", degrees.getRowny().getWord());
        assertEquals("większej", degrees.getWyzszy().getWord());
        assertEquals("największej", degrees.getNajwyzszy().getWord());
        assertNull(degrees.getNextLevel());
    }

    /** The negation goes with its verb: a later tap on the plain verb gives its own forms. */
    @Test
    public void negationEndsWithItsVerb() {
        // The response to the negated tap is taken and dropped by tap(), so the queue is empty
        // before the plain verb is asked for.
        tap("nie robić", 0);
        GrammarManager.GrammarResultResponse tenses = tap("robić", 0);
        assertEquals(GrammarManager.Type.Czasownik, tenses.getType());
        assertEquals("robił", tenses.getByCzas(GrammarManager.Time.Przeszly).getWord());
    }

    /** A tap on a board symbol with this title and grammar code. */
    private GrammarManager.GrammarResultResponse tap(String title, int grammar) {
        // false is passed as textAsIs, and TAG names the requester that the response must echo.
        grammarManager.find(TAG, title, false, grammar);
        return await();
    }

    /** A tap on the form in the menu that offers a next level. */
    private GrammarManager.GrammarResultResponse choose(GrammarManager.GrammarResultResponse menu, String form) {
        // Only a menu with a next level can be chosen from; if several words match, the loop keeps
        // the last one.
        assertNotNull(menu.getNextLevel());
        GrammarManager.Word word = null;
        for (GrammarManager.Word w : menu.getWords())
            if (w.getWord().equals(form))
                word = w;
        assertNotNull(form + " in " + words(menu), word);
        // This overload takes the chosen Word itself, plus the menu's next level and grammar, and
        // not a title.
        grammarManager.find(TAG, word, menu.getNextLevel(), menu.getGrammar());
        return await();
    }

    /** The lookup runs in the background and answers on the main thread. */
    private GrammarManager.GrammarResultResponse await() {
        AppStart.await(() -> !responses.isEmpty());
        // Exactly one response per call is required, so a duplicate answer fails here and cannot
        // leak into the next step.
        assertEquals(1, responses.size());
        // Removing the response leaves the list empty for the next await().
        GrammarManager.GrammarResultResponse response = responses.remove(0);
        assertEquals(TAG, response.getRequestTag());
        return response;
    }

    private static List<String> words(GrammarManager.GrammarResultResponse response) {
        List<String> words = new ArrayList<>();
        for (GrammarManager.Word word : response.getWords())
            words.add(word.getWord());
        return words;
    }
}
