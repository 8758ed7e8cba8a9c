package pl.telraria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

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
import java.util.Collections;
import java.util.List;
import java.util.Locale;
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
public final class AppStartF {

    private AppStartF() {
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

    /** The data folder copy of the last server started. */
    public static Path data;

    public static ApiServer server(int port) throws IOException {
        File data = Files.createTempDirectory("standin").toFile();
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        AppStartF.data = data.toPath();
        ApiServer server = ApiServer.start(port, data.toPath());
        new PreferencesManager_(app()).apiUrl().put("http://localhost:" + server.getPort() + "/");
        return server;
    }

    /**
     * The app in state Operational with BoardFragment showing, behind the licence check as a
     * registration leaves it: the stand-in (server()) holds this device and a licence a year
     * ahead, the preferences hold what RegistrationManager.onSuccess stores, the profile holds a
     * board and fixed symbols (as a sync leaves them). The app itself downloads the sample packet
     * (FirstSync) and starts the speech engine (GetVoices), whose init the test completes as the
     * engine would, with the Polish voice installed.
     */
    public static ActivityController<MainActivity_> operational() throws IOException {
        Files.writeString(data.resolve("devices.json"),
                "{\"token-1\":{\"uid\":\"uid-1\",\"displayName\":\"licencja-1\"}}");
        String ahead = LocalDateTime.now().plusYears(1).withNano(0).toString();
        Files.writeString(data.resolve("licenses.json"), "{\"licencja-1\":\"" + ahead + "\"}");
        PreferencesManager_ prefs = new PreferencesManager_(app());
        prefs.token().put("token-1");
        prefs.displayName().put("licencja-1");
        prefs.expirationDate().put(ahead);
        prefs.nextExpirationReminder().put(ahead);
        prefs.nextSynchroDateTime().put(LocalDateTime.now().plusDays(30).withNano(0).toString());
        JsonObject profiles = JsonParser.parseString(Files.readString(data.resolve("profiles.json"))).getAsJsonObject();
        prefs.profiles().put(profiles.get("list").toString());
        prefs.connectedProfiles().put(profiles.get("connected").toString());
        File profile = new File(app().getFilesDir(), "pro/1");
        FileUtils.write(new File(profile, "board4.json"), BOARD, StandardCharsets.UTF_8);
        FileUtils.write(new File(profile, "fixed_board4.json"), FIXED, StandardCharsets.UTF_8);
        ShadowTextToSpeech.addVoice(new Voice("pl-pl-x-bmg-local", new Locale("pl", "PL"),
                Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        ActivityController<MainActivity_> controller = launch();
        AppStateController states = AppStateController_.getInstance_(app());
        until(() -> states.getState() == AppStateController.State.GetVoices);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        until(() -> states.getState() == AppStateController.State.Operational
                && controller.get().findViewById(pl.telraria.app.R.id.board) != null);
        return controller;
    }

    /** The sample packet's two folders as a board, and at the root a "pies" without grammar forms. */
    static final String BOARD = "{\"id\":100,\"title\":\"MAIN\",\"symbols\":["
            + "{\"id\":11,\"title\":\"Zwierzęta\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\",\"symbols\":["
            + "{\"id\":1,\"title\":\"kot\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\"},"
            + "{\"id\":2,\"title\":\"pies\",\"image\":\"mpkg://22cd087838b98c064c5b93be6075d6cd3af6ff80\"}]},"
            + "{\"id\":12,\"title\":\"Jedzenie\",\"image\":\"mpkg://d6a2704a05924dbc726f9192b55f7aced591a678\",\"symbols\":["
            + "{\"id\":3,\"title\":\"jabłko\",\"image\":\"mpkg://d6a2704a05924dbc726f9192b55f7aced591a678\"},"
            + "{\"id\":4,\"title\":\"chleb\",\"image\":\"mpkg://b5ce4e5f3e249453289c6107c88077403af3659b\"}]},"
            + "{\"id\":5,\"title\":\"pies\",\"image\":\"mpkg://22cd087838b98c064c5b93be6075d6cd3af6ff80\",\"grammar\":1}]}";

    static final String FIXED = "{\"id\":200,\"title\":\"FIXED\",\"symbols\":["
            + "{\"id\":201,\"title\":\"tak\",\"onlyText\":true,\"grammar\":1},"
            + "{\"id\":202,\"title\":\"nie\",\"onlyText\":true,\"grammar\":1}]}";

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in 10 s");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A new process: tests share the JVM, so the AndroidAnnotations singletons and
     * greenrobot's default bus of the test before are dropped, and App_ builds its own again from
     * the files and preferences there are now.
     */
    public static void newProcess() {
        AppStart.dropStatics();
        app().onCreate();
    }

    public static ActivityController<MainActivity_> launch() {
        newProcess();
        providers();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The first shown TextView with this text, or null. */
    public static TextView find(View root, String text) {
        if (!root.isShown())
            return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the shown text as a finger would, through the activity's touch dispatch. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
        tap(view);
    }

    /** A finger's down and up on the middle of the view. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        Context context = view.getContext();
        while (!(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        Activity activity = (Activity) context;
        long now = android.os.SystemClock.uptimeMillis();
        // The activity's window goes through the activity (as its onUserInteraction needs), a popup's through its root.
        View window = view.getRootView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        if (window == activity.getWindow().getDecorView()) {
            activity.dispatchTouchEvent(down);
            activity.dispatchTouchEvent(up);
        } else {
            window.dispatchTouchEvent(down);
            window.dispatchTouchEvent(up);
        }
        ShadowLooper.idleMainLooper();
        // Robolectric's Activity.getCurrentFocus() gives only what a test sets, not the window's focus.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
    }

    /**
     * Opens the drawer and taps its item; the drawer slides as it would on screen (Robolectric
     * draws no frames by itself, so the slide is drawn here frame by frame).
     */
    public static void drawer(Activity activity, String item) {
        ((DrawerLayout) activity.findViewById(pl.telraria.app.R.id.drawer_layout)).openDrawer(Gravity.LEFT);
        frames(activity);
        tap(activity.findViewById(pl.telraria.app.R.id.navigation_dawer_container), item);
        frames(activity);
    }

    /** Half a second of frames drawn. */
    public static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The last text the speech engine was given. */
    public static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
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
