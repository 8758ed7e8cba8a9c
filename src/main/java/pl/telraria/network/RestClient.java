/*
 * Builds and holds the Retrofit implementation of ApiConnector on top of an OkHttp client with
 * 60-second timeouts. An OkHttp interceptor stamps each request with User-Agent. A Retrofit
 * interceptor adds Basic Authorization from the stored or default credentials, a device-info
 * header, the platform query parameter and the session token. The endpoint URL and credentials
 * come from preferences, with string-resource defaults. setNewApiUrl stores new values and
 * rebuilds the client. setup runs after injection, loads the saved token and does the first build.
 * The token is read on every request, so setToken needs no rebuild.
 */
package pl.telraria.network;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pl.telraria.app.App;
import pl.telraria.app.R;
import pl.telraria.manager.DeviceInfoProvider;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

import timber.log.Timber;

@EBean
public class RestClient {

    /**
     * Sent as the "platform" query parameter on every request.
     */
    private static final String PLATFORM = "ANDROID";

    /**
     * When true, Retrofit logs full requests and responses, bodies included.
     */
    private static final boolean PRETTY_LOGS = false;
    @RootContext
    protected App context;
    @Bean
    protected DeviceInfoProvider deviceInfoProvider;
    @Bean
    protected Strings strings;
    @Bean
    protected ToastUtils toastUtils;
    @Pref
    protected PreferencesManager_ preferencesManager;
    /**
     * Replaced on every createNewInstance, so a reference held elsewhere can point at an older
     * client.
     */
    protected OkHttpClient okHttpClient;
    private ApiConnector api;
    private String userAgent;
    /**
     * Read by the request interceptor on each call. It is volatile so a token set on one thread is
     * seen by requests running on another.
     */
    private volatile String token;
    /**
     * The one date pattern used both to write and to parse dates in API JSON.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private String apiDeviceInfo;

    public ApiConnector getApi() {
        return api;
    }

    /**
     * In seconds. It applies to connect, read and write.
     */
    private static final long TIMEOUT = 60;

    @AfterInject
    protected void setup() {
        // Produces "<package name> 2.4.20(260)", which the OkHttp interceptor sends as User-Agent.
        userAgent = String.format("%s %s(%d)", context.getPackageName(), "2.4.20",
                Integer.valueOf(260));
        // Loads the saved token before the first build, so the first requests are already
        // authenticated.
        token = preferencesManager.token().get();
        createNewInstance();
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Rebuilds both the OkHttp client and api. ApiConnector references obtained earlier keep the
     * old URL and client.
     */
    public void createNewInstance() {
        Timber.i("create new client instance ");
        final RestAdapter.Builder builder = createRestAdapterBuilder();
        api = builder.build().create(ApiConnector.class);
    }

    /**
     * Builds on first use if setup has not created a client yet.
     */
    public OkHttpClient getHttpClient() {
        if (okHttpClient == null)
            createNewInstance();
        return okHttpClient;
    }

    private String getApiDeviceInfo() {
        return apiDeviceInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private RestAdapter.Builder createRestAdapterBuilder() {
        // Each field has ';' replaced with '_' so the separator stays unambiguous, e.g. agent
        // "a;b" and OS "Android" give "a_b;Android;…;" with a trailing ';'.
        this.apiDeviceInfo = deviceInfoProvider.getAgent().replace(";", "_") + ";" +
                deviceInfoProvider.getOs().replace(";", "_") + ";" +
                deviceInfoProvider.getOsVersion().replace(";", "_") + ";"
                + deviceInfoProvider.getMaker().replace(";", "_") + ";";

        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
        // Adds User-Agent at the OkHttp layer, so every request sent through this client carries
        // it.
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Request request = chain.request();
                final Request newRequest = request.newBuilder()
                        .addHeader("User-Agent", userAgent)
                        .build();
                return chain.proceed(newRequest);
            }
        });
        okHttpClient.setRetryOnConnectionFailure(true);
        okHttpClient.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        // The endpoint is read only here, which is why a URL change needs createNewInstance.
        return new RestAdapter.Builder().setLogLevel(PRETTY_LOGS ? RestAdapter.LogLevel.FULL :
                RestAdapter.LogLevel.NONE)
                .setEndpoint(getApiUrl()).setClient(new OkClient(okHttpClient))
                .setErrorHandler(new ApiErrorHandler(context))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade facade) {
                        // getCredentials always begins with "Basic ", so this check passes and
                        // Authorization is sent on every request.
                        if (!TextUtils.isEmpty(getCredentials())) {
                            facade.addHeader("Authorization", getCredentials());
                        }
                        if (!TextUtils.isEmpty(getApiDeviceInfo())) {
                            facade.addHeader("API-DeviceInfo", getApiDeviceInfo());
                        }
                        facade.addQueryParam("platform", PLATFORM);
                        // Read per request, so a null or empty token simply leaves the header out.
                        if (!TextUtils.isEmpty(token)) {
                            facade.addHeader("API-Authentication", token);
                        }
                    }
                }).setConverter(new GsonConverter(gson) {
                    @Override
                    public Object fromBody(TypedInput body, Type type)
                            throws ConversionException {
                        return super.fromBody(body, type);
                    }
                });
    }

    public String getCredentials() {
        // NO_WRAP keeps newlines out of the Base64 text, which a header value cannot contain.
        return "Basic " + Base64.encodeToString(getApiCredentials().getBytes(), Base64.NO_WRAP);
    }

    public void setNewApiUrl(String url, String creds) {
        Timber.i("set nre api " + url);
        // Both preferences are written before the rebuild, because the builder reads the URL and
        // each request reads the credentials.
        preferencesManager.apiCredentials().put(creds);
        preferencesManager.apiUrl().put(url);
        createNewInstance();
    }

    public String getApiCredentials() {
        // Falls back to the resource default when no value is stored.
        return preferencesManager.apiCredentials().getOr(getDefaultApiCredentials());
    }

    public String getApiUrl() {
        return preferencesManager.apiUrl().getOr(getDefaultApiUrl());
    }

    public String getDefaultApiUrl() {
        return strings.get(R.string.default_api_url);
    }

    public String getDefaultApiCredentials() {
        return strings.get(R.string.api_credentials);
    }

    /**
     * True only when both the credentials and the URL match their defaults.
     */
    public boolean isDefaultApi() {
        return Strings.equals(getApiCredentials(), getDefaultApiCredentials()) &&
                Strings.equals(getApiUrl(), getDefaultApiUrl());
    }

}
