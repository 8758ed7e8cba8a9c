/*
 * Translates each Retrofit failure into an ApiException whose Type tells callers what went wrong;
 * Retrofit then throws that exception from the ApiConnector method that failed. Network failures
 * are split by the device's current connectivity, and HTTP failures by status code. For status 400
 * and for unmapped codes the response body is read as text, so ApiException can parse error
 * details from it.
 */
package com.google.android.vending.licensing.antares.lvllibmwk2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.SoftReference;

import org.apache.commons.io.IOUtils;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class ApiErrorHandler implements ErrorHandler {

    /**
     * Held softly so the handler does not keep the Context alive; once it is cleared, every
     * NETWORK error is reported as Type.Network.
     */
    SoftReference<Context> contextSoftReference;

    public ApiErrorHandler(Context context) {
        this.contextSoftReference = new SoftReference<>(context);
    }

    /**
     * Reads the whole error body as a string. Any failure, such as a missing body, is printed and
     * yields null; the ApiException constructor catches the resulting parse failure, so its
     * details simply stay unset.
     */
    private String reToString(RetrofitError cause) {
        try {
            return IOUtils.toString(cause.getResponse().getBody().in());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        cause.getResponse();

        switch (cause.getKind()) {
            case NETWORK:
                if (contextSoftReference.get() != null) {
                    ConnectivityManager cm = (ConnectivityManager) contextSoftReference.get().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null && ni.isConnected()) {
                        return new ApiException(ApiException.Type.Network, cause);
                    } else {
                        return new ApiException(ApiException.Type.NoNetwork, cause);
                    }
                } else {
                    return new ApiException(ApiException.Type.Network, cause);
                }

            case HTTP:
                if (cause.getResponse().getStatus() == 401)//unauthorised
                {
                    return new ApiException(ApiException.Type.Unauthorized, cause);
                } else if (cause.getResponse().getStatus() == 404)//not found
                {
                    return new ApiException(ApiException.Type.NotFound, cause);
                } else if (cause.getResponse().getStatus() == 403)//bad credentials
                {
                    return new ApiException(ApiException.Type.BadCredentials, cause);
                } else if (cause.getResponse().getStatus() == 400)//bad request, parsed as a server error
                {
                    String error = reToString(cause);
                    return new ApiException(ApiException.Type.Server, cause, error);
                } else {

                    String error = reToString(cause);
                    return new ApiException(ApiException.Type.Unknown, cause, error);
                }
            // Other kinds, such as conversion or unexpected errors, map to Unknown and no body is
            // read.
            default:
                return new ApiException(ApiException.Type.Unknown, cause);
        }
    }
}
