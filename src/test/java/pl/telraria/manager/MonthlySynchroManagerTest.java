package pl.telraria.manager;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.activity.MainActivity_;
import standin.ApiServer;

/** The subscription's end draws near: once a reminder is shown, the next comes a week before the end. */
@RunWith(RobolectricTestRunner.class)
public class MonthlySynchroManagerTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void nextReminderComesSevenDaysBeforeExpiry() throws Exception {
        server = AppStart.registered(Boards.ANIMALS);
        ActivityController<MainActivity_> controller = AppStart.operational();
        PreferencesManager_ prefs = new PreferencesManager_(AppStart.app());
        // The reminder set when the licence date came with the sync is now due.
        prefs.nextExpirationReminder().put(LocalDateTime.now().minusMinutes(1).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));

        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        LocalDateTime expiry = LocalDateTime.parse(prefs.expirationDate().get());
        assertEquals(expiry.minusDays(7).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME), prefs.nextExpirationReminder().get());
    }
}
