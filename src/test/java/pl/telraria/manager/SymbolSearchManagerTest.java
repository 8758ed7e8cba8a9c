/*
 * Downloads the example packet from a local ApiServer, with one extra symbol added, then searches
 * for words typed without their Polish letters. setUp edits the server's packet file before it
 * starts a new process and downloads, so the packet the app holds includes słoń. Hunspell errors
 * arrive on greenrobot's default bus and are collected, so a failed dictionary load gets its own
 * failure message instead of showing up only as an empty result.
 */
package pl.telraria.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import pl.telraria.AppStart;
import standin.ApiServer;

/**
 * Symbol search over the packets the first download brought (the stand-in's "przyklad":
 * kot, pies, jabłko, chleb, and here słoń). A word typed without its Polish letters finds the symbol through
 * SynonProvider's Hunspell suggestions (the native hunspell-jni over the Polish dictionary).
 */
@RunWith(RobolectricTestRunner.class)
public class SymbolSearchManagerTest {

    private ApiServer server;
    /**
     * Filled by onEvent and checked after each search.
     */
    private final List<Object> hunspellErrors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppStart.server();
        // The stand-in's packet gets a word with ń beside its four.
        Path packet = AppStart.data.resolve("packets/przyklad/packet.json");
        // Puts the new entry first in symbolsIndex; the replace matches only the exact text
        // "symbolsIndex": [ in the file.
        Files.writeString(packet, Files.readString(packet).replace("\"symbolsIndex\": [",
                "\"symbolsIndex\": [{\"id\":5,\"title\":\"słoń\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\"},"));
        // The process starts after the edit, so the download sees the changed packet.
        AppStart.newProcess();
        EventBus.getDefault().register(this);
        PacketsManager packets = PacketsManager_.getInstance_(AppStart.app());
        packets.getPackets();
        // The download runs in the background; it must end with no error and exactly one packet.
        AppStart.await(() -> !packets.isWorking());
        assertNull(packets.getError());
        assertEquals(1, packets.getAvailablePackets().size());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(SynonProvider.OnHunspellError error) {
        hunspellErrors.add(error);
    }

    @Test
    public void wordWithoutItsPolishLettersFindsTheSymbolThroughHunspell() {
        SymbolSearchManager search = SymbolSearchManager_.getInstance_(AppStart.app());
        for (String[] typedAndFound : new String[][] {{"jablko", "jabłko"}, {"slon", "słoń"}}) {
            search.search(typedAndFound[0]);
            // The search is asynchronous: loading is true right after the call, and the results
            // are read only once it ends.
            assertTrue(search.isLoading());
            AppStart.await(() -> !search.isLoading());

            assertTrue("Hunspell did not load", hunspellErrors.isEmpty());
            // Each typed word must give exactly one result, naming both the symbol and its packet.
            assertEquals(typedAndFound[0], 1, search.getResults().size());
            assertEquals(typedAndFound[1], search.getResults().get(0).getSymbol().getTitle());
            assertEquals("przyklad", search.getResults().get(0).getPacketName());
        }
    }
}
