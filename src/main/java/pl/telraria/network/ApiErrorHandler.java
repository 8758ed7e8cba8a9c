/*
 * Turns each Retrofit failure into an ApiException whose Type tells callers what went wrong, and
 * Retrofit throws that exception from the ApiConnector call. HTTP failures are sorted by status
 * code. For status 400 and for any status without its own case, the error body is read and handed
 * on to be parsed as JSON. Network failures check connectivity through the held context to tell
 * "offline" apart from other transport errors.
 */
package pl.telraria.network;

import android.content.Context;

import java.lang.ref.SoftReference;

import org.apache.commons.io.IOUtils;

import pl.telraria.utils.AndroidUtils;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

import timber.log.Timber;

public class ApiErrorHandler implements ErrorHandler {

    /**
     * A soft reference, so the handler does not keep the context alive. Once it is cleared,
     * network errors fall back to Type.Network.
     */
    SoftReference<Context> contextSoftReference;

    public ApiErrorHandler(Context context) {
        this.contextSoftReference = new SoftReference<Context>(context);
    }

    /**
     * Reads the whole error body as one string. Any failure, such as a missing response or an
     * unreadable body, yields null instead of an exception.
     */
    private String reToString(RetrofitError retrofitError) {
        try {
            return IOUtils.toString(retrofitError.getResponse().getBody().in());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public Throwable handleError(RetrofitError error) {
        Timber.i("error message: " + error.getMessage());
        Timber.i("error kind: " + error.getKind());
        if (error.getResponse() != null) {
            Timber.i("error http status: " + error.getResponse().getStatus());
        }
        Timber.i("error localized message: " + error.getLocalizedMessage());
        Timber.i("error success type: " + error.getSuccessType());
        // HTTP-kind errors in Retrofit carry a response, so the status below is read without a
        // null check.
        if (error.getKind() == RetrofitError.Kind.HTTP) {
            if (error.getResponse().getStatus() == 401) {
                return new ApiException(ApiException.Type.Unauthorized, error);
            } else if (error.getResponse().getStatus() == 404) {
                return new ApiException(ApiException.Type.NotFound, error);
            } else if (error.getResponse().getStatus() == 403) {
                return new ApiException(ApiException.Type.BadCredentials, error);
            } else if (error.getResponse().getStatus() == 400) {
                String response_error = reToString(error);
                Timber.i("error response body: " + response_error);
                return new ApiException(ApiException.Type.Server, error, response_error);
            } else {
                String response_error1 = reToString(error);
                Timber.i("error response body: " + response_error1);
                return new ApiException(ApiException.Type.Unknown, error, response_error1);
            }
        } else {
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                if (contextSoftReference.get() != null) {
                    if (AndroidUtils.isInternetOnline(contextSoftReference.get())) {
                        return new ApiException(ApiException.Type.Network, error);
                    } else {
                        return new ApiException(ApiException.Type.NoNetwork, error);
                    }
                } else {
                    return new ApiException(ApiException.Type.Network, error);
                }
            }
            // Conversion and unexpected errors both land here.
            return new ApiException(ApiException.Type.Unknown, error);
        }
    }
}
