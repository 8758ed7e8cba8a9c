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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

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
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.fragment.BoardFragment;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.SyncManager;
import pl.telraria.manager.SyncManager_;
import pl.telraria.model.SyncDTO;
import standin.ApiServer;

/**
 * The host's part of a start, as Android does it: the manifest's content providers (WorkManager's
 * and ProcessLifecycleOwner's startup, Firebase) are created before the first activity, which
 * Robolectric leaves out; the server stand-in runs on this machine and the app is pointed at it.
 */
public final class AppStartG {

    private static Path data;

    private AppStartG() {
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
        data = Files.createTempDirectory("standin");
        FileUtils.copyDirectory(new File("stubs/server/data"), data.toFile());
        ApiServer server = ApiServer.start(port, data);
        new PreferencesManager_(app()).apiUrl().put("http://localhost:" + server.getPort() + "/");
        return server;
    }

    /**
     * The program behind its licence check, the honest way. The test's own setup puts into the data
     * of the last server() a registered device with a licence a year ahead and the boards of
     * profile 1 (kot, pies, folder Jedzenie: jabłko; fixed column: tak, nie), and into the app's
     * preferences what a registration stores (token, licence name and date, profile list); the app
     * then starts as a new process, downloads the packets itself (FirstSync), fetches the boards (a
     * poll in Sync) and starts speech (GetVoices), up to Operational with the board showing.
     */
    public static ActivityController<MainActivity_> operational() throws IOException {
        String date = LocalDateTime.now().plusYears(1).withNano(0).toString();
        Files.writeString(data.resolve("devices.json"), "{\"t0k3n\":{\"uid\":\"u1\",\"displayName\":\"lic1\"}}");
        Files.writeString(data.resolve("licenses.json"), "{\"lic1\":\"" + date + "\"}");
        String cat = "mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b", dog = "mpkg://22cd087838b98c064c5b93be6075d6cd3af6ff80",
                apple = "mpkg://d6a2704a05924dbc726f9192b55f7aced591a678";
        String board = "{\"id\":100,\"title\":\"MAIN\",\"symbols\":[{\"id\":101,\"title\":\"kot\",\"image\":\"" + cat
                + "\"},{\"id\":102,\"title\":\"pies\",\"image\":\"" + dog + "\"},{\"id\":103,\"title\":\"Jedzenie\",\"image\":\""
                + apple + "\",\"symbols\":[{\"id\":104,\"title\":\"jabłko\",\"image\":\"" + apple + "\"}]}]}";
        JsonObject held = new JsonObject();
        held.addProperty("origin", "standin;standin;2024-01-01-00-00-00-000");
        held.addProperty("changeTimestamp", "standin;standin;2024-01-01-00-00-00-000");
        held.addProperty("board", board);
        held.addProperty("fixedBoard", "{\"id\":200,\"title\":\"FIXED\",\"symbols\":[{\"id\":201,\"title\":\"tak\"},"
                + "{\"id\":202,\"title\":\"nie\"}]}");
        Files.createDirectories(data.resolve("sync/1"));
        Files.writeString(data.resolve("sync/1/current.json"), held.toString());
        PreferencesManager_ prefs = new PreferencesManager_(app());
        prefs.token().put("t0k3n");
        prefs.displayName().put("lic1");
        prefs.expirationDate().put(date);
        prefs.profiles().put(JsonParser.parseString(Files.readString(data.resolve("profiles.json")))
                .getAsJsonObject().get("list").toString());
        newProcess();
        ActivityController<MainActivity_> controller = launch();
        AppStateController state = AppStateController_.getInstance_(app());
        SyncManager sync = SyncManager_.getInstance_(app());
        // The speech engine is another app: here it answers each engine start of the app, with the
        // Polish voices the app looks for installed.
        for (String voice : new String[]{"pl-PL-language", "pl-pl-x-bmg-local", "pl-pl-x-oda-local",
                "pl-pl-x-zfg-local", "pl-pl-x-jmk-local"})
            ShadowTextToSpeech.addVoice(new Voice(voice, new Locale("pl", "PL"), Voice.QUALITY_NORMAL,
                    Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        TextToSpeech[] answered = {null};
        await(() -> {
            TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (engine != null && engine != answered[0])
                Shadows.shadowOf(answered[0] = engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            if (state.getState() == AppStateController.State.Sync && !sync.isWorking())
                sync.maybeSynchronize(SyncDTO.Type.Poll);
            return state.getState() == AppStateController.State.Operational
                    && controller.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof BoardFragment;
        });
        return controller;
    }

    /**
     * The app as a new process finds its files and preferences: Robolectric's sandbox keeps the
     * statics of the test before (the AndroidAnnotations singletons, the default event bus), so they
     * are dropped and App_ builds its singletons again.
     */
    public static void newProcess() {
        AppStart.dropStatics();
        app().onCreate();
    }

    /** Runs the main looper until the condition holds, for at most 30 s of background work. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out in state " + AppStateController_.getInstance_(app()).getState());
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static ActivityController<MainActivity_> launch() {
        providers();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Clicks the shown view with this text, or the first clickable view around it. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("no \"" + text + "\" among " + texts(root));
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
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
