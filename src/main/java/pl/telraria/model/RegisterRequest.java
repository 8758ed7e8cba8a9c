/*
 * Registration payload with device and PIN details. It is created only through the Lombok builder,
 * with no getters, and its toString prints it as JSON.
 */
package pl.telraria.model;

import lombok.Builder;

import pl.telraria.utils.ToStringHelper;

/**
 * Entity during API call
 */

@Builder
public class RegisterRequest {

    private String pin;
    private String agent;
    private String uid;
    private String os;
    private String osVersion;
    private String maker;
    private String fingerprint;

    @Override
    public String toString() {
        // Prints every field as JSON, including pin.
        return ToStringHelper.toJson(this);
    }
}
