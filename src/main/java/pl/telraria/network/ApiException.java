/*
 * An unchecked exception raised from API calls. It carries a Type category and, when the server
 * sent a JSON error body, the server's code (detailedMessage), a description and a list of params.
 * Callers check the code with is or isDetailedMsg.
 */
package pl.telraria.network;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.ToString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@ToString
public class ApiException extends RuntimeException {

    public static enum Type {
        BadCredentials,
        Unauthorized,
        Unknown,
        Network,
        NotFound,
        Server,
        NoNetwork,
        DevicesLimitReached
    }

    public List<String> getParams() {
        return params;
    }

    /**
     * Filled only by parseErrors, so it is empty, never null, when no body was parsed.
     */
    final List<String> params = Lists.newArrayList();

    public String getDescription() {
        return description;
    }

    private String description;

    public String getDetailedMessage() {
        return detailedMessage;
    }

    private String detailedMessage;

    public Type getType() {
        return type;
    }

    private final Type type;

    /**
     * Every constructor goes through this one, so each ApiException is logged once at error level
     * when it is created.
     */
    public ApiException(Type type, Exception e) {
        super(e);
        this.type = type;
        Timber.e("REST ERROR: " + type + ", " + e.getMessage());
    }

    /**
     * Parse failures are caught, so constructing the exception never throws. Fields set before the
     * failure keep their values, e.g. a body without "params" still sets message and description
     * before getJSONArray throws.
     */
    public ApiException(Type type, Exception e, String errors) {
        this(type, e);
        try {
            Timber.i("Parse errors...");
            parseErrors(errors);
        } catch (Exception ex) {
            ex.printStackTrace();
            type = Type.Unknown;
        }
    }

    /**
     * Used when the server code is already known: the Type is Server and the code is stored
     * without any JSON parsing.
     */
    public ApiException(Exception e, String errorDetailedMsg) {
        this(Type.Server, e);
        this.detailedMessage = errorDetailedMsg;
    }

    /**
     * Expects an object like {"message":"CODE","description":"...","params":["a","b"]}. optString
     * gives "" for a missing key, while getJSONArray throws when "params" is absent.
     */
    private void parseErrors(String errors) throws JSONException {
        final JSONObject root = new JSONObject(errors);
        detailedMessage = root.optString("message");
        description = root.optString("description");
        final JSONArray array = root.getJSONArray("params");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                params.add(array.getString(i));
            }
        }
    }

    /**
     * Compares with the server's code (detailedMessage). The code must be non-null.
     */
    public boolean is(String code) {
        return code.equals(detailedMessage);
    }

    public boolean isDetailedMsg(String code) {
        return code.equals(detailedMessage);
    }

    /**
     * Wraps a fresh RuntimeException so that a cause is always present, with Type Server and the
     * given code.
     */
    public static ApiException forMessage(String message) {
        return new ApiException(new RuntimeException(), message);
    }
}
