/*
 * Looks up synonyms for a typed phrase. It first expands the phrase into plausible spellings and
 * keeps those that normalize to the same form as the phrase, then adds the grammar manager's
 * synonyms for them. It then scans a thesaurus asset, whose lines are semicolon-separated synonym
 * groups, and returns every group that contains any of those words. The thesaurus is parsed lazily
 * in getData and held only through a weak reference, so it is read again once the collector drops
 * it. search sets the loading flag, clears the shared result list and hands off to searchInBkg;
 * onFound stores the outcome and clears the flag, and each state change is announced by posting
 * StateChanged on the event bus.
 */
package pl.telraria.manager;

import android.content.Context;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

import pl.telraria.grammar.GeneralGrammarManager;
import pl.telraria.grammar.HunspellBridge;
import pl.telraria.grammar.HunspellBridge_;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.FirebaseWrapper;
import pl.telraria.utils.PolishHelpers;

import timber.log.Timber;

public class SynonProvider {
    /**
     * Held weakly so the large parsed thesaurus can be reclaimed; hasData and getData treat a
     * cleared reference the same as one never loaded.
     */
    private Reference<Data> data;
    protected GeneralGrammarManager generalGrammarManager;
    protected Context context;
    protected EventBus bus;
    protected HunspellBridge hunspellBridge;
    /**
     * True from search until onFound, or from a preload until onDataLoaded or onLoadError; search
     * refuses to start while it is set.
     */
    private boolean loading = false;
    /**
     * Results of the last completed search, returned as-is by getResult. It is cleared when a
     * search starts and refilled in onFound, so callers see an empty list while loading.
     */
    private final List<String> result = Lists.newArrayList();

    public boolean isLoading() {
        return loading;
    }

    protected void setup() {
        // A failure to obtain the spelling bridge is reported on the bus and logged, not thrown,
        // which leaves hunspellBridge null; findFixedWord then falls back to the bare phrase.
        // UnsatisfiedLinkError is wrapped because the logger takes an Exception, and any other
        // Error is rethrown.
        try {
            hunspellBridge = HunspellBridge_.getInstance_(context);
        } catch (Throwable e) {
            if (e instanceof UnsatisfiedLinkError) {
                bus.post(new OnHunspellError());
                FirebaseWrapper.logException(new Exception("UnsatisfiedLinkError: Failed to load native library", e));
            } else if (e instanceof Exception) {
                bus.post(new OnHunspellError());
                FirebaseWrapper.logException((Exception) e);
            } else {
                throw e;
            }
        } finally {
            // Runs even when an Error is rethrown, so listeners get a state update after setup in
            // every case.
            notifyChanged();
        }
    }

    /**
     * Synchronized so that concurrent callers do not parse the asset twice. It returns the cached
     * groups while the weak reference still holds them; otherwise it reads the asset line by line
     * and builds one group per line.
     */
    protected synchronized Data getData() {
        if (hasData()) {
            return data.get();
        }

        Data data = new ArrayData();
        // Presizes the outer list so that it does not grow repeatedly while one entry is added per
        // asset line.
        data.ensureCapacity(42000);
        long t0 = System.currentTimeMillis();
        InputStream inputStream = null;
        int i = 0;
        int j = 0;
        try {
            inputStream = context.getAssets().open("thesaurus2.txt");
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                i++;
                // A line such as "a;b;c" becomes the group [a, b, c]; i counts lines and j counts
                // words, both only for the timing log.
                String[] words = getWordsOnly(line.split(";"));
                j += words.length;
                data.add(Lists.newArrayList(words));
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure becomes an unchecked exception, so loadDataInBkg routes it to
            // onLoadError and a search fails inside its background task.
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        log("LOAD TIME: " + (System.currentTimeMillis() - t0) + " ms, read " + i + " lines, " + j + " words");
        // Replaces the cache with a weak handle to the new groups; later calls reuse them until
        // they are collected.
        this.data = new WeakReference<>(data);
        return this.data.get();
    }

    private boolean hasData() {
        return data != null && data.get() != null;
    }

    private void log(String s) {
        Timber.i("SYNOMAN: " + s);
    }

    /**
     * Preloads the thesaurus. Success and failure both end in a callback that clears loading and
     * notifies listeners.
     */
    protected void loadDataInBkg() {
        try {
            getData();
            onDataLoaded();
        } catch (Exception e) {
            onLoadError(e);
        }
    }

    protected void onLoadError(Exception failed) {
        loading = false;
        notifyChanged();
        // Rethrown after listeners are notified, so the failure still propagates from the
        // callback.
        throw new RuntimeException(failed);
    }

    protected void onDataLoaded() {
        loading = false;
        notifyChanged();
    }

    /**
     * Throws IllegalStateException while a search or preload is running. Otherwise it clears the
     * old result, marks loading and notifies before the work starts, so listeners see the loading
     * state first.
     */
    public void search(String phrase) {
        if (isLoading()) {
            throw new IllegalStateException("already loading");
        }
        result.clear();
        loading = true;
        notifyChanged();
        searchInBkg(phrase);
    }

    protected void searchInBkg(String phrase) {
        // Computed into a fresh list; onFound then copies it into the shared result field.
        List<String> result = doSearch(phrase);
        onFound(result);
    }

    /**
     * Builds the answer in two parts: first the spellings that match the phrase, then the
     * thesaurus groups found for those spellings and their grammar synonyms. Words that appear in
     * both parts are kept in both.
     */
    List<String> doSearch(String phrase) {
        long t0 = System.currentTimeMillis();
        List<String> result = Lists.newArrayList();
        Data data = getData();
        Set<String> words = findFixedWord(data, phrase);
        result.addAll(words);
        if (data == null) {
            return result;
        }
        t0 = System.currentTimeMillis();
        // The lookup set is the matching spellings plus every synonym the grammar manager gives
        // for any of them. It is normalized because findSynons normalizes each thesaurus word
        // before comparing.
        Set<String> basics = Sets.newHashSet(words);
        basics.addAll(getBasics(words));
        long t02 = System.currentTimeMillis();
        List<String> synons = findSynons(data, normalize(basics));
        log("SYNON TIME " + (System.currentTimeMillis() - t02) + " ms");
        result.addAll(synons);
        return result;
    }

    private Set<String> getBasics(Set<String> words) {
        Set<String> result = Sets.newHashSet();
        for (String word : words) {
            result.addAll(generalGrammarManager.getSynonyms(word));
        }
        return result;
    }

    private Set<String> normalize(Set<String> words) {
        Set<String> result = Sets.newHashSet();
        for (String word : words) {
            result.add(PolishHelpers.normalize(word));
        }
        return result;
    }

    private String[] getWordsOnly(String[] strings) {
        return strings;
    }

    /**
     * Scans every group and, for each word whose normalized form is in the lookup set, appends the
     * whole group. A group with two matching words is therefore appended twice; the LinkedHashSet
     * pass collapses such repeats and keeps first-seen order.
     */
    private List<String> findSynons(Data data, Set<String> words) {
        long t0 = System.currentTimeMillis();
        List<String> result = Lists.newArrayList();
        for (List<String> line : data) {
            for (String word : line) {
                if (words.contains(PolishHelpers.normalize(word))) {
                    result.addAll(line);
                }
            }
        }
        LinkedHashSet<String> set = new LinkedHashSet<>(result);
        result.clear();
        result.addAll(set);
        log("("+(System.currentTimeMillis() - t0) + "ms) find " + words + ", found " + result.size());
        return result;
    }

    protected void onFound(List<String> result) {
        loading = false;
        this.result.clear();
        this.result.addAll(result);
        notifyChanged();
    }

    public List<String> getResult() {
        return result;
    }

    /**
     * Collects candidate spellings of the phrase and keeps only those whose normalized form equals
     * the phrase's, ignoring case. Without the bridge it posts an error and returns just the
     * phrase.
     */
    private Set<String> findFixedWord(Data data, String phrase) {
        long t0 = System.currentTimeMillis();
        Set<String> result = Sets.newHashSet();
        result.add(phrase);
        if (hunspellBridge == null) {
            bus.post(new OnHunspellError());
            return result;
        }
        // Phrases longer than two characters use the bridge's suggestions, and letter variants are
        // added only when fewer than two suggestions come back. Shorter phrases skip the bridge
        // and use letter variants only.
        if (phrase.length() > 2) {
            List<String> suggest = hunspellBridge.suggest(phrase, 3);
            if (suggest.size() < 2) {
                Set<String> randomize = randomize(phrase);
                result.addAll(randomize);
            }
            result.addAll(suggest);
        } else {
            Set<String> randomize = randomize(phrase);
            result.addAll(randomize);
        }
        log("("+(System.currentTimeMillis() - t0) + "ms) find correct form of " + phrase + " > " + result);
        // The phrase itself always survives this filter because its normalized form equals check,
        // so the result is never empty.
        Iterator<String> resultt = result.iterator();
        String check = PolishHelpers.normalize(phrase);
        while (resultt.hasNext()) {
            if (!check.equalsIgnoreCase(PolishHelpers.normalize(resultt.next()))) {
                resultt.remove();
            }
        }
        return result;
    }

    /**
     * Applies change1letter in three rounds, each on a snapshot copy so the set is not changed
     * while it is iterated. A variant can therefore differ from the phrase in up to three letters;
     * for "zle", the first round gives źle, żle, złe and zlę.
     */
    private Set<String> randomize(String phrase) {
        Set<String> result = Sets.newHashSet();
        result.addAll(change1letter(phrase));
        //iteruj drugi raz
        for (Iterator<String> iterator = Sets.newHashSet(result).iterator(); iterator.hasNext(); ) {
            String neiText = iterator.next();
            result.addAll(change1letter(neiText));
        }
        //iteruj trzeci raz
        for (Iterator<String> iterator = Sets.newHashSet(result).iterator(); iterator.hasNext(); ) {
            String neiText = iterator.next();
            result.addAll(change1letter(neiText));
        }
        return result;
    }

    /**
     * Produces, for each replaceable position, one variant per replacement letter; each variant
     * differs from its input at exactly that one position.
     */
    private Set<String> change1letter(String phrase) {
        Set<String> result = Sets.newHashSet();
        for (int i = 0; i < phrase.length(); i++) {
            result.addAll(randomize(phrase, i));
        }
        return result;
    }

    /**
     * Only the listed lowercase letters have replacements, so any other character at position i
     * yields an empty set; 'z' yields two variants.
     */
    private Set<String> randomize(String text, int i) {
        Set<String> result = Sets.newHashSet();
        char c = text.charAt(i);
        switch (c) {
            //polish
            case 'o':
                result.add(replace(text, i, 'ó'));
                break;
            case 'a':
                result.add(replace(text, i, 'ą'));
                break;
            case 'c':
                result.add(replace(text, i, 'ć'));
                break;
            case 'e':
                result.add(replace(text, i, 'ę'));
                break;
            case 'l':
                result.add(replace(text, i, 'ł'));
                break;
            case 'n':
                result.add(replace(text, i, 'ń'));
                break;
            case 's':
                result.add(replace(text, i, 'ś'));
                break;
            case 'z':
                result.add(replace(text, i, 'ź'));
                result.add(replace(text, i, 'ż'));
                break;
        }
        return result;
    }

    /**
     * Returns a copy of text with the character at index i swapped. i must lie inside the string.
     */
    private String replace(String text, int i, char ś) {
        StringBuilder stringBuilder = new StringBuilder(text);
        stringBuilder.setCharAt(i, ś);
        return stringBuilder.toString();
    }

    /**
     * The event carries no data, so listeners read isLoading and getResult themselves.
     */
    protected void notifyChanged() {
        bus.post(new StateChanged());
    }

    public static class OnHunspellError {

    }

    public class StateChanged {

    }

    /**
     * Thesaurus storage: a list of synonym groups, one per asset line.
     */
    abstract class Data extends ArrayList<List<String>> {
    }

    class ArrayData extends Data {
    }

}
