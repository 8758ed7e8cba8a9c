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

import java.util.ArrayList;
import java.util.List;

import pl.telraria.AppStart;
import standin.ApiServer;

/**
 * Job 14: symbol search over the packets the first download brought (the stand-in's "przyklad":
 * kot, pies, jabłko, chleb). A word typed without its Polish letters finds the symbol through
 * SynonProvider's Hunspell suggestions (the native hunspell-jni over the Polish dictionary).
 */
@RunWith(RobolectricTestRunner.class)
public class SymbolSearchManagerTest {

    private ApiServer server;
    private final List<Object> hunspellErrors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppStart.server();
        AppStart.newProcess();
        EventBus.getDefault().register(this);
        PacketsManager packets = PacketsManager_.getInstance_(AppStart.app());
        packets.getPackets();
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
    public void misspeltWordFindsTheSymbolThroughHunspell() {
        SymbolSearchManager search = SymbolSearchManager_.getInstance_(AppStart.app());
        search.search("jablko");
        assertTrue(search.isLoading());
        AppStart.await(() -> !search.isLoading());

        assertTrue("Hunspell did not load", hunspellErrors.isEmpty());
        assertEquals(1, search.getResults().size());
        assertEquals("jabłko", search.getResults().get(0).getSymbol().getTitle());
        assertEquals("przyklad", search.getResults().get(0).getPacketName());
    }
}
