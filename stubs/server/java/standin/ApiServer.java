// Stand-in for the app's own server (the /mapi REST API that network/RestClient and the licensing
// client's RestClientMwk talk to), which can't be had: a plain JDK HttpServer bound to the loopback
// address, keeping its data in the folder it is given.
//
// Start: java -cp <gson-2.10.1.jar>:<classes> standin.ApiServer [port, default 8089] [dataDir,
// default stubs/server/data]; tests call ApiServer.startOnCopy(0, dataDir), then getPort(),
// getDataDir() and stop().
// The stand-in writes into sync/ and devices.json of its data folder, so tests give it a copy,
// which stop() deletes.
//
// Data folder layout (a missing file counts as empty):
//   settings.json   {"minVersion":1, "lastVersion":"2.4.20", "credentials":"app:app", "searchPageSize":10}
//   profiles.json   {"list":[{"id":1,"title":..,"clientName":..,"demo":false}], "connected":[...]}
//   devices.json    {"<token>":{"uid":..,"displayName":..}}   registered devices and licence dates:
//   licenses.json   {"<displayName>":"2030-12-31T23:59:59"}    only a test's own setup adds to them
//                                                              (device unregister removes a device;
//                                                              an unknown token is gone already)
//   packets/<name>/packet.json        the PacketDTO sent as is: {id,name,title,version,
//                                     symbolsIndex[{id,title,image:"mpkg://HASH",spokenName,tags}],
//                                     folder{id,name,image,symbols[{id}],folders[...]}}
//   packets/<name>/images/HASH.png    the packet's images, served by hash
//   search/<title>.png                images the image search finds by title ('_' for a space),
//                                     served without API headers at /images/<file>
//   voices/<name>/voice.json          {"title":..,"driver":..}; the voice's files lie beside it
//   sync/<profileId>/                 current.json, previous.json, images/: written by SyncStore
//
// Every /mapi call needs Basic auth with the credentials setting and the query platform=ANDROID;
// the profile calls also need API-Authentication: <token> of a registered device whose licence
// date lies ahead. Errors are HTTP 400 {"message":"error.x","description":..,"params":[..]}.
// Licence calls (device register, clients/maybe_new_play) always refuse with error.invalidLicense.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ApiServer {

    private final HttpServer server;
    private final Path dataDir;
    private boolean dataIsCopy;

    private ApiServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts serving dataDir on the loopback address; port 0 takes a free port.
     */
    public static ApiServer start(int port, Path dataDir) throws IOException {
        return new ApiServer(port, dataDir);
    }

    /**
     * Starts serving a copy of dataDir, made in the system's temp folder; stop() deletes it.
     */
    public static ApiServer startOnCopy(int port, Path dataDir) throws IOException {
        Path copy = Files.createTempDirectory("standin");
        try (Stream<Path> files = Files.walk(dataDir)) {
            for (Path file : (Iterable<Path>) files::iterator)
                if (!file.equals(dataDir))
                    Files.copy(file, copy.resolve(dataDir.relativize(file).toString()));
        }
        ApiServer server = start(port, copy);
        server.dataIsCopy = true;
        return server;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (dataIsCopy)
            try (Stream<Path> files = Files.walk(dataDir)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
    }

    /**
     * The data folder it serves, where a test's own setup puts registered devices and licences.
     */
    public Path getDataDir() {
        return dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        ApiServer s = start(port, data);
        System.out.println("Stand-in server on http://localhost:" + s.getPort() + "/, data in " + data.toAbsolutePath());
    }

    /**
     * An error answer: {"message":code,"description":..,"params":[..]}, HTTP 400 unless told.
     */
    static final class Failure extends RuntimeException {
        final int status;
        final String code;
        final String description;
        final String[] params;

        Failure(String code, String description, String... params) {
            this(400, code, description, params);
        }

        Failure(int status, String code, String description, String... params) {
            super(code);
            this.status = status;
            this.code = code;
            this.description = description;
            this.params = params;
        }

        JsonObject body() {
            JsonObject o = new JsonObject();
            o.addProperty("message", code);
            o.addProperty("description", description);
            JsonArray a = new JsonArray();
            Arrays.stream(params).forEach(a::add);
            o.add("params", a);
            return o;
        }
    }

    private void handle(HttpExchange ex) {
        try {
            route(ex);
        } catch (Failure f) {
            if (f.status == 401) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"mapi\"");
            }
            trySend(ex, f.status, f.body());
        } catch (Exception e) {
            e.printStackTrace();
            trySend(ex, 500, new Failure(500, "error", String.valueOf(e)).body());
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        List<String> seg = new ArrayList<>();
        // The request line as sent: a path starting with "//" must not be read as a host.
        for (String s : ex.getRequestURI().toString().replaceFirst("[?#].*", "").split("/")) {
            if (!s.isEmpty()) {
                seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        boolean get = "GET".equals(ex.getRequestMethod());
        boolean post = "POST".equals(ex.getRequestMethod());
        if (get && seg.size() == 2 && seg.get(0).equals("images")) {
            // Image search results are loaded by the app's image loader, which sends no API headers.
            sendFile(ex, safe(dataDir.resolve("search"), seg.get(1)));
            return;
        }
        if (seg.isEmpty() || !seg.get(0).equals("mapi")) {
            throw new Failure(404, "error", "Nie ma takiego adresu");
        }
        checkCredentials(ex);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (!"ANDROID".equals(q.get("platform"))) {
            throw new Failure("error", "Brak parametru platform=ANDROID");
        }
        List<String> s = seg.subList(1, seg.size());
        int n = s.size();
        String a = at(s, 0);
        String b = at(s, 1);
        String c = at(s, 2);
        if (get && n == 1 && a.equals("version")) {
            send(ex, object("minVersion", settings().get("minVersion"), 1));
        } else if (get && n == 1 && a.equals("appversion")) {
            send(ex, object("lastVersion", settings().get("lastVersion"), "2.4.20"));
        } else if (post && n == 3 && a.equals("client") && b.equals("device") && c.equals("register")
                || post && n == 2 && a.equals("clients") && b.equals("maybe_new_play")) {
            ex.getRequestBody().readAllBytes();
            throw new Failure("error.invalidLicense", "Licencja nieprawidłowa");
        } else if (get && n <= 4 && a.equals("client") && b.equals("device") && c.equals("check")) {
            String token = at(s, 3);
            JsonElement device = devices().get(token);
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            o.add("uid", device != null && device.isJsonObject() ? device.getAsJsonObject().get("uid") : null);
            o.addProperty("exists", device != null);
            o.addProperty("maxDevExceeded", false);
            send(ex, o);
        } else if (get && n <= 4 && a.equals("client") && b.equals("device") && c.equals("unregister")) {
            // A device the server no longer holds is gone already: the app unregisters such a
            // device after error.deviceNotExists and waits for this to succeed.
            if (at(s, 3).isEmpty()) {
                throw new Failure("error.invalidTokenToRemove", "Brak tokenu urządzenia");
            }
            JsonObject devices = devices();
            if (devices.remove(at(s, 3)) != null) {
                Files.writeString(dataDir.resolve("devices.json"), devices.toString(), StandardCharsets.UTF_8);
            }
            send(ex, new JsonObject());
        } else if (get && n <= 3 && a.equals("client") && b.equals("license")) {
            JsonElement date = readObject("licenses.json").get(at(s, 2));
            if (date == null || !date.isJsonPrimitive()) {
                throw new Failure("error.invalidLicense", "Nie ma takiej licencji");
            }
            send(ex, object("date", date, null));
        } else if (a.equals("profile")) {
            profile(ex, s, q, get, post);
        } else if (get && n == 2 && a.equals("images") && (b.equals("search") || b.equals("search2"))) {
            search(ex, q);
        } else if (get && a.equals("packet") && (n == 2 || n == 3)) {
            packet(ex, s);
        } else if (get && n == 1 && a.equals("voices")) {
            send(ex, voices());
        } else if (get && n == 3 && a.equals("voices")) {
            sendFile(ex, safe(safe(dataDir.resolve("voices"), b), c));
        } else {
            throw new Failure(404, "error", "Nie ma takiego adresu");
        }
    }

    private void profile(HttpExchange ex, List<String> s, Map<String, String> q, boolean get, boolean post)
            throws IOException {
        requireDevice(ex);
        int n = s.size();
        String b = at(s, 1);
        JsonObject profiles = readObject("profiles.json");
        if (get && n == 2 && (b.equals("list") || b.equals("list_connected"))) {
            JsonElement list = profiles.get(b.equals("list") ? "list" : "connected");
            send(ex, list != null && list.isJsonArray() ? list : new JsonArray());
        } else if (post && n == 4 && b.equals("sync") && at(s, 2).equals("files")) {
            send(ex, store(profiles, at(s, 3)).sync(jsonBody(ex)));
        } else if (post && n == 4 && b.equals("sync") && at(s, 2).equals("images")) {
            send(ex, store(profiles, at(s, 3)).syncImages(jsonBody(ex)));
        } else if (get && n == 4 && b.equals("image")) {
            sendFile(ex, store(profiles, at(s, 2)).image(name(at(s, 3))));
        } else if (post && n == 2 && b.equals("image")) {
            SyncStore store = store(profiles, q.get("profileId"));
            String name = name(q.get("name"));
            byte[] file = Multipart.part(ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestBody().readAllBytes(), "file");
            if (file == null) {
                throw new Failure("error", "Brak części file");
            }
            store.saveImage(name, file);
            send(ex, new JsonObject());
        } else if (get && n == 3 && b.equals("restore_boards")) {
            store(profiles, at(s, 2)).restoreBoards();
            send(ex, new JsonObject());
        } else {
            throw new Failure(404, "error", "Nie ma takiego adresu");
        }
    }

    private void packet(HttpExchange ex, List<String> s) throws IOException {
        Path packets = dataDir.resolve("packets");
        String b = at(s, 1);
        if (s.size() == 2 && b.equals("list")) {
            JsonArray list = new JsonArray();
            for (Path dir : list(packets)) {
                if (Files.isRegularFile(dir.resolve("packet.json"))) {
                    list.add(object("name", null, dir.getFileName().toString()));
                }
            }
            send(ex, list);
        } else if (s.size() == 3 && b.equals("image")) {
            String hash = name(at(s, 2));
            for (Path dir : list(packets)) {
                for (Path image : list(dir.resolve("images"))) {
                    if (image.getFileName().toString().replaceFirst("\\.[^.]*$", "").equals(hash)) {
                        sendFile(ex, image);
                        return;
                    }
                }
            }
            throw new Failure(404, "error", "Nie ma takiego obrazka");
        } else {
            Path file = safe(packets, b).resolve("packet.json");
            if (!Files.isRegularFile(file)) {
                throw new Failure(404, "error", "Nie ma takiego pakietu");
            }
            if (s.size() == 2) {
                sendFile(ex, file);
            } else if (at(s, 2).equals("version")) {
                JsonObject packet = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                send(ex, object("version", packet.get("version"), 0));
            } else {
                throw new Failure(404, "error", "Nie ma takiego adresu");
            }
        }
    }

    /**
     * Images of the search folder whose names hold every word asked for, one page from start.
     */
    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Path> found = new ArrayList<>();
        for (Path image : list(dataDir.resolve("search"))) {
            String title = title(image).toLowerCase(Locale.ROOT);
            if (!words[0].isEmpty() && Arrays.stream(words).allMatch(title::contains)) {
                found.add(image);
            }
        }
        int start = q.containsKey("start") ? Math.max(0, Integer.parseInt(q.get("start"))) : 0;
        JsonElement size = settings().get("searchPageSize");
        int page = size != null ? size.getAsInt() : 10;
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !host.matches("[A-Za-z0-9.:\\[\\]-]+")) {
            host = "localhost:" + getPort();
        }
        JsonArray images = new JsonArray();
        for (Path image : found.subList(Math.min(start, found.size()), Math.min(start + page, found.size()))) {
            String file = image.getFileName().toString();
            JsonObject item = new JsonObject();
            item.addProperty("title", title(image));
            item.addProperty("url", "http://" + host + "/images/"
                    + URLEncoder.encode(file, StandardCharsets.UTF_8).replace("+", "%20"));
            images.add(item);
        }
        JsonObject result = new JsonObject();
        if (start + page < found.size()) {
            result.addProperty("nextStart", start + page);
        }
        result.add("images", images);
        send(ex, result);
    }

    /**
     * A search image's title: its file name without the extension, '_' read as a space.
     */
    private static String title(Path image) {
        return image.getFileName().toString().replaceFirst("\\.[^.]*$", "").replace('_', ' ');
    }

    private JsonArray voices() throws IOException {
        JsonArray voices = new JsonArray();
        for (Path dir : list(dataDir.resolve("voices"))) {
            Path info = dir.resolve("voice.json");
            if (Files.isRegularFile(info)) {
                JsonObject voice = JsonParser.parseString(Files.readString(info)).getAsJsonObject();
                voice.addProperty("name", dir.getFileName().toString());
                JsonArray files = new JsonArray();
                list(dir).stream().filter(p -> !p.equals(info) && Files.isRegularFile(p))
                        .forEach(p -> files.add(p.getFileName().toString()));
                voice.add("files", files);
                voices.add(voice);
            }
        }
        return voices;
    }

    private void checkCredentials(HttpExchange ex) throws IOException {
        JsonElement setting = settings().get("credentials");
        String expected = setting != null ? setting.getAsString() : "app:app";
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String given = null;
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                given = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                given = null;
            }
        }
        if (!expected.equals(given)) {
            throw new Failure(401, "error", "Złe dane dostępu");
        }
    }

    /**
     * The API-Authentication token must be a registered device, its licence date still ahead.
     */
    private void requireDevice(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("API-Authentication");
        JsonElement device = token == null ? null : devices().get(token);
        if (device == null || !device.isJsonObject()) {
            throw new Failure("error.deviceNotExists", "Urządzenie nie jest zarejestrowane");
        }
        JsonElement name = device.getAsJsonObject().get("displayName");
        JsonElement date = name == null || name.isJsonNull() ? null : readObject("licenses.json").get(name.getAsString());
        try {
            if (date != null && LocalDateTime.parse(date.getAsString()).isAfter(LocalDateTime.now())) {
                return;
            }
        } catch (DateTimeParseException e) {
            // an unreadable date counts as no licence
        }
        throw new Failure("error.invalidLicense", "Licencja wygasła");
    }

    private SyncStore store(JsonObject profiles, String profileId) {
        for (String list : new String[]{"list", "connected"}) {
            JsonElement l = profiles.get(list);
            for (JsonElement p : l != null && l.isJsonArray() ? l.getAsJsonArray() : new JsonArray()) {
                if (String.valueOf(p.getAsJsonObject().get("id").getAsLong()).equals(profileId)) {
                    return new SyncStore(dataDir, profileId);
                }
            }
        }
        throw new Failure(404, "error", "Nie ma takiego profilu");
    }

    static boolean isSafeName(String name) {
        return name != null && !name.isEmpty() && !name.startsWith(".") && name.indexOf('/') < 0
                && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    private static String name(String name) {
        if (!isSafeName(name)) {
            throw new Failure("error", "Zła nazwa pliku");
        }
        return name;
    }

    private static Path safe(Path dir, String name) {
        return dir.resolve(name(name));
    }

    private JsonObject settings() throws IOException {
        return readObject("settings.json");
    }

    private JsonObject devices() throws IOException {
        return readObject("devices.json");
    }

    private JsonObject readObject(String file) throws IOException {
        Path p = dataDir.resolve(file);
        return Files.isRegularFile(p)
                ? JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!body.isJsonObject()) {
            throw new Failure("error", "Zły format danych");
        }
        return body.getAsJsonObject();
    }

    private static JsonObject object(String field, JsonElement value, Object fallback) {
        JsonObject o = new JsonObject();
        if (value != null && !value.isJsonNull()) {
            o.add(field, value);
        } else if (fallback instanceof Number) {
            o.addProperty(field, (Number) fallback);
        } else if (fallback != null) {
            o.addProperty(field, fallback.toString());
        }
        return o;
    }

    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.sorted().collect(Collectors.toList());
        }
    }

    private static String at(List<String> s, int i) {
        return i < s.size() ? s.get(i) : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange ex, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            throw new Failure(404, "error", "Nie ma takiego pliku");
        }
        String ext = file.getFileName().toString().replaceFirst("^.*\\.", "").toLowerCase(Locale.ROOT);
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("json") ? "application/json; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void trySend(HttpExchange ex, int status, JsonObject body) {
        try {
            send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the answer had begun or the app hung up
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
