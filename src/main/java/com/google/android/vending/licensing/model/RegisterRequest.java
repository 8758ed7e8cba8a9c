/*
 * Registration request payload with device, user and language details, built through its Lombok
 * builder because the constructor is package-private and no getters exist.
 */
package com.google.android.vending.licensing.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class RegisterRequest {


    private String pin;
    private String agent;
    private String uid;
    private String os;
    private String osVersion;
    private String maker;
    private String fingerprint;
    private String playUserId;
    private String langCode;
}
