/*
 * String codes for error cases. Error is the bare "error" string, and every other code extends it
 * with a dot and a name.
 */
package pl.telraria.contract;

public interface Errors {
    String Error = "error";
    String DeviceNotExists = "error.deviceNotExists";
    String DevicesLimit = "error.maxAllowedDevicesExceeded";
    String InvalidLicense = "error.invalidLicense";
    String InvalidDeviceToRemove = "error.invalidTokenToRemove";
    String WrongPlayUid = "error.playUidWrongFormatOrNull";
    String NoChange = "error.noChange";
    String UpdateRequired = "error.updateRequired";
    String InvalidPin = "error.invalidPin";


    String SyncConflict = "error.syncConflict";

}
