/*
 * Response to registration, exposing the returned token and display name through getters only.
 */
package pl.telraria.model;

import lombok.Getter;

public class RegisterResponse {

    @Getter
    private String token;

    @Getter
    private String displayName;
}
