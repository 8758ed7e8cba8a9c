/*
 * Decides, from date-times stored in preferences as ISO local date-time strings, when the monthly
 * account synchronization is due, when an unsynced user gets locked, when the subscription expires
 * and when to show the next expiration reminder. Each check parses the stored string and compares
 * it with LocalDateTime.now(), where a negative Duration from now means the moment has passed.
 * prolongateNextSynchroTime moves the synchro and blocking dates, and updateExpirationDate moves
 * the expiration and reminder dates. A remote check goes through checkBkg to onSuccess or onError,
 * and both post a Changed event on the bus.
 */
package pl.telraria.manager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient;
import pl.telraria.utils.EventBus;

import timber.log.Timber;

import static org.threeten.bp.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME;

/**
 * MonthlySynchro manager checks whether monthly synchronization of user account is required,
 * when the next one will be required and when user should be locked, if not synced yet.
 */
public class MonthlySynchroManager {

    /**
     * Window before expiration inside which reminders repeat quickly; for example, with 20 days
     * left the next reminder lands at expiration minus 7 days, and with 3 days left it lands one
     * minute from now.
     */
    public static final int DURATION_BEFORE_LAST_EXP_REMINDER_DAYS = 7;
    public static final int TEST_DURATION_BEFORE_LAST_EXP_REMINDER_MIN = 5;

    /**
     * A freshly stored expiration date gets its first reminder 20 minutes later.
     */
    public static final int NEXT_EXP_REMINDER_AFTER_UPDATE_MIN = 20;
    public static final int TEST_NEXT_EXP_REMINDER_AFTER_UPDATE_WHEN_LAST_MIN = 1;

    /**
     * 24 hours in seconds, the width of the "very close to lock" window used by
     * isLastTimeBeforeLock.
     */
    public static final int DURATION_VERY_CLOSE_BEFORE_LOCK_SEC = 24 * 60 * 60;

    public static final int NEXT_SYNC_REMINDER_AFTER_DISMISS_MINS = 10;//10min
    public static final int NEXT_EXP_REMINDER_AFTER_UPDATE_WHEN_LAST_DAYS = 1;//1 day
    public static final int NEXT_SYNC_REMINDER_AFTER_SYNC_DAYS = 30;//30 days
    public static final int DURATION_TO_LOCK_WHEN_USER_NOT_SYNCED_WEEKS = 1;//1 week

    public enum Type {Short, Month}

    /**
     * These dependencies are assigned from outside and are used without null checks, so they must
     * be set before any method runs.
     */
    protected PreferencesManager_ preferencesManager;
    protected RestClient restClient;
    protected EventBus bus;
    protected ErrorManager errorManager;

    /**
     * Held in memory only, not in preferences, so it starts false for every new instance.
     */
    private boolean popupShown = false;

    public boolean isPopupShown() {
        return popupShown;
    }

    public void setPopupShown(boolean popupShown) {
        this.popupShown = popupShown;
    }

    /**
     * Set by onError and cleared only by clearError; a later onSuccess leaves it in place.
     */
    protected String error;

    public String getError() {
        return error;
    }

    public boolean isMonthlySynchroRequired() {
        if (preferencesManager.nextSynchroDateTime().exists()) {
            LocalDateTime monthlySyncTime = LocalDateTime.parse(preferencesManager.nextSynchroDateTime().get());
            // Strictly negative means the stored time is before now; an equal time gives zero, so
            // the method still returns false at that exact instant, and a missing entry also gives
            // false.
            if (Duration.between(LocalDateTime.now(), monthlySyncTime).isNegative()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the lock is very close - should be checked if isSynchroLock() returned false;
     * The lock is very close when the locking date is not in the past and is at most 24 hours ahead.
     *
     * @return true when the locking date is within the next 24 hours.
     */
    public boolean isLastTimeBeforeLock() {
        if (preferencesManager.synchroBlockingDate().exists()) {
            LocalDateTime blockTime = LocalDateTime.parse(preferencesManager.synchroBlockingDate().get());
            // Positive while the blocking date is still ahead of now, negative once it has passed.
            Duration durationSinceBlock = Duration.between(LocalDateTime.now(), blockTime);
            // Example: a block 23 h ahead gives 82800 s, which is within 86400, so true; 25 h
            // ahead gives false; once the date has passed the duration is negative, so this
            // returns false while isSynchroLock returns true.
            if (!durationSinceBlock.isNegative() && durationSinceBlock.getSeconds() <= DURATION_VERY_CLOSE_BEFORE_LOCK_SEC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if user should be locked
     *
     * @return true when user should ba locked.
     */
    public boolean isSynchroLock() {
        if (preferencesManager.synchroBlockingDate().exists()) {
            LocalDateTime blockTime = LocalDateTime.parse(preferencesManager.synchroBlockingDate().get());
            return Duration.between(LocalDateTime.now(), blockTime).isNegative();
        }
        return false;
    }

    public boolean isApplicationExpired() {
        if (preferencesManager.expirationDate().exists()) {
            LocalDateTime expirationDate = LocalDateTime.parse(preferencesManager.expirationDate().get());
            return Duration.between(LocalDateTime.now(), expirationDate).isNegative();
        }
        return false;
    }

    /**
     * Prologate next monthly synchronization time
     */
    public void prolongateNextSynchroTime(Type type) {
        // now is captured once, so the logged value matches the stored one.
        LocalDateTime now = LocalDateTime.now();
        if (type == Type.Short) {
            preferencesManager.nextSynchroDateTime().put(now.plusMinutes(NEXT_SYNC_REMINDER_AFTER_DISMISS_MINS).format(ISO_LOCAL_DATE_TIME));
            Timber.d("prolongateNextSynchroTime= " + now.plusMinutes(NEXT_SYNC_REMINDER_AFTER_DISMISS_MINS).format(ISO_LOCAL_DATE_TIME));
            // Repeated Short prolongations keep the first deadline, so dismissing again only
            // pushes the reminder back by 10 minutes and the lock still comes one week after the
            // first dismissal.
            if (!preferencesManager.synchroBlockingDate().exists()) {
                //ustawiam, tylko jak nie ma juz ustawionej
                Timber.d("Ustawianie granicznego czasu synchronizacji");
                preferencesManager.synchroBlockingDate().put(now.plusWeeks(DURATION_TO_LOCK_WHEN_USER_NOT_SYNCED_WEEKS).format(ISO_LOCAL_DATE_TIME));
            }
        } else if (type == Type.Month) {
            preferencesManager.nextSynchroDateTime().put(now.plusDays(NEXT_SYNC_REMINDER_AFTER_SYNC_DAYS).format(ISO_LOCAL_DATE_TIME));
            Timber.d("prolongateNextSynchroTime= " + now.plusDays(NEXT_SYNC_REMINDER_AFTER_SYNC_DAYS).format(ISO_LOCAL_DATE_TIME));
            // After a month prolongation, isSynchroLock and isLastTimeBeforeLock return false
            // until a later Short call sets a new deadline.
            clearSynchroBlockingDate();
        }
    }

    /**
     * A null date keeps the stored state unchanged, and an empty date wipes both the date and its
     * reminder. Any other string is stored without parsing, so it must be ISO local date-time or
     * the later parse in the checks will throw.
     */
    public void updateExpirationDate(String expDate) {
        if (expDate == null) {
            return;
        }
        LocalDateTime now = LocalDateTime.now();
        if (expDate.isEmpty()) {
            clearExpirationData();
        } else {
            preferencesManager.expirationDate().put(expDate);
            updateNextExpirationReminder(now.plusMinutes(NEXT_EXP_REMINDER_AFTER_UPDATE_MIN));
        }
    }

    private void updateNextExpirationReminder(LocalDateTime time) {
        preferencesManager.nextExpirationReminder().put(time.format(ISO_LOCAL_DATE_TIME));
    }

    /**
     * Stays true once the reminder time has passed, until expirationReminderShown moves the
     * reminder forward.
     */
    public boolean shouldShowExpirationReminder() {
        if (preferencesManager.nextExpirationReminder().exists()) {
            LocalDateTime reminderDuration = LocalDateTime.parse(preferencesManager.nextExpirationReminder().get());
            return Duration.between(LocalDateTime.now(), reminderDuration).isNegative();
        }
        return false;
    }

    public void expirationReminderShown() {
        calculateNextExpirationReminder();
    }

    private void calculateNextExpirationReminder() {
        LocalDateTime now = LocalDateTime.now();
        // Expects a stored, parseable expiration date.
        LocalDateTime expiration = LocalDateTime.parse(preferencesManager.expirationDate().get());

        // Time left below 7 days, including an already past expiration, schedules the next
        // reminder one minute from now.
        if (Duration.between(now, expiration).compareTo(Duration.ofDays(DURATION_BEFORE_LAST_EXP_REMINDER_DAYS)) < 0) {
            updateNextExpirationReminder(now.plusMinutes(TEST_NEXT_EXP_REMINDER_AFTER_UPDATE_WHEN_LAST_MIN));
        } else {
            updateNextExpirationReminder(expiration.minusDays(DURATION_BEFORE_LAST_EXP_REMINDER_DAYS));
        }
    }

    /**
     * Only ApiException goes to onError; any other exception from the call propagates to the
     * caller.
     */
    protected void checkBkg(String license) {
        try {
            onSuccess(restClient.getApi().checkSubscriptionDate(license).getDate());
        } catch (ApiException e) {
            onError(e);
        }
    }

    /**
     * A null date from the response leaves the stored expiration untouched, but listeners are
     * still notified.
     */
    protected void onSuccess(String expDate) {
        updateExpirationDate(expDate);
        notifyStateChanged();
    }

    protected void onError(Exception e) {
        if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The cast selects the ApiException overload of getErrorText.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            error = errorManager.getErrorText(apiException);
        } else {
            error = errorManager.getErrorText(e);
        }
        // Posting on failure as well lets listeners read getError and refresh.
        notifyStateChanged();
    }

    public void clearError() {
        error = null;
    }

    public boolean hasExpirationDate() {
        // An empty stored string counts as no expiration date.
        return preferencesManager.expirationDate().exists() && !preferencesManager.expirationDate().get().isEmpty();
    }

    public String getExpirationDate() {
        return preferencesManager.expirationDate().get();
    }

    public String getExpirationReminderText() {
        return "Używasz wersji MÓWika w trybie subskrypcji. Po jej wygaśnięciu aplikacja przestanie działać.\n" +
                "Datę wygaśnięcia aplikacji możesz sprawdzić w ustawieniach, w sekcji 'O aplikacji'.\n" +
                "Będziemy przypominać o zbliżającym się końcu subskrypcji.";
    }

    /**
     * Carries no data; receivers query the manager for the new state.
     */
    public class Changed {
    }

    private void notifyStateChanged() {
        bus.post(new Changed());
    }

    public void clearSynchroTime() {
        Timber.d("clearSynchroTime=");
        preferencesManager.nextSynchroDateTime().remove();
    }

    public void clearSynchroBlockingDate() {
        Timber.d("clearSynchroBlockingDate");
        preferencesManager.synchroBlockingDate().remove();
    }

    /**
     * Does not post Changed, unlike the remote check path.
     */
    public void onSyncSuccess(String expirationDate) {
        prolongateNextSynchroTime(Type.Month);
        updateExpirationDate(expirationDate);
    }

    /**
     * Leaves the synchro blocking date in place.
     */
    public void onDeviceUnregistered() {
        clearExpirationData();
        clearSynchroTime();
    }

    private void clearExpirationData() {
        preferencesManager.expirationDate().remove();
        preferencesManager.nextExpirationReminder().remove();
    }

    public void checkRemoteExpirationStatus() {
        // The stored display name is sent as the license argument.
        checkBkg(preferencesManager.displayName().get());
    }
}
