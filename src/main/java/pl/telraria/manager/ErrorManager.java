/*
 * Turns exceptions into user-facing messages. For an ApiException, the invalid-PIN,
 * invalid-license and update-required codes take priority over the exception type. Otherwise the
 * type picks the message, and server errors are refined by their code. Any other Exception is
 * reported to Crashlytics and shown as the unknown-error text plus its message. The message fields
 * must hold their texts before getErrorText is called.
 */
package pl.telraria.manager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import pl.telraria.app.R;
import pl.telraria.network.ApiException;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.Strings;

public class ErrorManager {
	protected Strings strings;
	
	protected String errorInvalidPin;
	protected String errorNetwork;
	protected String errorNoNetwork;
	protected String errorInvalidLicense;
	protected String errorServer;
	protected String errorUnknown;
	protected String errorDevicesLimit;
	protected String errorDeviceNotExists;
	protected String errorUpdateRequired;
	protected String errorNoChange;
	
	protected AndroidUtils androidUtils;
	

	/**
	 * Example: a Server-type exception with code error.noChange returns errorNoChange, but with
	 * code error.invalidPin it returns errorInvalidPin from the first check, whatever its type.
	 */
	public String getErrorText(ApiException exception){
		String ret = getServerErrorString(exception);
		if(ret!=null)
			return ret;
		if(exception.getType()==ApiException.Type.Network)
			return errorNetwork;
		else if(exception.getType()==ApiException.Type.NoNetwork)
			return errorNoNetwork;
		else if(exception.getType()==ApiException.Type.Server){
			if(exception.is("error.maxAllowedDevicesExceeded"))
				return errorDevicesLimit;
			else if(exception.is("error.deviceNotExists"))
				return errorDeviceNotExists;
			else if(exception.is("error.noChange"))
				return errorNoChange;
			else
				return errorServer;
		}
		else
			return errorUnknown;
	}

	/**
	 * The license case also matches on the detailed message. Returns null when no code matches,
	 * letting the caller fall back to the type.
	 */
	private String getServerErrorString(ApiException e){
		if(e.is("error.invalidPin"))
			return errorInvalidPin;
		else if(e.is("error.invalidLicense") || e.isDetailedMsg("error.invalidLicense"))
			return errorInvalidLicense;
		else if(e.is("error.updateRequired"))
			return errorUpdateRequired;

		return null;//not server error or unknown
	}
	
	/**
	 * Overload choice is made at compile time, so an ApiException held in an Exception-typed
	 * variable lands here. A null message is appended as the text "null".
	 */
	public String getErrorText(Exception exception){
		FirebaseCrashlytics.getInstance().recordException(exception);
		return strings.get(R.string.error_unknown)+"\n"+exception.getMessage();
	}
}
