package pl.telraria.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import com.google.common.collect.Sets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;

import pl.telraria.AppStart;
import pl.telraria.manager.AppStateController.State;

/**
 * The state rules: with every condition failing, the first one decides; meeting it, in order,
 * hands the state to the next. The conditions are what the managers read: the token, the packet
 * names and the packets' "ready" files, the speech engine's start, the profile's board file, the
 * sync deadline and the subscription end. Licensing comes only in a Play licensing build
 * (BuildConfig.PLAY_LICENSING is false in this one).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStateControllerTest {

    private int changes;

    @Subscribe
    public void onEvent(AppStateController.Changed event) {
        changes++;
    }

    @Test
    public void eachConditionGivesItsStateInOrder() throws Exception {
        Application app = AppStart.app();
        PreferencesManager_ preferences = new PreferencesManager_(app);
        preferences.synchroBlockingDate().put(LocalDateTime.now().minusDays(1).toString());
        preferences.expirationDate().put(LocalDateTime.now().minusDays(1).toString());
        preferences.profiles().put("[{\"id\":1,\"title\":\"Ala\"}]");
        AppStart.newProcess();
        AppStateController controller = AppStateController_.getInstance_(app);
        EventBus.getDefault().register(this);
        assertEquals(State.Register, controller.getState());

        // Registered, as RegistrationManager leaves it: a token beside the stored profiles; the
        // default profile is chosen and the speech engine starts, as MainActivity does.
        preferences.token().put("token");
        ProfileManager_.getInstance_(app).ping();
        VoicesManager_.getInstance_(app).updateNativeTTSEngine(true, true);
        assertEquals(State.FirstSync, controller.getState());
        assertTrue("the speech engine's start re-works the state", changes > 0);

        File ready = StorageManager_.getInstance_(app).getCommonPacketConfirmFile("podstawowy");
        assertTrue(ready.getParentFile().mkdirs() && ready.createNewFile());
        preferences.packetNames().put(Sets.newHashSet("podstawowy"));
        assertEquals(State.GetVoices, controller.getState());

        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(State.Sync, controller.getState());

        File board = ProfileManager_.getInstance_(app).getBoardFile();
        assertEquals("the default profile's folder", "1", board.getParentFile().getName());
        assertTrue(board.createNewFile());
        assertEquals(State.ForcedSync, controller.getState());

        preferences.synchroBlockingDate().put(LocalDateTime.now().plusDays(10).toString());
        assertEquals(State.Expired, controller.getState());

        preferences.expirationDate().put(LocalDateTime.now().plusDays(30).toString());
        assertEquals(State.Operational, controller.getState());
    }
}
