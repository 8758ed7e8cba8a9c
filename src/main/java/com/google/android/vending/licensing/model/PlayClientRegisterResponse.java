/*
 * Registration result created through the Lombok builder, since the all-args constructor is
 * package-private; Lombok also generates a getter for every field.
 */
package com.google.android.vending.licensing.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
public class PlayClientRegisterResponse {

    private int resultCode;
    private String msg;
    private String token;
    private String uid;
    private String license;
    private boolean exists;
    private boolean maxDevExceeded;
    private String playUid;

}
