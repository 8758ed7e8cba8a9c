/*
 * Carries a categorized service failure as an unchecked exception. It can be enriched from a JSON
 * error body shaped like {"message": ..., "description": ..., "params": [...]}, which fills
 * detailedMessage, description and params.
 */
package com.google.android.vending.licensing.antares.lvllibmwk2;

import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiException extends RuntimeException {
    final List<String> params = Lists.newArrayList();
    private final Type type;
    private String description;
    private String detailedMessage;

    public ApiException(final Type type, final Exception e, final String response) {
        this(type, e);
        try {
            parseErrors(response);
        } catch (final Exception e1) {
            e1.printStackTrace();
            Type fallbackType = Type.Unknown;
        }
    }

    /**
     * Used by forMessage: the type is always Server, and the error text is stored as the detailed
     * message without parsing.
     */
    public ApiException(final Exception e, final String error) {
        this(Type.Server, e);
        detailedMessage = error;
    }

    public List<String> getParams() {
        return params;
    }

    public ApiException(final Type type, final Exception e) {
        super(e);
        this.type = type;
    }

    /**
     * Given {"message":"m","params":["a","b"]}, detailedMessage becomes "m", description becomes
     * "" because optString defaults to empty, and params gains "a" and "b". Without a params
     * array, getJSONArray throws after the two strings are set, so they keep their values and
     * params stays empty.
     */
    private void parseErrors(final String response) throws JSONException {
        final JSONObject json = new JSONObject(response);
        detailedMessage = json.optString("message");
        description = json.optString("description");
        final JSONArray jsonArray = json.getJSONArray("params");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                params.add(jsonArray.getString(i));
            }
        }
    }

    public String getDescription() {
        return description;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    /**
     * Compares against getMessage(), not detailedMessage. With the cause constructor that is the
     * cause's toString(), so exceptions from forMessage report "java.lang.RuntimeException".
     */
    public boolean is(final String errorType) {
        return errorType.equals(this.getMessage());
    }

    public boolean isDetailedMsg(final String errorDetail) {
        return errorDetail.equals(detailedMessage);
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ApiException(params=" + this.getParams() + ", description=" + this.getDescription() + ", detailedMessage=" + this.getDetailedMessage() + ", type=" + this.getType() + ")";
    }

    public static ApiException forMessage(final String error) {
        return new ApiException(new RuntimeException(), error);
    }

    public enum Type {
        BadCredentials,
        Unauthorized,
        Unknown,
        Network,
        NotFound,
        Server, NoNetwork, DevicesLimitReached
    }
}
