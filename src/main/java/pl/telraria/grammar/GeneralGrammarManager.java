/*
 * Wraps two morfologik dictionaries for Polish. The analysis dictionary maps a word form to its
 * lemma and a colon-separated tag. The synthesis dictionary maps a "lemma|tag" key back to
 * inflected forms. setup must run after context is set: it loads both dictionaries and the list of
 * known full tags, and selects the Polish tag-part descriptions. transform and transformWord
 * expand a partial tag into matching full tags through findTags and containsAllWords, then ask
 * synth for each; analyze and analyze2 report the first usable reading, while the test helpers
 * collect their output in the shared result buffer.
 */
package pl.telraria.grammar;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import morfologik.stemming.Dictionary;
import morfologik.stemming.DictionaryLookup;
import morfologik.stemming.WordData;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

/**
 * Nothing here is static, so each instance holds its own dictionaries and needs its own setup
 * call.
 */
public class GeneralGrammarManager {

    /**
     * Full tags read one per line from polish_tags.txt in setup; findTags scans them in file
     * order, so that order decides which form transformWord returns first.
     */
    List<String> tags;
    /**
     * Tag list iterated instead of tags when whatCanBeDone is called with full set to true.
     */
    List<String> tagsFull;
    /**
     * Tag-part descriptions used by joinAttrs; it stays null until setup points it at attrsPL, so
     * joinAttrs and every method that logs through it need setup first.
     */
    Map<String, String> attrs2 = null;
    /**
     * Source of the Android assets and the files directory; setup and loadFile dereference it, so
     * it must be assigned before either runs.
     */
    protected Context context;
    /**
     * Synthesis lookup: its keys have the form lemma|tag, and the stems of its results are the
     * inflected forms.
     */
    private DictionaryLookup stemmer;
    /**
     * Analysis lookup from the classpath dictionary: a word form gives readings whose stem is the
     * lemma and whose tag is the colon-separated grammatical tag.
     */
    private DictionaryLookup lookup;
    /**
     * Output buffer for the test methods; test, testWhatCanBeDone and odmiana replace it before
     * calling whatCanBeDone, which appends to it without creating it.
     */
    private StringBuilder result;


    /**
     * Maps each colon-separated part of a Polish tag to a Polish description, built in an
     * instance-initializer block of an anonymous LinkedHashMap subclass. Keys such as m1.m2.m3 or
     * n1.n2 only match when that exact string appears between colons. ger is put twice with the
     * same text; the second put replaces the value and keeps the first position.
     */
    final Map<String, String> attrsPL = new LinkedHashMap<String, String>() {{
        put("adj", "przymiotnik");
        put("adja", "przymiotnik przyprzymiotnikowy");
        put("adjc", "przymiotnik predykatywny");
        put("adjp", "przymiotnik poprzyimkowy");
        put("adv", "przysłówek");
        put("burk", "burkinostka");
        put("depr", "forma deprecjatywna");
        put("ger", "rzeczownik odsłowny");
        put("conj", "spójnik łączący zdania współrzędne");
        put("comp", "spójnik wprowadzający zdanie podrzędne");
        put("num", "liczebnik");
        put("pact", "imiesłów przymiotnikowy czynny");
        put("pant", "imiesłów przysłówkowy uprzedni");
        put("pcon", "imiesłów przysłówkowy współczesny");
        put("ppas", "imiesłów przymiotnikowy bierny");
        put("ppron12", "zaimek nietrzecioosobowy");
        put("ppron3", "zaimek trzecioosobowy");
        put("pred", "predykatyw");
        put("prep", "przyimek");
        put("siebie", "zaimek \"siebie\"");
        put("subst", "rzeczownik");
        put("verb", "czasownik");
        put("brev", "skrót");
        put("interj", "wykrzyknienie");
        put("qub", "kublik");

        put("sg", "liczba pojedyncza");
        put("pl", "liczba mnoga");
        put("nom", "mianownik");
        put("gen", "dopełniacz");
        put("acc", "biernik");
        put("dat", "celownik");
        put("inst", "narzędnik");
        put("loc", "miejscownik");
        put("voc", "wołacz");
        put("pos", "stopień równy");
        put("com", "stopień wyższy");
        put("sup", "stopień najwyższy");
        put("m1", "rodzaj męski m1");
        put("m2", "rodzaj męski m2");
        put("m3", "rodzaj męski m3");
        put("m1.m2.m3", "rodzaj męski");
        put("n1", "rodzaj nijaki n1");
        put("n2", "rodzaj nijaki n2");
        put("n1.n2", "rodzaj nijaki");
        put("p1", "rodzaj rzeczownika mający tylko liczbę mnogą (pluralium tantum) p1");
        put("p2", "rodzaj rzeczownika mający tylko liczbę mnogą (pluralium tantum) p2");
        put("p3", "rodzaj rzeczownika mający tylko liczbę mnogą (pluralium tantum) p3");
        put("f", "rodzaj żeński");
        put("pri", "pierwsza osoba");
        put("sec", "druga osoba");
        put("ter", "trzecia osoba");
        put("aff", "forma niezanegowana");
        put("neg", "forma zanegowana");
        put("refl", "forma zwrotna czasownika");
        put("nonrefl", "forma niezwrotna czasownika");
        put("refl.nonrefl", "forma może być zwrotna lub niezwrotna");
        put("perf", "czasownik dokonany");
        put("imperf", "czasownik niedokonany");
        put("imperf.perf", "czasownik, który może występować zarówno jako dokonany, jak i jako niedokonany");
        put("nakc", "forma nieakcentowana zaimka (ppron lub siebie)");
        put("akc", "forma akcentowana zaimka");
        put("praep", "forma poprzyimkowa");
        put("npraep", "forma niepoprzyimkowa");
        put("ger", "rzeczownik odsłowny");
        put("imps", "forma bezosobowa");
        put("impt", "tryb rozkazujący");
        put("inf", "bezokolicznik");
        put("fin", "forma nieprzeszła");

        put("bedzie", "forma przyszła \"być\"");
        put("praet", "forma przeszła czasownika (pseudoimiesłów)");
        put("pot", "tryb przypuszczający [nie występuje w znacznikach NKJP]");
        put("pun", "skrót z kropką [za NKJP]");
        put("npun", "bez kropki [za NKJP]");
        put("wok", "forma wokaliczna");
        put("nwok", "niewokaliczna");

    }};

    /**
     * Descriptions for the parts of another tagset, built the same way. Some keys (adv, part,
     * intj, impers) are put twice; a repeated put replaces the value but keeps the key's first
     * insertion position.
     */
    final Map<String, String> attrsUA = new LinkedHashMap<String, String>() {{
        put("noun", "rzeczownik");
        put("anim", "żywotny");
        put("fname", "imię");
        put("lname", "nazwisko");
        put("patr", "otczestwo (imię ojca)");
        put("inanim", "nieżywotny");
        put("unanim", "nazwa własna");
        put("prop", "żywotny/nieżywotny (np. bakteria)");
        put("pron", "zaimek");
        put("pers", "osobowy");
        put("refl", "zwrotny");
        put("pos", "dzierżawczy");
        put("dem", "wskazujący");
        put("def", "uogólniający");
        put("int", "pytający");
        put("rel", "względny");
        put("neg", "przeczący");
        put("ind", "nieokreślony");
        put("gen", "upowszechniający");
        put("emph", "wzmacniający");
        put("verb", "czasownik");
        put("imperf", "niedokonany");
        put("perf", "dokonany");
        put("rev", "forma zwrotna");
        put("inf", "bezokolicznik");
        put("futr", "czas przyszły");
        put("past", "czas przeszły");
        put("pres", "czas teraźniejszy");
        put("impr", "tryb rozkazujący");
        put("impers", "forma bezosobowa");
        put("1", "1. os.");
        put("2", "2. os.");
        put("3", "3. os.");
        put("tran", "przechodni");
        put("intran", "nieprzechodni");
        put("adj", "przymiotnik");
        put("compb", "stopień równy");
        put("compr", "stopień wyższy");
        put("super", "stopień najwyższy");
        put("short", "skrócona forma przymiotnika");
        put("&adjp", "imiesłów");
        put("&_adjp", "imiesłów+przymiotnik");
        put("actv", "aktywny");
        put("pasv", "pasywny");
        put("ranim", "biernik dla żywotnych");
        put("rinanim", "biernik dla nieżywotnych");
        put("uncontr", "formy nie\u015bci\u0105gni\u0119te/nieskr\u00f3\u0441one");
        put("adv", "przysłówek");
        put("compc", "stopień wyższy");
        put("comps", "stopień najwyższy");
        put("adv", "przysłówek");
        put("advp", "imiesłów przysłówkowy współczesny");
        put("prep", "przymiotnik");
        put("impers", "forma bezosobowa");
        put("v_rod", "dopełniacz");
        put("v_dav", "celownik");
        put("v_zna", "biernik");
        put("v_oru", "narzędnik");
        put("v_mis", "miejscownik");
        put("predic", "słowo orzeczeniowe");
        put("insert", "słowo wstawne");
        put("conj", "łącznik");
        put("subord", "podrzędny");
        put("coord", "współrzędny");
        put("part", "partykuła");
        put("intj", "wykrzyknienie");
        put("numr", "liczebnik");
        put("foreign", "zapożyczone (nieodmienialne)");
        put("part", "partykuła");
        put("intj", "wykrzyknienie");
        put("v_naz", "mianownik");
        put("v_kly", "wołacz");
        put("nv", "nie odmienia się");
        put("np", "bez l. mn.");
        put("ns", "bez l. poj.");
        put("p", "l. mn.");
        put("s", "l. poj.");
        put("m", "męski");
        put("f", "żeński");
        put("n", "nijaki");
        put("abbr", "abrewiatura");
        put("noninfl", "nieodmienne (np. brutto)");
        put("bad", "zlepek");
        put("subst", "forma nieliteracka");
        put("rare", "rzadkie");
        put("coll", "potoczne");
        put("slang", "slang");
        put("alt", "zalternatywny zapis (niezgodnie z zasadami gramatyki)");
        put("xp1", "homonim różniący się paradygmatem odmiany 1");
        put("xp2", "homonim różniący się paradygmatem odmiany 2");
        put("xv1", "homonim różniący się semantycznie 1");
        put("xv2", "homonim różniący się semantycznie 2");
        put("&numr", "liczebnik porządkowy");
        put("&_numr", "przymiotnik+liczebnik porządkowy lub rzeczownik+liczebnik ilościowy");
    }};

    /**
     * Short Polish descriptions for an uppercase tagset, built the same way; keys are
     * case-sensitive, so Nom and NN, for example, are separate entries.
     */
    final Map<String, String> attrsRU = new LinkedHashMap<String, String>() {{
        put("INF", "bezokol");
        put("ADV", "przys");
        put("NN", "rzecz");
        put("PNN", "zaimek");
        put("ADJ", "przym");
        put("MPR", "dzierż");
        put("PRDC", "pred");
        put("PREP", "przyim");
        put("CONJ", "łącznik");
        put("VB", "czasownik");
        put("IMPFV", "niedokon");
        put("PFV", "dokon");
        put("2PFV", "dokon+niedokon");
        put("DPT", "im. przys. współ");
        put("PT", "im. przym");
        put("PT_Short ", "krótka forma im");
        put("IMP", "rozka");
        put("TRANS", "przech");
        put("INTR", "nieprzech");
        put("DST", "im. przym. czynny");
        put("STR", "im. przym. bierny");
        put("Nom", "mian");
        put("R", "dopełniacz");
        put("2R", "2. dopełniacz");
        put("D", "cel");
        put("V", "bier");
        put("T", "narz");
        put("P", "miejsc");
        put("2P", "2. miejsc");
        put("Z", "woł");
        put("Comp", "stop. wyż");
        put("Num", "licz");
        put("NumC", "licz. zbior");
        put("Ord", "licz. porz");
        put("PL", "l. mn");
        put("Sin", "l. poj");
        put("Masc", "męski");
        put("Fem", "żeński");
        put("Neut", "nijaki");
        put("Sup", "stop. naj");
        put("Short", "krótka forma przym");
        put("Anim", "żyw");
        put("Name", "imię");
        put("Fam", "nazwisko");
        put("Patr", "otczestwo (imię ojca)");
        put("Inanim", "nieżyw");
        put("Inanimanim", "żyw/nieżyw");
        put("P1", "1. os.");
        put("P2", "2. os.");
        put("P3", "3. os.");
        put("Fut", "cz. przyszły");
        put("Past", "cz. przeszły");
        put("Real", "cz. teraź");
    }};

    /**
     * Order matters: the analysis dictionary is loaded from the classpath first, then the tag list
     * and the synthesis dictionary from assets. Any IOException is rethrown as RuntimeException,
     * so a missing resource aborts setup and leaves the later fields unassigned.
     */
    protected void setup() {
        InputStream dictWords = null;
        InputStream dictAttrs = null;
        InputStream dictSynthWords = null;
        InputStream dictSynthAttrs = null;
        InputStream dictTags = null;

        try {
            dictWords = getClass().getResourceAsStream("/morfologik/stemming/polish/polish.dict");
            dictAttrs = getClass().getResourceAsStream("/morfologik/stemming/polish/polish.info");
            // Dictionary.read takes the automaton stream and its .info metadata stream together;
            // the finally block closes both whether reading succeeded or not.
            Dictionary dictionary = Dictionary.read(dictWords, dictAttrs);
            lookup = new DictionaryLookup(dictionary);

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            IOUtils.closeQuietly(dictWords);
            IOUtils.closeQuietly(dictAttrs);
        }

        try {
            dictTags = context.getAssets().open("polish_tags.txt");
            tags = IOUtils.readLines(dictTags);

            //load synthesis dictionary
            dictSynthWords = context.getAssets().open("polish_synth.dict");
            dictSynthAttrs = context.getAssets().open("polish_synth.info");
            Dictionary synthdictionary = Dictionary.read(dictSynthWords, dictSynthAttrs);
            stemmer = new DictionaryLookup(synthdictionary);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            IOUtils.closeQuietly(dictTags);
            IOUtils.closeQuietly(dictSynthWords);
            IOUtils.closeQuietly(dictSynthAttrs);
        }

        // The Polish descriptions are chosen last, so joinAttrs only works once both try blocks
        // have completed.
        attrs2 = attrsPL;
    }

    /**
     * All log lines share the GrammarNazi prefix and go out at info level through Timber.
     */
    private void log(String text) {
        Timber.i("GrammarNazi " + text);
    }

    /**
     * Copies an asset into the app's files directory once and returns the copy's absolute path;
     * slashes in the asset name become underscores, so "dict/a.txt" is stored as "dict_a.txt". An
     * existing file is reused without checking its contents.
     */
    private String loadFile(String filename) {
        File f = new File(context.getFilesDir(), filename.replace("/", "_"));
        if (!f.exists()) {
            InputStream inputStream = null;
            FileOutputStream out = null;
            try {
                // copy the asset into the files directory
                inputStream = context.getAssets().open(filename);
                out = new FileOutputStream(f);
                IOUtils.copy(inputStream, out);
            } catch (Exception e) {
                e.printStackTrace();
                IOUtils.closeQuietly(out);
                f.delete();
            } finally {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(out);
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * Times one whatCanBeDone run for "jechać" against the short tag list and logs the elapsed
     * milliseconds; exceptions are printed and swallowed, so the timing line is still logged.
     */
    public void test() {
        long start = System.currentTimeMillis();
        log("test start...");
        result = new StringBuilder();
        try {
            whatCanBeDone("jechać", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("stemm found test end: " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Works like test but for any term, returning everything whatCanBeDone and analyzeTest
     * appended; after an exception, the text gathered up to that point is returned.
     */
    public String testWhatCanBeDone(String text, boolean full) {
        result = new StringBuilder();
        try {
            whatCanBeDone(text, full);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Turns a tag into readable descriptions: only the part before the first "|" is kept, and it
     * is split on colons with each part looked up in attrs2. For example "subst:sg:nom:f" gives
     * "rzeczownik, liczba pojedyncza, mianownik, rodzaj żeński", while "nom.acc" has no key and
     * becomes "(nieznany) nom.acc".
     */
    private String joinAttrs(String tag) {
        if (tag.contains("|")) tag = tag.split("\\|")[0];
        tag = tag.trim();
        return Joiner.on(", ").skipNulls().join(
                Iterables.transform(Lists.newArrayList(tag.split(":")), new Function<String, String>() {
                    @Override
                    public String apply(String word) {
                        if (attrs2.containsKey(word)) return attrs2.get(word);
                        return "(nieznany) " + word;
                    }
                }));
    }

    /**
     * Lists the readings of term, then tries every tag from the chosen list with transformWord and
     * records each tag that yields a form. result must already exist.
     */
    public void whatCanBeDone(String term, boolean full) {
        analyzeTest(term);
        log("found what can be done >> " + term);
        result.append("found what can be done >> ").append(term).append("\n");
        for (String tag : full ? tagsFull : tags) {

            String found = transformWord(term, tag);
            // transformWord returns an empty string when no matching tag produced a form, so those
            // tags are left out.
            if (found.isEmpty()) continue;
            log("stemm>> " + term + " -> " + found + "   " + tag);
            result.append("stemm>> ").append(term).append(" -> ").append(found).append("   ").append(tag).append("\n");

        }
    }

    /**
     * Appends one line per analysis reading with the raw tag and its description; unlike analyze,
     * it does not skip readings whose tag is null.
     */
    protected void analyzeTest(String term) {
        log("ANALYZE found analyzeTest: " + term);
        result.append("ANALYZE found analyzeTest: ").append(term).append("\n");
        for (WordData wd : lookup.lookup(term)) {
            String attrsStr = joinAttrs(wd.getTag().toString());
            log("ANALYZE   found " + wd.getWord() + " > " + wd.getTag() + " " + attrsStr);
            result.append("ANALYZE   found ").append(wd.getWord()).append(" > ").
                            append(wd.getTag()).append(" ").append(attrsStr).append("\n");
        }
    }

    /**
     * Returns the raw tag of the first reading that has a tag, or null when the word is unknown or
     * no reading carries one; every reading is still logged. The local result shadows the field,
     * so the test buffer is untouched.
     */
    public String analyze(String term) {
        log("ANALYZE found analyzeTest: " + term);
        String result = null;

        for (WordData wd : lookup.lookup(term)) {
            if (wd.getTag() == null) {
                log("ANALYZE   foundANALYZE   found " + wd.getWord());
                continue;
            }
            String attrsStr = joinAttrs(wd.getTag().toString());
            log("ANALYZE   foundANALYZE   found " + wd.getWord() + " > " + wd.getStem() + " > " + wd.getTag() + " " + attrsStr);

            if (result == null) result = wd.getTag().toString();
        }
        return result;
    }

    /**
     * Like analyze, but also requires a stem; it returns the first qualifying reading's stem (the
     * lemma) as first and its tag as second, or null when none qualifies. It holds the instance
     * lock, as synth and getSynonyms do.
     */
    public synchronized Pair<String, String> analyze2(String term) {
        log("ANALYZE found analyzeTest: " + term);
        String resultTag = null;
        String resultStem = null;

        for (WordData wd : lookup.lookup(term)) {
            if (wd.getTag() == null) {
                log("ANALYZE   foundANALYZE   found " + wd.getWord());
                continue;
            }
            String attrsStr = joinAttrs(wd.getTag().toString());
            log("ANALYZE   foundANALYZE   found " + wd.getWord() + " > " + wd.getStem() + " > " + wd.getTag() + " " + attrsStr);

            if (resultTag == null && wd.getStem() != null) {
                resultTag = wd.getTag().toString();
                resultStem = wd.getStem().toString();
            }
        }
        if (resultTag != null)
            return Pair.create(resultStem, resultTag);
        return null;
    }

    /**
     * small test just to check if transform work
     */
    private void smartTransformTest() {
        // Sample partial tags; the ger entry uses nom.acc as a single part, which findTags matches
        // only against tags that have exactly that part.
        String[] tags = {
                "verb:praet:sg:f:ter:imperf",
                "verb:praet:sg:m1.m2.m3:ter:imperf",
                "verb:praet:sg:n1.n2:ter:imperf",
                "verb:fin:sg:pri:imperf",
                "verb:fin:sg:ter:imperf",
                "ger:sg:nom.acc:n2:imperf:aff"
        };
        for (String tag : tags) {
            log("stemm>> " + joinAttrs(tag));
            String[] words = {"iść", "mieć", "być", "chcieć", "robić", "sikać"
            };
            for (String word : words) {
                log("stemm>> " + word + " -> " + transformWord(word, tag));
            }
        }


    }

    /**
     * Returns every synthesized form for termToFind across all full tags matching the partial tag,
     * in findTags order; tags yielding nothing are skipped, so an empty list means no form was
     * found.
     */
    public List<String> transform(String termToFind, String tags) {
        List<String> result = Lists.newArrayList();
        for (String tag : findTags(tags)) {
            String tagTofind = termToFind + "|" + tag;
            String found = synth(tagTofind);
            if (!TextUtils.isEmpty(found)) {
                log("found  " + found + " <- " + tagTofind + " <- " + joinAttrs(tag));
                result.add(found);
            }
        }
        return result;
    }

    /**
     * Returns the forms from the first matching full tag that synthesizes anything; "jechać" with
     * "verb:fin:sg:ter", for example, queries "jechać|<full tag>" for each candidate in turn. The
     * list below is never filled, so when nothing is found the join yields an empty string.
     */
    public String transformWord(String termToFind, String tags) {
        List<String> result = Lists.newArrayList();
        for (String tag : findTags(tags)) {
            String tagTofind = termToFind + "|" + tag;
            log("try   <- " + tagTofind + " <- " + joinAttrs(tag));
            String found = synth(tagTofind);
            if (!TextUtils.isEmpty(found)) {
                log("found  " + found + " <- " + tagTofind + " <- " + joinAttrs(tag));
                return found;

            }
        }
        return Joiner.on(", ").join(result);
    }

    /**
     * Checks a full tag against requested parts. A plain part must equal a whole colon-separated
     * part, a part starting with "." matches any part containing the rest, and a part with "|"
     * matches if any alternative is contained in some part. For "subst:pl:nom.acc:m2", "pl" and
     * ".nom" both match but "nom" does not.
     */
    public boolean containsAllWords(String input, String... words) {
        List<String> list = Lists.newArrayList(input.split(":"));
        for (String word : words) {
            if (word.startsWith(".")) {
                if (!contains(list, word.substring(1))) {
                    return false;
                }
            } else if (word.contains("|")) {
                if (!containsAny(list, word)) {
                    return false;
                }
            } else if (!list.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Alternatives are tested by substring, not whole-part equality, so "nom|gen" matches
     * "nom.acc".
     */
    private boolean containsAny(List<String> list, String word) {
        for (String s : word.split("\\|")) {
            if (contains(list, s)) return true;
        }
        return false;
    }


    /**
     * Substring test, so "m2" also matches "m1.m2.m3".
     */
    private boolean contains(List<String> list, String word) {
        for (String w : list) {
            if (w.contains(word)) return true;
        }
        return false;
    }

    /**
     * Keeps every full tag from the loaded list that contains all the parts of the partial tag,
     * preserving file order; when none match, the list is empty and callers find nothing.
     */
    private List<String> findTags(String tags) {
        List<String> result = Lists.newArrayList();
        String[] argsTags = tags.split(":");
        for (String input : this.tags) {
            if (containsAllWords(input, argsTags)) {
                result.add(input);
            }
        }
        //plural nominative of a noun - move the first m2 tag to the front
        if (tags.contains("subst:pl:nom")) {
            // The trigger is a substring test on the query, so "subst:pl:nom:m1" also triggers it,
            // and a tag containing m1.m2.m3 counts as m2. Only the first such tag moves, and the
            // break stops the loop right after the remove shifts the indices.
            for (int i = 0; i < result.size(); i++) {
                String s = result.get(i);
                if (s.contains("m2")) {
                    result.remove(i);
                    result.add(0, s);
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Looks up a lemma|tag key in the synthesis dictionary and joins all resulting forms with ",
     * "; an unknown key gives an empty string. Synchronized so that concurrent callers take turns
     * on the shared stemmer.
     */
    public synchronized String synth(String termToFind) {
        return joinStems(stemmer.lookup(termToFind));
    }


    /**
     * Formats each reading as its raw tag followed by its description in parentheses, separated by
     * ", ".
     */
    private String joinTags(List<WordData> stems) {
        return Joiner.on(", ").skipNulls().join(Iterables.transform(stems, new Function<WordData, String>() {
            @Override
            public String apply(WordData word) {
                return word.getTag().toString() +
                        " (" + joinAttrs(word.getTag().toString()) + ")";
            }
        }));
    }

    /**
     * The stem of a synthesis result is the inflected form, so this joins all forms found for one
     * key.
     */
    private String joinStems(List<WordData> stems) {
        return Joiner.on(", ").skipNulls().join(Iterables.transform(stems, new Function<WordData, String>() {
            @Override
            public String apply(WordData word) {
                return word.getStem().toString();
            }
        }));
    }

    /**
     * Logs the stem, tag and word of every analysis reading of input.
     */
    private void test1(String input) {
        log("lookup>> " + input);
        for (WordData wd : lookup.lookup(input)) {
            log("stem: " + wd.getStem());
            log(" tag: " + wd.getTag());
            log("word: " + wd.getWord());
        }
    }

    /**
     * Same as test1 but queries the synthesis dictionary, so input should be a lemma|tag key.
     */
    private void test2(String input) {
        log("lookup>> " + input);
        for (WordData wd : stemmer.lookup(input)) {
            log("stem: " + wd.getStem());
            log(" tag: " + wd.getTag());
            log("word: " + wd.getWord());
        }
    }

    /**
     * Returns the stem of every analysis reading of term in lookup order; readings that share a
     * lemma produce repeated entries, which distinct can remove.
     */
    public synchronized List<String> getSynonyms(String term) {
        List<String> result = Lists.newArrayList();

        for (WordData wd : lookup.lookup(term)) {
            log("form found: " + wd.getStem().toString() + ", " + wd.getTag());
            result.add(wd.getStem().toString());
        }

        return result;
    }

    /**
     * Same timing run as test, using the adjective "duży".
     */
    public void odmiana() {
        long start = System.currentTimeMillis();
        log("test start...");
        result = new StringBuilder();
        try {
            whatCanBeDone("duży", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("stemm found test end: " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * A LinkedHashSet drops repeats while keeping first-seen order: ["a", "b", "a"] becomes ["a",
     * "b"].
     */
    public List<String> distinct(Collection<String> items) {
        return new ArrayList<String>(new LinkedHashSet<String>(items));
    }

    /**
     * Joins with ", " and leaves out null entries rather than failing on them.
     */
    private String join(Collection<String> collection) {
        return Joiner.on(", ").skipNulls().join(collection);
    }


}
