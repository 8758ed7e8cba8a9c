/*
 * Keeps a per-profile dictionary of typed words with use counts, plus a set of suggestions the
 * user removed, loads both from JSON files and rewrites them after each change. add splits a
 * sentence into words, counts them in the map and indexes new ones in the fuzzy engine. query
 * takes the word under the cursor and collects engine matches sorted by count, then packet symbols
 * whose titles start with it. It drops duplicates and banned words and stores the list, announcing
 * changes, removals and picks as bus events. setup needs the collaborator fields set first, since
 * it registers on the bus and reads the files through profileManager.
 */
package pl.telraria.manager;

import android.text.TextUtils;

import androidx.core.util.AtomicFile;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miguelfonseca.completely.AutocompleteEngine;
import com.miguelfonseca.completely.IndexAdapter;
import com.miguelfonseca.completely.data.Indexable;
import com.miguelfonseca.completely.data.ScoredObject;
import com.miguelfonseca.completely.text.analyze.tokenize.WordTokenizer;
import com.miguelfonseca.completely.text.analyze.transform.DiacriticsTransformer;
import com.miguelfonseca.completely.text.analyze.transform.LowerCaseTransformer;
import com.miguelfonseca.completely.text.index.FuzzyIndex;
import com.miguelfonseca.completely.text.index.PatriciaTrie;
import com.miguelfonseca.completely.text.match.EditDistanceAutomaton;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.model.PacketInfo;
import pl.telraria.model.PacketSymbol;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class KeyboardAutoCompleteManager {

    /**
     * Charset name used both to decode the files read and to encode the JSON written.
     */
    private static final String ENC = "UTF8";
    protected ProfileManager profileManager;
    protected ToastUtils toastUtils;
    /**
     * Keyed by trimmed, case-kept word; the engine holds these same record objects, so an entry
     * must be added to and removed from both together.
     */
    private final Map<String, SampleRecord> words = Maps.newHashMap();
    /**
     * Holds lowercased words; removeBannedWords lowercases each candidate before the lookup.
     */
    private Set<String> bannedWords = Sets.newConcurrentHashSet();
    /**
     * Current suggestions read through getItemCount and getItem; setResult replaces its contents
     * in place.
     */
    private List<AutocompleteWord> autocompleteWords = Lists.newArrayList();
    protected AvailablePacketsManager packetsManager;
    protected EventBus bus;
    private AutocompleteEngine<SampleRecord> engine;
    private AtomicFile dictAtomicFile;
    private AtomicFile banAtomicFile;
    /**
     * Each counter is raised when a request is issued and compared again when it runs, so a
     * mismatch means a newer request exists and the older one does nothing.
     */
    long persistDictRequest;
    long persistBannedRequest;
    long requestId;

    protected void setup() {
        bus.register(this);
        // Indexed names and queries pass through diacritic stripping, lowercasing and word
        // splitting, so matching ignores case and accents.
        engine = new AutocompleteEngine.Builder<SampleRecord>()
                .setIndex(new SampleAdapter())
                .setAnalyzers(new DiacriticsTransformer(),
                              new LowerCaseTransformer(),
                              new WordTokenizer())
                .build();
        restore();
    }

    @Subscribe
    public void onEvent(ProfileManager.ProfileChanged e) {
        restore();
    }

    @Subscribe
    public void onEvent(SyncManager.Changed e) {
        // A fetch may have written both files of this profile.
        restore();
    }

    private void restore() {
        log("restore");
        long before = System.currentTimeMillis();
        restoreEngineWords();
        restoreBannedWords();
        log("restore all " + (System.currentTimeMillis() - before) + "ms");
    }

    private void restoreBannedWords() {
        long before = System.currentTimeMillis();
        // Rebuilt on every restore so later saves go to the current profile's file.
        banAtomicFile = new AtomicFile(profileManager.getBannedWordsFile());
        // Cleared before the read, so a profile without the file starts with no banned words.
        bannedWords.clear();
        try {
            String json = new String(banAtomicFile.readFully(), ENC);
            bannedWords.addAll(new Gson().fromJson(json, new TypeToken<Set<String>>() {}.getType()));
        } catch (IOException e) {
            // no banned words yet
        }
        log("restore banned words " + (System.currentTimeMillis() - before) + "ms");
    }

    private void restoreEngineWords() {
        long before = System.currentTimeMillis();
        dictAtomicFile = new AtomicFile(profileManager.getUserDictFile());
        // The engine drops the records it held, or a removed word would still be found. This
        // comes before the read, so a profile without the file starts with no words.
        words.values().forEach(engine::remove);
        words.clear();
        try {
            String json = new String(dictAtomicFile.readFully(), ENC);
            // The JSON is an object keyed by trimmed word, as persistDictWords writes it.
            words.putAll(new Gson().fromJson(json, new TypeToken<Map<String, SampleRecord>>() {}.getType()));
            // Indexing follows filling the map, so engine and map hold the same record objects.
            engine.addAll(words.values());
        } catch (IOException e) {
            // no dict words yet
        }
        log("restore engine words " + (System.currentTimeMillis() - before) + "ms");
    }

    /**
     * Does not persist; add saves once per sentence. A known word only has its count raised, and
     * since the engine holds that same object nothing is re-indexed.
     */
    private void addWord(String word) {
        String trimmedWord = word.trim();
        if (trimmedWord.length() == 0) {
            return;
        }
        // The lookup is case-sensitive, so "Dom" and "dom" become two records.
        if (words.containsKey(trimmedWord)) {
            SampleRecord record = words.get(trimmedWord);
            record.addCount();
            log("add word count " + record);
        } else {
            words.put(trimmedWord, new SampleRecord(trimmedWord, 1));
            engine.add(words.get(trimmedWord));
            log("add new word " + trimmedWord);
        }
        log("index has " + words.size() + " words");
    }

    private void persistDictWords() {
        log("persistDictWords");
        // With two quick calls the ids are 1 and 2; if save 1 runs after the counter reached 2 it
        // skips, and only the JSON taken at call 2 is written.
        persistDictRequest++;
        // The JSON is built here on the calling thread, so it is a snapshot of words at this call.
        saveDict(dictAtomicFile, persistDictRequest, new Gson().toJson(words));
    }

    private void persistBannedWords() {
        log("persistBannedWords");
        persistBannedRequest++;
        saveBanned(banAtomicFile, persistBannedRequest, new Gson().toJson(bannedWords));
    }


    // skips the write when a newer save request has been issued meanwhile
    protected void saveDict(AtomicFile file, long persistDictRequest, String json) {
        if (this.persistDictRequest != persistDictRequest) {
            return;
        }
        writeAtomic(file, json);
    }

    /**
     * startWrite opens the stream and finishWrite commits it; an IOException is reported to
     * Crashlytics and not rethrown, so callers never see a failed save.
     */
    private void writeAtomic(AtomicFile file, String json) {
        FileOutputStream fos = null;
        try {
            fos = file.startWrite();
            IOUtils.write(json, fos, ENC);
            file.finishWrite(fos);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Same rule as saveDict, using the banned-words counter.
     */
    protected void saveBanned(AtomicFile file, long persistBannedRequest, String json) {
        if (this.persistBannedRequest != persistBannedRequest) {
            return;
        }
        writeAtomic(file, json);
    }

    /**
     * Engine record for one dictionary word; only the name is indexed, and counts orders the
     * results.
     */
    public class SampleRecord implements Indexable {
        private final String name;
        private int counts;

        public SampleRecord(String name, int count) {
            this.name = name;
            counts = count;
        }

        @Override
        public List<String> getFields() {
            return Arrays.asList(name);
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return counts;
        }

        /**
         * Changed while the record is indexed; the count is no index key, so the engine needs no
         * update.
         */
        public void addCount() {
            counts++;
        }

        @Override
        public String toString() {
            return "KeyboardAutoCompleteManager.SampleRecord(name=" + this.getName() + ", counts=" + this.counts + ")";
        }
    }

    public class SampleAdapter implements IndexAdapter<SampleRecord> {
        private FuzzyIndex<SampleRecord> index = new PatriciaTrie<KeyboardAutoCompleteManager.SampleRecord>();

        @Override
        public Collection<ScoredObject<SampleRecord>> get(String query) {
            // Allowed edit distance is the natural log of the term length minus one, floored at 1:
            // "a" or "ab" gives log 1 = 0, "hello" gives log 4 ≈ 1.39, "keyboard" gives log 7 ≈
            // 1.95.
            double maxDistance = Math.log(Math.max(query.length() - 1, 1));
            return index.getAny(new EditDistanceAutomaton(query, maxDistance));
        }

        @Override
        public boolean put(String term, SampleRecord object) {
            return index.put(term, object);
        }

        @Override
        public boolean remove(SampleRecord object) {
            return index.remove(object);
        }

    }

    /**
     * One suggestion row; image is null when no packet symbol title matches the word.
     */
    public class AutocompleteWord {
        private String word;
        private String image;

        public AutocompleteWord(String word, String image) {
            this.word = word;
            this.image = image;
        }

        public String getWord() {
            return word;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * Splits only on spaces and skips pieces under two characters, so "a cat  sat," adds "cat" and
     * "sat,", punctuation kept; the dictionary is saved once, and only if a word was added.
     */
    public void add(String sentence) {
        log("add sentence " + sentence);

        boolean changed = false;
        for (String s: Splitter.on(" ").omitEmptyStrings().trimResults().split(sentence)) {
            if (s.trim().length() < 2) {
                continue;
            }
            addWord(s);
            changed = true;
        }


        if (changed) {
            persistDictWords();
        }
    }


    public int getItemCount() {
        return autocompleteWords.size();
    }

    public AutocompleteWord getItem(int position) {
        return autocompleteWords.get(position);
    }

    /**
     * Subscribers receive the picked text, trimmed.
     */
    public void onSuggestionClicked(String text) {
        String cleanText = text.trim();
        bus.post(new Autocomplete(cleanText));
    }

    /**
     * Removes the row, posts its position, then either deletes the word from the dictionary or
     * bans it.
     */
    public void removeSuggestionItem(final int position) {
        String word = autocompleteWords.get(position).getWord();
        autocompleteWords.remove(position);
        bus.post(new ItemRemoved(position));
        removeFromDict(word);
    }

    private void removeFromDict(String word) {
        String trimmedWord = word.trim();
        // A dictionary word is dropped and returns if typed again; any other word, such as a
        // packet symbol title, is banned in lowercase.
        if (words.containsKey(trimmedWord)) {
            engine.remove(words.get(trimmedWord));
            words.remove(trimmedWord);
            persistDictWords();
        } else {
            bannedWords.add(trimmedWord.toLowerCase());
            persistBannedWords();
        }
    }


    /**
     * Returns the run of letters, digits and underscores containing the cursor, with both ends
     * inclusive. For "ab cd", cursor 2 gives "ab" (the first match wins) and cursor 3 gives "cd".
     * Returns "" otherwise. Letters are any script's, so "jabłko" is one word.
     */
    public String getCurrentWord(String text, int cursorAt) {
        Pattern pattern = Pattern.compile("[\\p{L}\\p{N}_]+");
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (start <= cursorAt && cursorAt <= end) {
                CharSequence substring = text.subSequence(start, end);
                return substring.toString();
            }
        }
        return "";
    }


    /**
     * The pre-increment marks this call as the latest; an earlier queued queryInt now sees a
     * different id and returns.
     */
    public void query(final String query, final int cursorAt) {
        queryInt(query, cursorAt, ++requestId);
    }

    // ignored unless it is the most recent query
    protected void queryInt(final String query, final int cursorAt, long requestId) {
        if (this.requestId != requestId) {
            return;
        }
        String value = getCurrentWord(query, cursorAt);
        log("query: " + query + ", cursor: " + cursorAt + ", word: " + value);
        // With "ab " and cursor 3 no run contains the cursor, so the list is cleared.
        if (TextUtils.isEmpty(value)) {
            clearResults();
            return;
        }

        List<AutocompleteWord> list = Lists.newArrayList();

        if (!words.isEmpty()) {
            List<SampleRecord> records = engine.search(value);
            // Engine results are reordered by count, highest first.
            records = sort(records);
            for (SampleRecord record: records) {
                log(" result " + record.getName() + " " + record.getCount());
                // The image comes from the first packet symbol whose title equals the word
                // ignoring case.
                addAuWord(list, new AutocompleteWord(record.getName(), findImageForWord(record.getName())));
            }
        }

        // Symbols come after dictionary words, so a title equal ignoring case to a word already
        // listed is rejected by addAuWord.
        for (PacketInfo packet: packetsManager.getPackets()) {
            String packetName = packet.getName();
            int c = 0;
            for (PacketSymbol symbol : packetsManager.getPacketSymbols(packetName)) {
                if (symbol.getTitle().toLowerCase().startsWith(value.toLowerCase())) {
                    if (addAuWord(list, new AutocompleteWord(symbol.getTitle(), symbol.getImage()))) {
                        c++;
                        // c counts symbols actually added from this packet; the 16th addition
                        // makes c 16 and ends the loop, so each packet adds at most 16.
                        if (c > 15) {
                            break;
                        }
                    }
                }
            }
        }

        // remove duplicates and the suggestions the user removed

        List<String> allowed = removeBannedWords(Lists.transform(list, AutocompleteWord::getWord));
        List<AutocompleteWord> sorted = Lists.newArrayList();
        // Rebuilding from list keeps the ranking order while skipping banned entries.
        for (AutocompleteWord w: list) {
            if (allowed.contains(w.getWord()))
                addAuWord(sorted, w);
        }

        setResult(sorted);
    }

    /**
     * Returns false and leaves the list unchanged when a word equal ignoring case and surrounding
     * spaces is already present.
     */
    private boolean addAuWord(List<AutocompleteWord> list, final AutocompleteWord autocompleteWord) {
        if (Iterables.tryFind(list, new Predicate<AutocompleteWord>() {
            @Override
            public boolean apply(AutocompleteWord input) {
                return input.getWord().trim().equalsIgnoreCase(autocompleteWord.getWord().trim());
            }
        }).isPresent()) {
            return false;
        }
        list.add(autocompleteWord);
        return true;
    }

    private String findImageForWord(final String name) {
        for (PacketInfo packet: packetsManager.getPackets()) {
            String packetName = packet.getName();
            Optional<PacketSymbol> any = Iterables.tryFind(packetsManager.getPacketSymbols(packetName), new Predicate<PacketSymbol>() {
                @Override
                public boolean apply(PacketSymbol s) {
                    // Null symbols are skipped; packets are checked in getPackets order and the
                    // first match wins.
                    return s != null && name.toLowerCase().equals(s.getTitle().toLowerCase());
                }
            });
            if (any.isPresent()) {
                return any.get().getImage();
            }
        }
        return null;
    }


    /**
     * Builds a new list of the words whose lowercase form is not banned, order kept.
     */
    protected List<String> removeBannedWords(List<String> words) {
        List<String> removed = Lists.newArrayList();
        for (String w:words) {
            if (bannedWords.contains(w.toLowerCase())) {
                continue;
            }
            removed.add(w);
        }
        return removed;
    }

    protected void setResult(List<AutocompleteWord> words) {
        autocompleteWords.clear();
        autocompleteWords.addAll(words);
        notifyChanged();
    }

    public void clearResults() {
        autocompleteWords.clear();
        notifyChanged();
    }

    private void notifyChanged() {
        bus.post(new AutocompleteChanged());
    }

    /**
     * Posted with the removed row's position so a view can drop that row.
     */
    public class ItemRemoved {
        private int position;

        public ItemRemoved(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    public class Autocomplete {
        private String text;

        public Autocomplete(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Carries no data; subscribers re-read the list through getItemCount and getItem.
     */
    public class AutocompleteChanged {

    }

    // descending by count
    private List<SampleRecord> sort(List<SampleRecord> records) {
        // Arrays.sort on objects is stable, so records with equal counts keep the engine's order;
        // the returned list is backed by the array.
        SampleRecord[] array = records.toArray(new SampleRecord[records.size()]);
        Arrays.sort(array, (o1, o2) -> {
            if (o2.getCount() > o1.getCount()) {
                return 1;
            } else if (o2.getCount() < o1.getCount()) {
                return -1;
            }
            return 0;
        });
        return Arrays.asList(array);
    }

    private void log(String text) {
        // Prefix marks this manager's lines in the debug log.
        Timber.d("KACM " + text);
    }
}
