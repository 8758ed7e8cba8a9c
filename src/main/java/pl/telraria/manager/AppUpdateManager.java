package pl.telraria.manager;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import pl.telraria.app.BuildConfig;
import pl.telraria.model.AppVersionResponse;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient;

import timber.log.Timber;

/**
 * Keeps the newest application version the server names, and tells where this installation came
 * from, which decides how the user updates it.
 */
public class AppUpdateManager {

    /**
     * Installer sources. Google Play (under either of its installer names) updates the
     * application itself; an APK opened in the package installer, or one installed with no
     * installer named, is updated from the vendor's download page; any other installer is unknown.
     */
    public static final int INSTALLER_UNKNOWN = 0;
    public static final int INSTALLER_PLAY_STORE = 1;
    public static final int INSTALLER_PLAY_FEEDBACK = 2;
    public static final int INSTALLER_PACKAGE_INSTALLER = 3;
    public static final int INSTALLER_NONE = 4;

    protected RestClient restClient;
    protected PreferencesManager_ preferencesManager;

    public interface UpdateProvider {
        void actionUpdate();
    }

    /**
     * Asks the server for the newest version and keeps it in the lastAppVersion preference. A
     * failure keeps the version stored before.
     */
    public void getLastVersionNumberInternal() {
        try {
            AppVersionResponse rsp = restClient.getApi().getLastAppVersion();
            if (rsp != null && !TextUtils.isEmpty(rsp.getLastVersion())) {
                preferencesManager.lastAppVersion().put(rsp.getLastVersion());
                log("last version " + rsp.getLastVersion());
            }
        } catch (ApiException e) {
            log("last version not read: " + e);
        }
    }

    /**
     * True when no newer version is known: nothing stored yet, or this version is the same or
     * newer, compared number by number ("2.4.9" is older than "2.4.20").
     */
    public boolean isTheLatestVersion() {
        String last = preferencesManager.lastAppVersion().getOr("");
        if (TextUtils.isEmpty(last)) {
            return true;
        }
        return compareVersions(BuildConfig.VERSION_NAME, last) >= 0;
    }

    public int getInstallerSource(PackageManager packageManager, String packageName) {
        String installer;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = packageManager.getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                installer = packageManager.getInstallerPackageName(packageName);
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            log("installer not known: " + e);
            return INSTALLER_UNKNOWN;
        }
        log("installer " + installer);
        if (installer == null) {
            return INSTALLER_NONE;
        }
        switch (installer) {
            case "com.android.vending":
                return INSTALLER_PLAY_STORE;
            case "com.google.android.feedback":
                return INSTALLER_PLAY_FEEDBACK;
            case "com.google.android.packageinstaller":
            case "com.android.packageinstaller":
                return INSTALLER_PACKAGE_INSTALLER;
            default:
                return INSTALLER_UNKNOWN;
        }
    }

    /**
     * Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Integer.compare(versionPart(pa, i), versionPart(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void log(String s) {
        Timber.i("UPDMAN " + s);
    }
}
