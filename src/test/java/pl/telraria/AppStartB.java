package pl.telraria;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import pl.telraria.activity.MainActivity_;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.PreferencesManager_;
import standin.ApiServer;

/**
 * The host's part of a start, as Android does it: the manifest's content providers (WorkManager's
 * and ProcessLifecycleOwner's startup, Firebase) are created before the first activity, which
 * Robolectric leaves out; the server stand-in runs on this machine and the app is pointed at it.
 */
public final class AppStartB {

    private AppStartB() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void providers() {
        try {
            PackageInfo info = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = info.providers.clone();
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo provider : providers)
                Robolectric.buildContentProvider(Class.forName(provider.name)
                        .asSubclass(android.content.ContentProvider.class)).create(provider);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in server on a free port over a copy of its data folder; the app's apiUrl points at it. */
    public static ApiServer server() throws IOException {
        return server(0);
    }

    public static ApiServer server(int port) throws IOException {
        File data = Files.createTempDirectory("standin").toFile();
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        ApiServer server = ApiServer.start(port, data.toPath());
        new PreferencesManager_(app()).apiUrl().put("http://localhost:" + server.getPort() + "/");
        return server;
    }

    /**
     * Before launch: the device as a registration leaves it (token, licence name and end, the
     * stand-in's profile as the default). With the stand-in running, MainActivity then downloads
     * the packets (FirstSync) and waits in GetVoices for the speech engine, which on this host
     * answers only when a test makes it.
     */
    public static void registered() {
        PreferencesManager_ preferences = new PreferencesManager_(app());
        preferences.token().put("test-token");
        preferences.displayName().put("Licencja testowa");
        preferences.expirationDate().put(LocalDateTime.now().plusYears(1).toString());
        preferences.profiles().put("[{\"id\":1,\"title\":\"Profil przykładowy\"}]");
    }

    private static Application freshApp;

    /**
     * A new process, as on a device, once per test (the first call; launch() makes it too). Tests
     * share one JVM, so the app's singletons (the `_` classes' instance_, bound to the Application
     * of a test before) and greenrobot's default bus with their subscribers are dropped; then the
     * providers start and App_ builds its managers again, as Android's process start does.
     */
    public static void freshProcess() {
        if (freshApp == app())
            return;
        freshApp = app();
        AppStart.dropStatics();
        providers();
        app().onCreate();
    }

    public static ActivityController<MainActivity_> launch() {
        freshProcess();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * registered(), launch(), and the packets' download from the stand-in (which must run): the
     * activity then waits in GetVoices, with the profile's settings in place.
     */
    public static MainActivity_ launchRegistered() {
        registered();
        MainActivity_ activity = launch().get();
        await("the packets' download", () ->
                AppStateController_.getInstance_(activity).getState() == AppStateController.State.GetVoices);
        return activity;
    }

    /**
     * Lets time pass, on the app's clock too (background loopers' delayed messages wait for it),
     * and runs the main looper, until done holds (background requests to the stand-in answer
     * there); at most thirty seconds.
     */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("waited in vain for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the visible views, in screen order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
