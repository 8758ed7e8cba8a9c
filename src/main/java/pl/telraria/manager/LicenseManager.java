package pl.telraria.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.vending.licensing.MwkDeviceLimiter;
import com.google.android.vending.licensing.antares.lvllibmwk2.ApiException;
import com.google.android.vending.licensing.antares.lvllibmwk2.RestClientMwk;
import com.google.android.vending.licensing.antares.lvllibmwk2.RestInfoPack;
import com.google.android.vending.licensing.model.PlayClientRegisterResponse;

import java.util.List;

import pl.telraria.app.BuildConfig;
import pl.telraria.app.R;
import pl.telraria.contract.Errors;
import pl.telraria.model.ProfileDTO;
import pl.telraria.network.RestClient;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Strings;

import timber.log.Timber;

/**
 * Play licence check of a Play licensing build. The licence server decides through
 * MwkDeviceLimiter. Only its LICENSED answer with a device token registers this device; every
 * other answer or failure leaves an error text. Every state change posts Changed on the bus.
 */
public class LicenseManager {

    /**
     * The licence server's "allowed" answer, the LICENSED code of Play licensing's Policy. Its
     * other answers (NOT_LICENSED 0x0231, RETRY 0x0123) refuse.
     */
    public static final int LICENSED = 0x0100;

    protected EventBus bus;
    protected PreferencesManager_ preferencesManager;
    protected DeviceInfoProvider deviceInfoProvider;
    protected RestClient restClient;
    protected Strings strings;
    protected ErrorManager errorManager;
    protected ProfileManager profileManager;
    protected MonthlySynchroManager monthlyManager;
    protected Context context;

    private boolean working;
    private String errorText;

    public boolean isWorking() {
        return working;
    }

    public String getErrorText() {
        return errorText;
    }

    /**
     * What to do about the current error; null when there is none.
     */
    public String getErrorHintText() {
        return errorText == null ? null : strings.get(R.string.license_error_hint);
    }

    /**
     * The Play user id the licence server gave this device, or null before any answer.
     */
    public String getPlayUserId() {
        return preferencesManager.playUid().getOr(null);
    }

    /**
     * Ignored while a check is running. Progress is announced before the background request.
     */
    public void doCheck() {
        if (working) {
            return;
        }
        working = true;
        errorText = null;
        notifyChanged();
        checkBkg(getPlayUserId());
    }

    protected void checkBkg(String playUserId) {
        final PlayClientRegisterResponse[] response = new PlayClientRegisterResponse[1];
        final ApiException[] exception = new ApiException[1];
        try {
            RestInfoPack info = getInfoPack();
            MwkDeviceLimiter limiter = new MwkDeviceLimiter(new RestClientMwk(info, context), info,
                    (rsp, e) -> {
                        response[0] = rsp;
                        exception[0] = e;
                    });
            int result = limiter.isDeviceAllowed(playUserId);
            log("result " + result);
            if (result == LICENSED && response[0] != null && !TextUtils.isEmpty(response[0].getToken())) {
                PlayClientRegisterResponse rsp = response[0];
                // As in registration: the token goes to the client before the follow-up calls and
                // is saved only when they all succeed.
                restClient.setToken(rsp.getToken());
                onLicensed(rsp, restClient.getApi().getProfiles(), restClient.getApi().getConnectedProfiles(),
                        restClient.getApi().checkSubscriptionDate(rsp.getLicense()).getDate());
            } else if (exception[0] != null) {
                onRefused(getErrorText(exception[0]));
            } else {
                onRefused(response[0] != null && !TextUtils.isEmpty(response[0].getMsg())
                        ? response[0].getMsg() : strings.get(R.string.error_invalid_license));
            }
        } catch (pl.telraria.network.ApiException e) {
            onRefused(errorManager.getErrorText(e));
        } catch (RuntimeException e) {
            onRefused(errorManager.getErrorText(e));
        }
    }

    protected void onLicensed(PlayClientRegisterResponse rsp, List<ProfileDTO> profiles,
                              List<ProfileDTO> connectedProfiles, String date) {
        working = false;
        preferencesManager.token().put(rsp.getToken());
        preferencesManager.displayName().put(rsp.getLicense());
        if (rsp.getPlayUid() != null) {
            preferencesManager.playUid().put(rsp.getPlayUid());
        }
        monthlyManager.updateExpirationDate(date);
        profileManager.saveProfileList(profiles, connectedProfiles);
        profileManager.setDefaultProfile();
        monthlyManager.prolongateNextSynchroTime(MonthlySynchroManager.Type.Month);
        log("licensed, token saved");
        notifyChanged();
    }

    protected void onRefused(String text) {
        working = false;
        errorText = text;
        log("refused: " + text);
        notifyChanged();
    }

    private String getErrorText(ApiException e) {
        if (Errors.InvalidLicense.equals(e.getDetailedMessage())) {
            return strings.get(R.string.error_invalid_license);
        }
        switch (e.getType()) {
            case NoNetwork:
                return strings.get(R.string.error_no_network);
            case Network:
                return strings.get(R.string.error_network);
            case Server:
                return strings.get(R.string.error_server);
            default:
                return strings.get(R.string.error_unknown);
        }
    }

    /**
     * Built for every check, so a changed server address applies.
     */
    private RestInfoPack getInfoPack() {
        return RestInfoPack.builder()
                .agent(deviceInfoProvider.getAgent())
                .os(deviceInfoProvider.getOs())
                .osVersion(deviceInfoProvider.getOsVersion())
                .maker(deviceInfoProvider.getMaker())
                .fingerprint(deviceInfoProvider.getFingerprint())
                .uid(deviceInfoProvider.getUid())
                .apiUrl(restClient.getApiUrl())
                .defaultApiUrl(restClient.getDefaultApiUrl())
                .apiCredentials(restClient.getApiCredentials())
                .packageName(context.getPackageName())
                .versionName(BuildConfig.VERSION_NAME)
                .versionCode(BuildConfig.VERSION_CODE)
                .language(BuildConfig.LANG_CODE)
                .debug(BuildConfig.DEBUG)
                .build();
    }

    private void notifyChanged() {
        bus.post(new Changed());
    }

    private void log(String s) {
        Timber.i("LICMAN " + s);
    }

    public class Changed {
    }
}
