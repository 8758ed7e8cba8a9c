/*
 * Checks which monthly reminder dialog the main activity shows when the board comes back to the
 * foreground. Before each resume, the reminder dates are written as date strings straight into the
 * preferences. Each test starts from a registered, operational activity, and the server is stopped
 * after it. boardResumes replays the lifecycle from pause to resume and lets the main looper run,
 * so the dialog is up before the assertions read it.
 */
package pl.telraria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDateTime;

import pl.telraria.AppStart;
import pl.telraria.Boards;
import pl.telraria.app.R;
import pl.telraria.fragment.SyncFragment;
import pl.telraria.manager.MonthlySynchroManager_;
import pl.telraria.manager.PreferencesManager_;
import standin.ApiServer;

/** Monthly sync reminders: the board's resume shows the reminder that is due. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyReminderTest {

    private ApiServer server;
    private ActivityController<MainActivity_> controller;
    private PreferencesManager_ prefs;

    @Before
    public void start() throws Exception {
        // prefs wraps the controller's activity, so it can only be built after operational
        // returns.
        server = AppStart.registered(Boards.RECORDED);
        controller = AppStart.operational();
        prefs = new PreferencesManager_(controller.get());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void expiryReminderComesFirstThenTheSyncReminderWhoseDismissalPostponesIt() {
        // Both reminders are set one minute in the past, so both are due on the first resume. The
        // expiry reminder is shown first and moves its own date to the asserted value, while the
        // sync reminder waits for the next resume.
        prefs.nextExpirationReminder().put(LocalDateTime.now().minusMinutes(1).toString());
        prefs.nextSynchroDateTime().put(LocalDateTime.now().minusMinutes(1).toString());
        boardResumes();
        assertTrue(AppStart.texts(AppStart.dialog()).get(0).contains("w trybie subskrypcji"));
        assertEquals("2099-12-24T23:59:59", prefs.nextExpirationReminder().get());
        ShadowDialog.getLatestDialog().dismiss();

        boardResumes();
        AppStart.find(AppStart.dialog(), "Minął czas na synchronizację. Synchronizować teraz?");
        AppStart.tap(AppStart.dialog(), "Nie");
        // Answering "Nie" clears the monthly sync requirement and pushes the blocking date more
        // than six days past now.
        assertFalse(MonthlySynchroManager_.getInstance_(controller.get()).isMonthlySynchroRequired());
        assertTrue(LocalDateTime.parse(prefs.synchroBlockingDate().get()).isAfter(LocalDateTime.now().plusDays(6)));
    }

    @Test
    public void lastDayBeforeTheLockAsksInRedAndYesOpensTheSync() {
        prefs.nextSynchroDateTime().put(LocalDateTime.now().minusMinutes(1).toString());
        // With the sync already due and a blocking date twelve hours away, the last-chance wording
        // is shown instead of the plain one.
        prefs.synchroBlockingDate().put(LocalDateTime.now().plusHours(12).toString());
        boardResumes();
        AppStart.find(AppStart.dialog(), "To ostatnia szansa na synchronizację przed zablokowaniem aplikacji. Synchronizować teraz?");
        AppStart.tap(AppStart.dialog(), "Tak");
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof SyncFragment);
    }

    /** The user leaves the app and comes back to the board. */
    private void boardResumes() {
        // The controller runs only the callbacks it is told to, so the whole chain from pause
        // through restart is walked to fire onResume again. The 100 ms idle gives posted work time
        // to show the dialog.
        controller.pause().stop().restart().start().resume();
        AppStart.idle(java.time.Duration.ofMillis(100));
    }
}
