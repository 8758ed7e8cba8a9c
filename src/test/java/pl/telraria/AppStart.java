package pl.telraria;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import pl.telraria.activity.MainActivity_;
import pl.telraria.manager.PreferencesManager_;
import standin.ApiServer;

/**
 * The host's part of a start, as Android does it: the manifest's content providers (WorkManager's
 * and ProcessLifecycleOwner's startup, Firebase) are created before the first activity, which
 * Robolectric leaves out; the server stand-in runs on this machine and the app is pointed at it.
 */
public final class AppStart {

    private AppStart() {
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
     * A device registered by the test's own setup: the stand-in holds it under token with a licence
     * a year ahead, and the app's preferences hold what registration keeps (token, licence name,
     * the stand-in's profile list). Returns the licence date.
     */
    public static String registered(ApiServer server, String token, String license) throws IOException {
        Path data = server.getDataDir();
        JsonObject device = new JsonObject();
        device.addProperty("uid", "uid-" + token);
        device.addProperty("displayName", license);
        put(data.resolve("devices.json"), token, device);
        String date = LocalDateTime.now().plusYears(1).withNano(0).toString();
        put(data.resolve("licenses.json"), license, new JsonPrimitive(date));
        PreferencesManager_ prefs = new PreferencesManager_(app());
        prefs.token().put(token);
        prefs.displayName().put(license);
        prefs.profiles().put(JsonParser.parseString(Files.readString(data.resolve("profiles.json")))
                .getAsJsonObject().get("list").toString());
        return date;
    }

    private static void put(Path file, String key, JsonElement value) throws IOException {
        JsonObject o = Files.isRegularFile(file)
                ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        o.add(key, value);
        Files.writeString(file, o.toString(), StandardCharsets.UTF_8);
    }

    /**
     * The app as a new process finds it: Robolectric's sandbox keeps the statics of what ran before
     * (the AndroidAnnotations singletons, the default event bus), so they are dropped; then, as
     * Android does, the providers start and App_ builds its singletons again from the files and
     * preferences there are now.
     */
    public static void newProcess() {
        try (Stream<Path> classes = Files.walk(new File("target/classes/pl/telraria").toPath())) {
            for (Path file : (Iterable<Path>) classes::iterator) {
                String name = file.toString().replace(File.separatorChar, '/');
                if (!name.endsWith("_.class") || name.contains("$"))
                    continue;
                name = name.substring(name.indexOf("pl/telraria/"), name.length() - 6).replace('/', '.');
                for (Field field : Class.forName(name, false, AppStart.class.getClassLoader()).getDeclaredFields())
                    if (field.getName().equals("instance_") && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
            }
            Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        providers();
        app().onCreate();
    }

    public static ActivityController<MainActivity_> launch() {
        newProcess();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Runs the main looper until done holds, as the app's background work and its callbacks finish. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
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
