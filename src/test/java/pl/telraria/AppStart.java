package pl.telraria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import pl.telraria.activity.MainActivity_;
import pl.telraria.app.App_;
import pl.telraria.app.R;
import pl.telraria.fragment.BoardFragment;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppStateController_;
import pl.telraria.manager.MonthlySynchroManager;
import pl.telraria.manager.MonthlySynchroManager_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.manager.SyncManager;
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

    /** The device token and licence name that registered(board) registers, and its licence date. */
    public static final String TOKEN = "robolectric-token";
    public static final String LICENCE = "AN-ROBO-4321";
    public static final String LICENCE_DATE = "2099-12-31T23:59:59";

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
     * what a process start would not find is dropped, and the App builds its managers again on
     * this test's application.
     */
    private static void startOver(App_ app) {
        dropStatics();
        app.onCreate();
    }

    /**
     * Drops what a process start would not find: the singletons of the AndroidAnnotations `_`
     * classes (static fields of their own type), greenrobot's default bus, WorkManager's and
     * androidx.startup's instances (the providers make them anew), and the counts of started
     * activities in ProcessLifecycleOwner (activities of earlier tests are never stopped).
     */
    public static void dropStatics() {
        androidx.work.impl.WorkManagerImpl work = androidx.work.impl.WorkManagerImpl.getInstance();
        if (work != null)
            work.getWorkDatabase().close();
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("pl/telraria"))) {
            List<Class<?>> types = new ArrayList<>(Arrays.asList(
                    androidx.work.impl.WorkManagerImpl.class, androidx.startup.AppInitializer.class));
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith("_.class"))::iterator) {
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                types.add(Class.forName(name, false, App_.class.getClassLoader()));
            }
            for (Class<?> type : types)
                for (Field field : type.getDeclaredFields())
                    if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
            set(org.greenrobot.eventbus.EventBus.class, null, "defaultInstance", null);
            Object process = ProcessLifecycleOwner.get();
            for (String counter : new String[]{"startedCounter", "resumedCounter"})
                set(ProcessLifecycleOwner.class, process, counter, 0);
            for (String sent : new String[]{"pauseSent", "stopSent"})
                set(ProcessLifecycleOwner.class, process, sent, true);
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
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

    /**
     * The stand-in server on a free port over a copy of its data folder, which its stop() deletes;
     * the app's apiUrl points at it.
     */
    public static ApiServer server() throws IOException {
        return server(0);
    }

    public static ApiServer server(int port) throws IOException {
        ApiServer server = ApiServer.startOnCopy(port, Paths.get("stubs/server/data"));
        data = server.getDataDir();
        new PreferencesManager_(app()).apiUrl().put("http://localhost:" + server.getPort() + "/");
        // The client was built with the App, before the address was put.
        RestClient_.getInstance_(app()).createNewInstance();
        return server;
    }

    /** The data folder copy of the last server(). */
    public static Path data;

    public static ApiServer registered(String board) throws IOException {
        return registered(board, null);
    }

    /**
     * server(), this device registered with it (TOKEN, LICENCE until LICENCE_DATE), and the
     * stand-in holding the given boards of profile 1, for the app's first fetch to bring.
     */
    public static ApiServer registered(String board, String fixedBoard) throws IOException {
        ApiServer server = server();
        JsonObject held = new JsonObject();
        held.addProperty("origin", "standin;standin;2024-01-01-00-00-00-000");
        held.addProperty("board", board);
        held.addProperty("fixedBoard", fixedBoard);
        Files.createDirectories(data.resolve("sync/1"));
        Files.writeString(data.resolve("sync/1/current.json"), held.toString());
        registered(server, TOKEN, LICENCE, LICENCE_DATE);
        return server;
    }

    /**
     * A registered device: the stand-in holds it under token with the licence until licenceDate,
     * and the app holds what RegistrationManager.onSuccess stores (token, licence name and date,
     * the stand-in's profile lists with the default profile chosen, the next synchronization a
     * month ahead).
     */
    public static void registered(ApiServer server, String token, String licence, String licenceDate) throws IOException {
        Path data = server.getDataDir();
        JsonObject device = new JsonObject();
        device.addProperty("uid", "uid-" + token);
        device.addProperty("displayName", licence);
        put(data.resolve("devices.json"), token, device);
        put(data.resolve("licenses.json"), licence, new JsonPrimitive(licenceDate));
        PreferencesManager_ prefs = new PreferencesManager_(app());
        prefs.token().put(token);
        prefs.displayName().put(licence);
        RestClient_.getInstance_(app()).setToken(token);
        MonthlySynchroManager monthly = MonthlySynchroManager_.getInstance_(app());
        monthly.updateExpirationDate(licenceDate);
        JsonObject profiles = JsonParser.parseString(Files.readString(data.resolve("profiles.json"))).getAsJsonObject();
        ProfileManager_.getInstance_(app()).saveProfileList(
                Arrays.asList(new Gson().fromJson(profiles.get("list"), ProfileDTO[].class)),
                Arrays.asList(new Gson().fromJson(profiles.get("connected"), ProfileDTO[].class)));
        ProfileManager_.getInstance_(app()).setDefaultProfile();
        monthly.prolongateNextSynchroTime(MonthlySynchroManager.Type.Month);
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

    /** A new process (newProcess) and MainActivity started in it. */
    public static ActivityController<MainActivity_> launch() {
        newProcess();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * A device registered with server (registered), launched: the app downloads the packets
     * (FirstSync) and waits in GetVoices for the speech engine, which on this host answers only
     * when a test makes it.
     */
    public static MainActivity_ launchRegistered(ApiServer server) throws IOException {
        registered(server, TOKEN, LICENCE, LICENCE_DATE);
        MainActivity_ activity = launch().get();
        await(() -> AppStateController_.getInstance_(activity).getState() == AppStateController.State.GetVoices);
        return activity;
    }

    /**
     * From the start to the board, after registered(board): the network online, the packets
     * download, the device's speech engine holds two Polish voices and answers each start, and the
     * first fetch brings the stand-in's boards; up to Operational with BoardFragment showing.
     */
    public static ActivityController<MainActivity_> operational() {
        online();
        for (String voice : new String[]{"pl-PL-language", "pl-pl-x-bmg-local"})
            ShadowTextToSpeech.addVoice(new Voice(voice, new Locale("pl", "PL"), Voice.QUALITY_NORMAL,
                    Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        ActivityController<MainActivity_> controller = launch();
        AppStateController state = AppStateController_.getInstance_(app());
        SyncManager sync = SyncManager_.getInstance_(app());
        TextToSpeech[] answered = {null};
        await(() -> {
            TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (engine != null && engine != answered[0])
                shadowOf(answered[0] = engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            if (state.getState() == AppStateController.State.Sync && !sync.isWorking())
                sync.maybeSynchronize(SyncDTO.Type.Poll);
            return state.getState() == AppStateController.State.Operational
                    && controller.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof BoardFragment;
        });
        return controller;
    }

    /** The network is online: validated, as AndroidUtils asks. */
    public static void online() {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    /** The platform's speech engine ends its start with success; the app reads its voices a second later. */
    public static void answerSpeechEngine() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(Duration.ofSeconds(1));
    }

    /**
     * Runs the main looper, its clock going on as the time passes, until the condition holds (30 s
     * at most); the app's background work runs on its own threads.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not reached in 30 s, in state " + AppStateController_.getInstance_(app()).getState());
            idle(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper's tasks due within the given time, moving the clock on. */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The first visible view showing this text, in screen order, or null. */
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

    /** The first visible view showing this text. */
    public static TextView find(View root, String text) {
        TextView found = withText(root, text);
        if (found == null)
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        return found;
    }

    /** The view with this id in the row (nearest ancestor) that shows the title. */
    public static View inRow(View root, String title, int id) {
        View row = find(root, title);
        while (row.findViewById(id) == null)
            row = (View) row.getParent();
        return row.findViewById(id);
    }

    /**
     * The row of a shown list that holds the text, bound by the list's adapter into a holder of its
     * own, as the list does for a row scrolled on (scrolling itself re-binds recycled spinners, whose
     * old listeners Robolectric calls at once).
     */
    @SuppressWarnings("unchecked")
    public static View row(View root, String text) {
        for (RecyclerView list : lists(root, new ArrayList<>())) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (withText(holder.itemView, text) != null)
                    return holder.itemView;
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    private static List<RecyclerView> lists(View view, List<RecyclerView> lists) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null)
            lists.add((RecyclerView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                lists(((ViewGroup) view).getChildAt(i), lists);
        return lists;
    }

    /** Clicks the view showing this text (or the row that holds it), then idles 0.1 s. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        idle(Duration.ofMillis(100));
    }

    /** A finger's down and up on the shown text, through the activity's touch dispatch. */
    public static void touch(View root, String text) {
        touch(find(root, text));
    }

    /** A finger's down and up on the middle of the view. */
    public static void touch(View view) {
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
     * Opens the drawer, as the swipe from the edge does, and taps the item; the drawer's closing
     * slide, which the app starts and Robolectric never draws to its end, is then ended.
     */
    public static void drawer(Activity activity, String item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        tap(activity.findViewById(R.id.navigation_dawer_container), item);
        drawer.closeDrawer(GravityCompat.START, false);
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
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
