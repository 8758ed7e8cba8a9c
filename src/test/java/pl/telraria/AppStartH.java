package pl.telraria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.MonthlySynchroManager;
import pl.telraria.manager.MonthlySynchroManager_;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.model.ProfileDTO;
import pl.telraria.network.RestClient_;
import standin.ApiServer;

/**
 * The host's part of a start, as Android does it: the manifest's content providers (WorkManager's
 * and ProcessLifecycleOwner's startup, Firebase) are created before the first activity, which
 * Robolectric leaves out; the server stand-in runs on this machine and the app is pointed at it.
 */
public final class AppStartH {

    /** The device token and licence name that operational() registers, and its licence date. */
    public static final String TOKEN = "robolectric-token";
    public static final String LICENCE = "AN-ROBO-4321";
    public static final String LICENCE_DATE = "2099-12-31T23:59:59";

    /** The stand-in's data folder copy of the last server() call. */
    public static File data;

    private AppStartH() {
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

    /**
     * The stand-in server on a free port over a copy of its data folder; the app's apiUrl points at
     * it. The app's singletons start afresh first (processStart).
     */
    public static ApiServer server() throws IOException {
        return server(0);
    }

    public static ApiServer server(int port) throws IOException {
        processStart();
        data = Files.createTempDirectory("standin").toFile();
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        ApiServer server = ApiServer.start(port, data.toPath());
        new PreferencesManager_(app()).apiUrl().put("http://localhost:" + server.getPort() + "/");
        // App_ built the client with the endpoint it found then: it takes the new one as setNewApiUrl does
        RestClient_.getInstance_(app()).createNewInstance();
        return server;
    }

    /** The stand-in of the last operational() call. */
    public static ApiServer standin;

    public static ActivityController<MainActivity_> operational() throws IOException {
        return operational(LICENCE_DATE);
    }

    /**
     * Behind the licence check as a registration with the stand-in leaves things: the stand-in holds
     * the device and its licence date, the app the token, name, expiry date and profile list (as
     * RegistrationManager.onSuccess stores them), the packet downloaded as PacketsManager stores it
     * and a board in profile 1 (kot, and a folder with pies, who has a recorded clip). Then the
     * launch, with the device's speech engine (Robolectric's TextToSpeech, which never answers by
     * itself) holding two Polish voices and answering, and the network online (validated, as
     * AndroidUtils asks): the state is Operational, or Expired for a licence date gone by. The
     * stand-in is left in standin.
     */
    public static ActivityController<MainActivity_> operational(String licenceDate) throws IOException {
        standin = server();
        write(new File(data, "devices.json"),
                "{\"" + TOKEN + "\":{\"uid\":\"robolectric\",\"displayName\":\"" + LICENCE + "\"}}");
        write(new File(data, "licenses.json"), "{\"" + LICENCE + "\":\"" + licenceDate + "\"}");

        File packet = new File(data, "packets/przyklad");
        File packets = new File(app().getFilesDir(), "str/p");
        FileUtils.copyFile(new File(packet, "packet.json"), new File(packets, "przyklad/index.json"));
        FileUtils.touch(new File(packets, "przyklad/ready"));
        for (File image : new File(packet, "images").listFiles()) {
            String hash = image.getName().replaceFirst("\\..*", "");
            FileUtils.copyFile(image, new File(packets, "i/" + hash.charAt(0) + "/" + hash.charAt(1) + "/" + hash));
        }
        write(new File(app().getFilesDir(), "pro/1/board4.json"), "{\"id\":1,\"title\":\"MAIN\",\"symbols\":["
                + "{\"id\":2,\"title\":\"kot\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\"},"
                + "{\"id\":3,\"title\":\"Zwierzęta\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\","
                + "\"symbols\":[{\"id\":4,\"title\":\"pies\",\"image\":\"mpkg://22cd087838b98c064c5b93be6075d6cd3af6ff80\",\"audioB64\":\"AAAA\"}]}]}");

        PreferencesManager_ prefs = new PreferencesManager_(app());
        prefs.edit().token().put(TOKEN).displayName().put(LICENCE).packetNames().put(Sets.newHashSet("przyklad")).apply();
        RestClient_.getInstance_(app()).setToken(TOKEN);
        MonthlySynchroManager monthly = MonthlySynchroManager_.getInstance_(app());
        monthly.updateExpirationDate(licenceDate);
        monthly.prolongateNextSynchroTime(MonthlySynchroManager.Type.Month);
        ProfileDTO[] profiles = new Gson().fromJson(JsonParser.parseString(FileUtils.readFileToString(
                new File(data, "profiles.json"), StandardCharsets.UTF_8)).getAsJsonObject().get("list"), ProfileDTO[].class);
        ProfileManager_.getInstance_(app()).saveProfileList(Arrays.asList(profiles), new ArrayList<>());
        ProfileManager_.getInstance_(app()).setDefaultProfile();

        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        for (String voice : new String[]{"pl-PL-language", "pl-pl-x-bmg-local"})
            ShadowTextToSpeech.addVoice(new Voice(voice, new Locale("pl", "PL"), Voice.QUALITY_NORMAL,
                    Voice.LATENCY_NORMAL, false, new HashSet<>()));
        ActivityController<MainActivity_> controller = launch();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(Duration.ofSeconds(2));
        return controller;
    }

    /**
     * Robolectric gives each test a new App_ in the same class loader, where process-wide state
     * outlives the test that made it: the singletons of the AndroidAnnotations classes (static
     * fields of their own type), EventBus.getDefault(), WorkManager's and androidx.startup's
     * instances, and the counts of started activities in ProcessLifecycleOwner (activities of
     * earlier tests are never stopped). They are dropped or set back as a process start finds them,
     * and App_ builds its own again; the manifest's providers (launch) make WorkManager anew.
     */
    private static void processStart() {
        androidx.work.impl.WorkManagerImpl work = androidx.work.impl.WorkManagerImpl.getInstance();
        if (work != null)
            work.getWorkDatabase().close();
        try {
            AppStart.dropStatics();
            for (Class<?> type : Arrays.asList(androidx.work.impl.WorkManagerImpl.class, androidx.startup.AppInitializer.class))
                for (Field field : type.getDeclaredFields())
                    if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
            Object process = ProcessLifecycleOwner.get();
            for (String counter : new String[]{"startedCounter", "resumedCounter"})
                set(ProcessLifecycleOwner.class, process, counter, 0);
            for (String sent : new String[]{"pauseSent", "stopSent"})
                set(ProcessLifecycleOwner.class, process, sent, true);
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app().onCreate();
    }

    /**
     * Waits (20 s at most) for background work whose results come back through the main looper,
     * the looper's clock going on as the time passes.
     */
    public static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); idle(Duration.ofMillis(20))) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not done in 20 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper's tasks due within the given time, moving the clock on. */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void write(File file, String text) throws IOException {
        FileUtils.write(file, text, StandardCharsets.UTF_8);
    }

    public static ActivityController<MainActivity_> launch() {
        providers();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Opens the drawer, as the swipe from the edge does, and taps the item; the drawer's closing
     * slide, which the app starts and Robolectric never draws to its end, is then ended.
     */
    public static void menu(Activity activity, String item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        tap(activity.findViewById(R.id.navigation_dawer_container), item);
        drawer.closeDrawer(GravityCompat.START, false);
    }

    /** Clicks the visible view showing the text (or the clickable view holding it), then idles 0.1 s. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        idle(Duration.ofMillis(100));
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The first visible view showing the text. */
    public static TextView find(View root, String text) {
        TextView found = findOrNull(root, text);
        if (found == null)
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        return found;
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
                if (findOrNull(holder.itemView, text) != null)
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

    private static TextView findOrNull(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findOrNull(((ViewGroup) view).getChildAt(i), text);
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
