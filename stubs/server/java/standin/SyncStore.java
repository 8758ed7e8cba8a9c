// Part of the stand-in for the app's own server (see ApiServer): one profile's synchronised data,
// kept in sync/<profileId>/ of the data folder.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The server's copy of a profile is the last SyncDTO stored, under a stamp "deviceId;device;time"
 * (the changeTimestamp the app sent, or one of the stand-in's own). The stamp goes back to the app
 * as origin; data counts as newer for an app whose origin and changeTimestamp both differ from it.
 */
final class SyncStore {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss-SSS");

    private final Path dir;

    SyncStore(Path dataDir, String profileId) {
        this.dir = dataDir.resolve("sync").resolve(profileId);
    }

    /**
     * The answer to POST /mapi/profile/sync/files: Override stores; Poll hands over newer data as
     * Override or fails with error.noChange; Normal stores local changes made on top of the
     * server's data, reports error.syncConflict when the server's data moved on meanwhile, and
     * otherwise acts as Poll.
     */
    synchronized JsonObject sync(JsonObject sent) throws IOException {
        String type = text(sent, "type");
        String origin = text(sent, "origin");
        String change = text(sent, "changeTimestamp");
        JsonObject held = read("current.json");
        String stamp = held == null ? null : text(held, "origin");
        boolean newer = held != null && !stamp.equals(origin) && !stamp.equals(change);
        if ("Override".equals(type)) {
            return store(sent, change);
        }
        if (!"Poll".equals(type) && change != null && !change.isEmpty()) {
            if (!newer) {
                return store(sent, change);
            }
            throw new ApiServer.Failure("error.syncConflict", "Dane zmieniono na innym urządzeniu", stamp);
        }
        if (newer) {
            JsonObject answer = held.deepCopy();
            answer.addProperty("type", "Override");
            return answer;
        }
        throw new ApiServer.Failure("error.noChange", "Brak nowszych danych");
    }

    /**
     * Puts back the board held before the last one sent, under a new stamp so that apps fetch it.
     */
    synchronized void restoreBoards() throws IOException {
        JsonObject previous = read("previous.json");
        JsonObject current = read("current.json");
        if (previous == null || current == null) {
            throw new ApiServer.Failure("error", "Brak wcześniejszej wersji tablic");
        }
        JsonObject restored = current.deepCopy();
        restored.remove("board");
        if (previous.has("board")) {
            restored.add("board", previous.get("board"));
        }
        String stamp = ownStamp();
        restored.addProperty("origin", stamp);
        restored.addProperty("changeTimestamp", stamp);
        write("previous.json", current);
        write("current.json", restored);
    }

    /**
     * The answer to POST /mapi/profile/sync/images: names only the app has go up, names only the
     * server has come down.
     */
    synchronized JsonObject syncImages(JsonObject sent) throws IOException {
        Set<String> inApp = new LinkedHashSet<>();
        JsonElement list = sent.get("inApp");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonPrimitive() && ApiServer.isSafeName(e.getAsString())) {
                    inApp.add(e.getAsString());
                }
            }
        }
        List<String> held = imageNames();
        JsonArray toUpload = new JsonArray();
        JsonArray toDownload = new JsonArray();
        inApp.stream().filter(n -> !held.contains(n)).forEach(toUpload::add);
        held.stream().filter(n -> !inApp.contains(n)).forEach(toDownload::add);
        JsonObject answer = new JsonObject();
        answer.add("toUpload", toUpload);
        answer.add("toDownload", toDownload);
        return answer;
    }

    Path image(String name) {
        return dir.resolve("images").resolve(name);
    }

    synchronized void saveImage(String name, byte[] data) throws IOException {
        Files.createDirectories(dir.resolve("images"));
        Files.write(image(name), data);
    }

    private List<String> imageNames() throws IOException {
        Path images = dir.resolve("images");
        if (!Files.isDirectory(images)) {
            return Collections.emptyList();
        }
        try (Stream<Path> files = Files.list(images)) {
            return files.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).sorted()
                    .collect(Collectors.toList());
        }
    }

    private JsonObject store(JsonObject sent, String change) throws IOException {
        JsonObject held = read("current.json");
        String stamp = change != null && !change.isEmpty() ? change : ownStamp();
        JsonObject kept = sent.deepCopy();
        kept.remove("type");
        kept.addProperty("origin", stamp);
        kept.addProperty("changeTimestamp", stamp);
        if (held != null && !stamp.equals(text(held, "origin"))) {
            write("previous.json", held);
        }
        write("current.json", kept);
        JsonObject answer = kept.deepCopy();
        answer.addProperty("type", "Normal");
        return answer;
    }

    private static long lastStamp;

    /**
     * Two stamps of the stand-in never share a millisecond, so each store reads as new data.
     */
    private static synchronized String ownStamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return "standin;standin;"
                + LocalDateTime.ofInstant(Instant.ofEpochMilli(lastStamp), ZoneId.systemDefault()).format(TIME);
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private JsonObject read(String file) throws IOException {
        Path p = dir.resolve(file);
        return Files.isRegularFile(p)
                ? JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject() : null;
    }

    private void write(String file, JsonObject o) throws IOException {
        Files.createDirectories(dir);
        Files.writeString(dir.resolve(file), o.toString(), StandardCharsets.UTF_8);
    }
}
