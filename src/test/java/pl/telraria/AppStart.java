package pl.telraria;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import pl.telraria.activity.MainActivity_;
import pl.telraria.app.App_;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.manager.SyncManager_;
import pl.telraria.model.ProfileDTO;
import pl.telraria.model.SyncDTO;
import pl.telraria.network.RestClient_;
import standin.ApiServer;

/**
 * The host's part of a start, as Android does it: the manifest's content providers (WorkManager's
 * and ProcessLifecycleOwner's startup, Firebase) are created before the first activity, which
 * Robolectric leaves out; the server stand-in runs on this machine and the app is pointed at it.
 */
public final class AppStart {

    private AppStart() {
    }

    private static Application started;

    /** The test's application; the first call in a test starts the app over (see startOver). */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != started) {
            started = app;
            startOver((App_) app);
        }
        return app;
    }

    /**
     * Each test is a new process. Robolectric keeps static fields from one test to the next, so
     * the singletons that the app's generated classes hold and the bus are dropped, and the App
     * builds its managers again on this test's application.
     */
    private static void startOver(App_ app) {
        dropStatics();
        app.onCreate();
    }

    /**
     * Drops what a process start would not find: the singletons of the AndroidAnnotations `_`
     * classes (static fields of their own type) and greenrobot's default bus.
     */
    public static void dropStatics() {
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("pl/telraria"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith("_.class"))::iterator) {
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, App_.class.getClassLoader());
                for (Field field : type.getDeclaredFields())
                    if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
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
        data = Files.createTempDirectory("standin");
        FileUtils.copyDirectory(new File("stubs/server/data"), data.toFile());
        ApiServer server = ApiServer.start(port, data);
        new PreferencesManager_(app()).apiUrl().put("http://localhost:" + server.getPort() + "/");
        // The client was built with the App, before the address was put.
        RestClient_.getInstance_(app()).createNewInstance();
        return server;
    }

    /** The data folder copy of the last server(). */
    public static Path data;

    /**
     * The stand-in knows this device, with a licence a year ahead, and holds the given board for
     * its profile (1); the app holds what registering leaves: token, name and profile list.
     */
    public static ApiServer registered(String board) throws IOException {
        ApiServer server = server();
        Files.writeString(data.resolve("devices.json"), "{\"tok\":{\"uid\":\"u1\",\"displayName\":\"test\"}}");
        Files.writeString(data.resolve("licenses.json"),
                "{\"test\":\"" + LocalDateTime.now().plusYears(1).withNano(0) + "\"}");
        Files.createDirectories(data.resolve("sync/1"));
        Files.writeString(data.resolve("sync/1/current.json"),
                "{\"origin\":\"standin;standin;2024-01-01-00-00-00-000\",\"board\":" + new Gson().toJson(board) + "}");
        PreferencesManager_ prefs = new PreferencesManager_(app());
        prefs.token().put("tok");
        prefs.displayName().put("test");
        RestClient_.getInstance_(app()).setToken("tok");
        ProfileManager_.getInstance_(app()).saveProfileList(
                Collections.singletonList(new ProfileDTO(1, "Profil", "Klient", false)), Collections.emptyList());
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
     * The app as a new process finds it (a second install, or a restart): the statics are dropped,
     * then, as Android does, the providers start and App_ builds its singletons again from the
     * files and preferences there are now.
     */
    public static void newProcess() {
        startOver((App_) app());
        providers();
    }

    /**
     * From the start to the board: packets download, the platform's speech engine answers with a
     * Polish voice, the first fetch brings the server's board.
     */
    public static ActivityController<MainActivity_> operational() {
        ShadowTextToSpeech.addVoice(new Voice("pl-pl-x-bmg-local", new Locale("pl", "PL"),
                Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        ActivityController<MainActivity_> controller = launch();
        AppStateController states = AppStateController_.getInstance_(app());
        await(() -> states.getState() == AppStateController.State.GetVoices);
        answerSpeechEngine();
        await(() -> states.getState() == AppStateController.State.Sync);
        SyncManager_ sync = SyncManager_.getInstance_(app());
        sync.maybeSynchronize(SyncDTO.Type.Poll);
        await(() -> sync.hasBoards() && !sync.isWorking());
        // Entering the board restarts the speech engine.
        answerSpeechEngine();
        await(() -> states.getState() == AppStateController.State.Operational);
        return controller;
    }

    /** The platform's speech engine ends its start with success; the app reads its voices a second later. */
    public static void answerSpeechEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ((ShadowTextToSpeech) Shadow.extract(tts)).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds; the app's background work runs on its own threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            if (System.nanoTime() > end)
                throw new AssertionError("not reached in 20 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ActivityController<MainActivity_> launch() {
        providers();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The first visible view showing this text, in screen order. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The view with this id in the row (nearest ancestor) that shows the title. */
    public static View inRow(View root, String title, int id) {
        View row = withText(root, title);
        if (row == null)
            throw new AssertionError("no view shows " + title);
        while (row.findViewById(id) == null)
            row = (View) row.getParent();
        return row.findViewById(id);
    }

    /** Taps the view showing this text, or the row that holds it. */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        if (view == null)
            throw new AssertionError("no view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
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
