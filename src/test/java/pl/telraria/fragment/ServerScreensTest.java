/*
 * Covers the start screens that call the server: a refused registration PIN, the first packet
 * download after registration, that download with the server down and then back, and aborting the
 * speech-engine wait. A fresh ApiServer starts before each test and stops after it. Tests needing
 * a registered device register it on that server. Each waits on the relevant manager's isWorking
 * flag before asserting, since the work finishes after the click returns.
 */
package pl.telraria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pl.telraria.AppStart;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.PacketsManager;
import pl.telraria.manager.PacketsManager_;
import pl.telraria.manager.RegistrationManager;
import pl.telraria.manager.RegistrationManager_;
import pl.telraria.manager.StorageManager_;
import pl.telraria.model.PacketDTO;
import pl.telraria.model.SymbolDTO;
import pl.telraria.view.ErrorView;
import standin.ApiServer;

/**
 * The start screens that talk to the server (the stand-in): registration, and the first download
 * of the symbol packets.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theServerRefusesThePinAndTheRegisterScreenSaysWhy() {
        MainActivity_ activity = AppStart.launch().get();
        ((EditText) activity.findViewById(R.id.pin)).setText("an1234");
        ((CheckBox) activity.findViewById(R.id.checkboxLicense)).setChecked(true);
        activity.findViewById(R.id.add_device).performClick();
        RegistrationManager registration = RegistrationManager_.getInstance_(activity);
        // The server's answer arrives after the click, so the assertions wait until registration
        // stops working.
        AppStart.await(() -> !registration.isWorking());

        assertEquals(activity.getString(R.string.error_invalid_license),
                ((ErrorView) activity.findViewById(R.id.error)).getText());
        // A refused PIN leaves the app in the Register state.
        assertEquals(AppStateController.State.Register, AppStateController_.getInstance_(activity).getState());
    }

    @Test
    public void aRegisteredDeviceFirstDownloadsTheSamplePacket() throws Exception {
        AppStart.registered(server, "t1", "L-1", AppStart.LICENCE_DATE);
        // newProcess makes the app start again from the stored registration, which puts it in
        // FirstSync before any activity runs.
        AppStart.newProcess();
        AppStateController state = AppStateController_.getInstance_(AppStart.app());
        assertEquals(AppStateController.State.FirstSync, state.getState());

        MainActivity_ activity = AppStart.launch().get();
        PacketsManager packets = PacketsManager_.getInstance_(activity);
        AppStart.await(() -> !packets.isWorking());

        assertNull(packets.getError());
        PacketDTO packet = packets.getPacket("przyklad");
        // przyklad indexes 4 symbols, and each symbol's image must be stored with non-zero length.
        assertEquals(4, packet.getSymbolsIndex().size());
        for (SymbolDTO symbol : packet.getSymbolsIndex())
            assertTrue(StorageManager_.getInstance_(activity).getCommonPacketImageFile(symbol.getImage()).length() > 0);
        assertTrue(packets.hasAllPackets());
        // Once all packets are in, the app moves on from FirstSync.
        assertNotEquals(AppStateController.State.FirstSync, state.getState());
    }

    @Test
    public void withoutTheServerTheFirstDownloadShowsTheErrorAndRetries() throws Exception {
        AppStart.registered(server, "t1", "L-1", AppStart.LICENCE_DATE);
        // The port is kept so a server can later be started again on the same address.
        int port = server.getPort();
        server.stop();
        // The device is on line, so a server that can't be reached is told apart from no internet.
        AppStart.online();
        MainActivity_ activity = AppStart.launch().get();
        PacketsManager packets = PacketsManager_.getInstance_(activity);
        AppStart.await(() -> !packets.isWorking());

        TextView error = activity.findViewById(R.id.error_text);
        // With the device online but the server stopped, the error is error_network and the retry
        // button is visible.
        assertEquals(activity.getString(R.string.error_network), error.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry).getVisibility());

        // A new server on the old port lets the retry succeed without changing the app's
        // configured address.
        server = AppStart.server(port);
        activity.findViewById(R.id.retry).performClick();
        AppStart.await(() -> !packets.isWorking());
        assertTrue(packets.hasAllPackets());
    }

    /** While the speech engine starts, the abort button ends the wait: the app goes on to the sync. */
    @Test
    public void theSpeechEngineStartCanBeAborted() throws Exception {
        MainActivity_ activity = AppStart.launchRegistered(server);
        activity.findViewById(R.id.abort).performClick();
        ShadowLooper.idleMainLooper();

        // One looper idle after the abort is enough for the state to reach Sync and the content to
        // become SyncFragment.
        assertEquals(AppStateController.State.Sync, AppStateController_.getInstance_(activity).getState());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SyncFragment);
    }
}
