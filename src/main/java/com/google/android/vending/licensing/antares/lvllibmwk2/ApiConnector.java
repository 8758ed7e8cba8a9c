/*
 * Declares the service endpoints as a Retrofit interface. RestClientMwk turns it into a live
 * object whose methods each run one synchronous HTTP call relative to the configured endpoint. On
 * failure they throw the ApiException built by ApiErrorHandler.
 */
package com.google.android.vending.licensing.antares.lvllibmwk2;

import com.google.android.vending.licensing.model.ApiVersion;
import com.google.android.vending.licensing.model.DeviceCheckResponse;
import com.google.android.vending.licensing.model.PlayClientRegisterResponse;
import com.google.android.vending.licensing.model.ProfilePlayDTO;
import com.google.android.vending.licensing.model.RegisterRequest;
import com.google.android.vending.licensing.model.RegisterResponse;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ApiConnector {
    String BASE_PATH = "/mapi";
    String PROFILE = BASE_PATH + "/profile";
    /**
     * CLIENTS and CLIENT differ only by the trailing s and lead to different path trees; only
     * authorizePlay uses CLIENTS, as in POST /mapi/clients/maybe_new_play.
     */
    String CLIENTS = BASE_PATH + "/clients";
    String CLIENT = BASE_PATH + "/client";

    @GET(BASE_PATH + "/version")
    ApiVersion getApiVersion();

    @GET(PROFILE + "/list")
    List<ProfilePlayDTO> getProfiles();

    @GET(PROFILE + "/list_connected")
    List<ProfilePlayDTO> getConnectedProfiles();

    @POST(CLIENT + "/device/register")
    RegisterResponse registerDevice(@Body RegisterRequest request);

    /**
     * Returns the raw Response, so no body conversion is done for this call.
     */
    @GET(CLIENT + "/device/unregister/{token}")
    Response unregisterDevice(@Path("token") String deviceToken);

    @GET(CLIENT + "/device/check/{token}")
    DeviceCheckResponse checkDevice(@Path("token") String deviceToken);

    @POST(CLIENTS + "/maybe_new_play")
    PlayClientRegisterResponse authorizePlay(@Body RegisterRequest request);
}
