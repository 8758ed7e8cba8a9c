/*
 * Reports device details, namely OS name and version, manufacturer, a model string, build
 * fingerprint and device id. It decides pro status by looking up the device id in a fixed set.
 */
package pl.telraria.manager;

import android.os.Build;

import com.google.common.collect.Sets;

import java.util.Set;

import pl.telraria.app.App;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.Strings;

public class DeviceInfoProvider {

    protected Strings strings;
    protected App context;
    protected AndroidUtils androidUtils;

    /**
     * Raw set of two device ids; isProUser tests membership with the id from AndroidUtils.
     */
    final Set proDeviceIds = Sets.newHashSet("a1b2c3d4e5f60001","a1f93d4ee2ed7dcd");

    public boolean isProUser(){
        return proDeviceIds.contains(androidUtils.getDeviceId(context));
    }

    public String getOsVersion(){return Build.VERSION.RELEASE;}

    public String getOs(){return "Android";}

    public String getAgent(){
        // Any semicolons left in the model string become underscores.
        return formatModel(Build.MODEL,getMaker()).replace(";", "_");
    }

    public String getMaker(){
        return strings.toFirstLetterUpperCase(android.os.Build.MANUFACTURER);
    }

    /**
     * Strips the maker name in its given, lower and upper case and then trims the result. Example:
     * MODEL "acme X1" with MANUFACTURER "acme" gives maker "Acme"; removing "Acme", "acme" and
     * "ACME" leaves " X1", trimmed to "X1".
     */
    private String formatModel(String model, String maker) {

        return model
                .replace(maker, "")
                .replace(maker.toLowerCase(), "")
                .replace(maker.toUpperCase(), "")
                .trim();
    }

    public String getUid(){return androidUtils.getDeviceId(context);}

    public String getFingerprint(){return Build.FINGERPRINT;}
}
