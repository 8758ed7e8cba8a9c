/*
 * Asks a remote service whether a given store user may use this device. Device details from a
 * RestInfoPack and the user id go into one blocking POST through RestClientMwk's ApiConnector. The
 * outcome is handed to a BackendResponseCallback, and the server's result code becomes the return
 * value.
 */
package com.google.android.vending.licensing;

import com.google.android.vending.licensing.antares.lvllibmwk2.ApiException;
import com.google.android.vending.licensing.antares.lvllibmwk2.RestClientMwk;
import com.google.android.vending.licensing.antares.lvllibmwk2.RestInfoPack;
import com.google.android.vending.licensing.model.BackendResponseCallback;
import com.google.android.vending.licensing.model.PlayClientRegisterResponse;
import com.google.android.vending.licensing.model.RegisterRequest;

public class MwkDeviceLimiter implements DeviceLimiter {
    private RestInfoPack info;
    private RestClientMwk restClient;
    private BackendResponseCallback mResponseCallback;

    public MwkDeviceLimiter(RestClientMwk restClient, RestInfoPack info, BackendResponseCallback backendResponseCallback) {
        this.restClient = restClient;
        this.info = info;
        this.mResponseCallback = backendResponseCallback;
    }

    /**
     * Blocks the calling thread for the request, up to the client's timeouts. The callback gets
     * either the response with a null error, or a null response with the ApiException. On an
     * ApiException the fixed code 291 is returned instead of a server code.
     */
    @Override
    public int isDeviceAllowed(String userId) {
        try {
            final RegisterRequest request = RegisterRequest.builder().pin("")
                    .agent(info.getAgent())
                    .maker(info.getMaker())
                    .os(info.getOs())
                    .osVersion(info.getOsVersion())
                    .fingerprint(info.getFingerprint())
                    .uid(info.getUid())
                    .playUserId(userId)
                    .langCode(info.getLanguage())
                    .build();
            final PlayClientRegisterResponse response = restClient.getApi().authorizePlay(request);
            mResponseCallback.processResponse(response, null);
            return response.getResultCode();
        } catch (ApiException e) {
            mResponseCallback.processResponse(null, e);
            return 291;
        }
    }

}
