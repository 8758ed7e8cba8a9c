/*
 * Registers and unregisters this device with the server and keeps the progress and error state
 * that screens read through isWorking and getErrorText. register validates the pin, sets working
 * and builds a request from device info, then hands it to registerBkg. registerBkg checks the
 * server's minimum API version, registers, then fetches profiles, connected profiles and the
 * subscription date, and ends in onSuccess or onError. Unregistering follows the same version
 * check and then clears the stored token, optionally deleting stored voices and storage
 * directories. Each state change posts a Changed event on the bus so listeners re-read the state.
 */
package pl.telraria.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pl.telraria.app.R;
import pl.telraria.model.ProfileDTO;
import pl.telraria.model.RegisterRequest;
import pl.telraria.model.RegisterResponse;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class RegistrationManager
{

    protected EventBus bus;
    protected PreferencesManager_ preferencesManager;
    protected DeviceInfoProvider deviceInfoProvider;
    protected RestClient restClient;
    protected Strings strings;
    protected ErrorManager errorManager;
    protected StorageManager storageManager;
    protected ToastUtils toastUtils;
    protected ProfileManager profileManager;
    protected MonthlySynchroManager monthlyManager;
    protected Context context;
    private boolean working;
    private String errorText;

    public boolean isWorking() {
        return working;
    }

    /**
     * Calling this while a registration is in progress throws. A finished registration, whether it
     * succeeded or failed, resets working and allows a new attempt.
     */
    public void register(String pin) {
        if (working) {
            throw new RuntimeException("Already registering");
        }
        errorText = null;
        // The pin must start with the two-letter prefix, ignoring case. For example, "AN123"
        // passes, while "x" fails the length check and "bc12" fails the prefix check. On failure
        // only errorText changes and working stays false.
        if (TextUtils.isEmpty(pin) || pin.length() < 2 || !pin.substring(0, 2).equalsIgnoreCase(getPrefixForLang())) {
            errorText = strings.get(R.string.error_empty_pin);
            notifyChanged();
            return;
        }
        // working is set before the request is sent, so a second register call during the round
        // trip hits the check above.
        working = true;
        notifyChanged();
        RegisterRequest req = RegisterRequest.builder().pin(pin).agent(deviceInfoProvider.getAgent())
                .maker(deviceInfoProvider.getMaker()).os(deviceInfoProvider.getOs()).osVersion(deviceInfoProvider.getOsVersion())
                .fingerprint(deviceInfoProvider.getFingerprint()).uid(deviceInfoProvider.getUid()).build();
        registerBkg(req);
    }

    protected void registerBkg(RegisterRequest req) {
        try {
            // A server minimum version above the literal 1 ends as an update-required
            // ApiException, which goes to onError like any other API failure.
            if (1 < restClient.getApi().getApiVersion().getMinVersion()) {
                throw ApiException.forMessage("error.updateRequired");
            }
            final RegisterResponse rsp = restClient.getApi().registerDevice(req);
            log("token received");
            // The token is set on the client before the profile, connected-profile and
            // subscription calls made next. The arguments are evaluated left to right, so those
            // calls happen in that order.
            restClient.setToken(rsp.getToken());
            onSuccess(rsp, restClient.getApi().getProfiles(), restClient.getApi().getConnectedProfiles(), restClient.getApi().checkSubscriptionDate(rsp.getDisplayName()).getDate());
        } catch (ApiException e) {
            onError(e);
        }
    }

    /**
     * The caller supplies the token to unregister. Only an ApiException is routed to onError.
     */
    protected void unregisterBkg(String token, boolean deleteFiles) {
        try {
            if (1 < restClient.getApi().getApiVersion().getMinVersion()) {
                throw ApiException.forMessage("error.updateRequired");
            }
            restClient.getApi().unregisterDevice(token);
            onSuccess(deleteFiles);
        } catch (ApiException e) {
            onError(e);
        }
    }

    public String getErrorText() {
        return errorText;
    }

    public void clearError() {
        errorText = null;
        notifyChanged();
    }

    /**
     * Each directory delete has its own try, so a failure on common storage still lets profile
     * storage be attempted, and each failure shows a toast with the exception text. The token is
     * removed whether or not files are deleted, so isRegistered turns false afterwards.
     */
    protected void onSuccess(boolean deleteFiles) {
        working = false;

        if (deleteFiles) {
            preferencesManager.voiceNames().remove();
            preferencesManager.voices().remove();

            try {
                FileUtils.deleteDirectory(storageManager.getCommonStorage());
            } catch (final IOException e) {
                toastUtils.displayShort(context.getString(R.string.error_during_deleting) + e);
            }
            try {
                FileUtils.deleteDirectory(profileManager.getProfileStorage());
            } catch (final IOException e) {
                toastUtils.displayShort(context.getString(R.string.error_during_deleting) + e);
            }

        }

        preferencesManager.token().remove();
        monthlyManager.onDeviceUnregistered();
        notifyChanged();
    }

    /**
     * The message from ErrorManager is both shown as a long toast and kept for getErrorText until
     * clearError or the next register call.
     */
    protected void onError(final ApiException e) {
        working = false;
        errorText = errorManager.getErrorText(e);
        toastUtils.displayLong(errorText);
        notifyChanged();
    }

    /**
     * Profiles are saved before setDefaultProfile, so the default is chosen from the new list. The
     * Crashlytics user id falls back to a fixed marker string when no device id is stored.
     */
    protected void onSuccess(final RegisterResponse rsp, final List<ProfileDTO> profiles,
                             final List<ProfileDTO> connectedProfiles, final String date) {
        working = false;
        preferencesManager.token().put(rsp.getToken());
        preferencesManager.displayName().put(rsp.getDisplayName());
        monthlyManager.updateExpirationDate(date);
        log("registered, token saved");
        profileManager.saveProfileList(profiles, connectedProfiles);
        profileManager.setDefaultProfile();
        monthlyManager.prolongateNextSynchroTime(MonthlySynchroManager.Type.Month);
        FirebaseCrashlytics.getInstance().setUserId(preferencesManager.deviceId().getOr("EMPTY DEVID!"));
        notifyChanged();
    }

    /**
     * Changed carries no data, so listeners must query isWorking, getErrorText or isRegistered.
     */
    private void notifyChanged() {
        bus.post(new Changed());
    }

    private void log(final String s) {
        Timber.i("REGMAN " + s);
    }

    /**
     * Registration is judged only by whether a token is stored in preferences.
     */
    public boolean isRegistered() {
        return preferencesManager.token().exists();
    }

    private String getPrefixForLang() {
            return "an";
    }

    /**
     * A non-static inner class, so each event holds a reference to the manager that posted it.
     */
    public class Changed {
    }
}
