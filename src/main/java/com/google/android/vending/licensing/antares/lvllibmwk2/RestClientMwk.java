/*
 * Builds and holds the Retrofit ApiConnector used to reach the service. It wires in an OkHttp
 * client with 60-second timeouts, a User-Agent header, per-request authentication and device
 * headers, ApiErrorHandler and a Gson converter. All settings come from a RestInfoPack read when
 * the adapter is built. The constructor builds it at once through setup, and createNewInstance
 * replaces both the HTTP client and the API object. The session token set through setToken is read
 * again on every request, so changing it needs no rebuild.
 */
package com.google.android.vending.licensing.antares.lvllibmwk2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class RestClientMwk {

    private static final long TIMEOUT = 60;
    private static final String PLATFORM = "ANDROID";
    private static final boolean PRETTY_LOGS = false;
    protected OkHttpClient okHttpClient;
    private RestInfoPack infoProvider;
    private ApiConnector api;
    private String userAgent;
    /**
     * Dates in JSON bodies are written and read with this pattern.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private String apiDeviceInfo;
    /**
     * Volatile so a value set on one thread is seen by the request interceptor running on others.
     */
    private volatile String token;

    SoftReference<Context> contextSoftReference;

    public RestClientMwk(final RestInfoPack infoProvider, Context context) {
        this.infoProvider = infoProvider;
        this.contextSoftReference = new SoftReference<>(context);
        setup();
    }

    public ApiConnector getApi() {
        return api;
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own fields are
     * initialised. The user agent is the package name, version name and version code, for example
     * "com.example.app 1.2(12)".
     */
    protected void setup() {
        this.userAgent = String.format("%s %s(%d)", infoProvider.getPackageName(), infoProvider.getVersionName(), infoProvider.getVersionCode());
        createNewInstance();
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void createNewInstance() {
        api = createRestAdapterBuilder().build().create(ApiConnector.class);
    }

    /**
     * Rebuilding when null also replaces the api object, so references taken earlier from getApi
     * keep the old client.
     */
    public OkHttpClient getHttpClient() {
        if (okHttpClient == null)
            createNewInstance();
        return okHttpClient;
    }

    private String getApiDeviceInfo() {
        return apiDeviceInfo;
    }

    private RestAdapter.Builder createRestAdapterBuilder() {
        // Semicolons inside each value become underscores so the four values stay separable by
        // ';'. For example, agent "a;b" and os "Android" make the string start with
        // "a_b;Android;". A null value among the four throws NullPointerException here.
        apiDeviceInfo = infoProvider.getAgent().replace(";", "_") + ";" +
                infoProvider.getOs().replace(";", "_") + ";" +
                infoProvider.getOsVersion().replace(";", "_") + ";" +
                infoProvider.getMaker().replace(";", "_") + ";";
        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                com.squareup.okhttp.Request original = chain.request();
                com.squareup.okhttp.Request request = original.newBuilder().addHeader("User-Agent", userAgent).build();
                return chain.proceed(request);
            }
        });
        okHttpClient.setRetryOnConnectionFailure(true);
        okHttpClient.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        return new RestAdapter.Builder()
                .setLogLevel(infoProvider.isDebug() ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
                .setEndpoint(getApiUrl())
                .setClient(new OkClient(okHttpClient))
                .setErrorHandler(new ApiErrorHandler(contextSoftReference.get()))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // getCredentials always starts with "Basic ", so this header is always
                        // sent; a null credential string fails with NullPointerException inside
                        // getCredentials instead.
                        if ((!TextUtils.isEmpty(getCredentials()))) {
                            request.addHeader("Authorization", getCredentials());
                        }
                        if ((!TextUtils.isEmpty(getApiDeviceInfo()))) {
                            request.addHeader("API-DeviceInfo", getApiDeviceInfo());
                        }
                        request.addQueryParam("platform", PLATFORM);
                        if ((!TextUtils.isEmpty(token))) {
                            request.addHeader("API-Authentication", token);
                        }
                    }
                })
                .setConverter(new GsonConverter(gson) {
                    @Override
                    public Object fromBody(TypedInput body, Type type) throws ConversionException {
                        Object res = super.fromBody(body, type);
                        return res;
                    }
                });
    }

    /**
     * Encodes the configured credential string as Base64 on a single line (NO_WRAP), giving the
     * value for an HTTP Basic Authorization header.
     */
    public String getCredentials() {
        return "Basic " + Base64.encodeToString(getApiCredentials().getBytes(), Base64.NO_WRAP);
    }

    public String getApiCredentials() {
        return infoProvider.getApiCredentials();
    }

    public String getApiUrl() {
        return infoProvider.getApiUrl();
    }

    public String getDefaultApiUrl() {
        return infoProvider.getDefaultApiUrl();
    }

    public String getDefaultApiCredentials() {
        return infoProvider.getApiCredentials();
    }

    public void setToken(final String tokenParam) {
        this.token = tokenParam;
    }
}
