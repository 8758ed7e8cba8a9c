/*
 * Builds sets of inflected forms of one input word for drill levels and passes them on as a list
 * of Word objects. The three find entry points all go into findInt. findInt normalizes the word
 * and asks generalGrammarManager.analyze2 for its base form and tag. It takes a Type from the
 * level code or from the tag, and a depth from the grammar argument or from the per-type limits in
 * settingsManager. It then fills the list by passing tag strings to
 * generalGrammarManager.transformWord, drops empty and repeated forms, and hands the result to
 * onResult. The nested GrammarResultResponse carries such a list with lookup helpers and is
 * parceled by its wrapper class.
 */
package pl.telraria.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;
import java.util.List;

import org.parceler.Parcel;

import pl.telraria.grammar.CzasownikRU;
import pl.telraria.grammar.GeneralGrammarManager;
import pl.telraria.model.GrammarSettings;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class GrammarManagerRU extends GrammarManager {

    /**
     * findInt depends on this order: index 0 gives the form flagged singular and index 1 the form
     * flagged plural.
     */
    String[] rzeczownikL2 = new String[]{"NN:Sin:Nom", "NN:PL:Nom"};
    /**
     * Case tags that tranformDistinct runs through transformWord one by one. findInt uses this
     * array for singular words and rzeczownikL3m for plural words or words whose tag has an ns
     * segment.
     */
    String[] rzeczownikL3p = new String[]{"NN:Sin:Nom", "NN:Sin:R", "NN:Sin:D", "NN:Sin:V", "NN:Sin:T", "NN:Sin:P"};
    String[] rzeczownikL3m = new String[]{"NN:PL:Nom", "NN:PL:R", "NN:PL:D", "NN:PL:V", "NN:PL:T", "NN:PL:P"};
    String[] czasownikL2 = new String[]{
            CzasownikRU.b().niedokonany().przeszly().on().toString(),
            CzasownikRU.b().niedokonany().terazniejszy().pojedyncza().osoba3().toString(),
            CzasownikRU.b().niedokonany().przyszly().pojedyncza().osoba3().toString(), "verb:praet:sg:m1.m2.m3:ter:perf",
            "verb:fin:sg:ter:perf"};
    String[] czasownikL3Teraz = new String[]{"verb:fin:sg:pri:imperf", "verb:fin:sg:sec:imperf", "verb:fin:sg:ter:imperf",
            "verb:fin:pl:pri:imperf", "verb:fin:pl:sec:imperf", "verb:fin:pl:ter:imperf"};
    String[] czasownikL3Przeszly = new String[]{"verb:praet:sg:m1.m2.m3:pri", "verb:praet:sg:f:pri:imperf",
            "verb:praet:sg:m1.m2.m3:sec:imperf", "verb:praet:sg:f:sec:imperf", "verb:praet:sg:m1.m2.m3:ter:imperf",
            "verb:praet:sg:n1.n2:ter:imperf", "verb:praet:pl:m1.p1:pri:imperf", "verb:praet:pl:m2.m3.f.n1.n2.p2.p3:pri:imperf",
            "verb:praet:pl:m1.p1:ter:imperf", "verb:praet:pl:m2.m3.f.n1.n2.p2.p3:ter:imperf"};
    /**
     * Index 0 is the singular-flagged form and index 1 the plural-flagged one; level 3 also uses
     * index 1 for both of its plural entries.
     */
    String[] przymiotnikL2 = new String[]{"ADJ:Posit:Masc:Nom", "ADJ:Posit:PL:Nom"};
    /**
     * At level 3 these indices become the entries flagged true, false and null in the argument
     * that follows singular1.
     */
    String[] przymiotnikL3 = new String[]{"ADJ:Posit:Masc:Nom", "ADJ:Posit:Fem:Nom", "ADJ:Posit:Masc:Neut"};
    /**
     * The order matches Stopien.Rowny, Wyzszy and Najwyzszy in the adverb block of findInt.
     */
    String[] przyslowekL2 = new String[]{"adv:pos", "adv:com", "adv:sup"};
    /**
     * findInt and every transform helper dereference this manager, so it has to be set before any
     * find call.
     */
    protected GeneralGrammarManager generalGrammarManager;
    protected VoicesManager voicesManager;
    protected SpecialWordsManager specialWordsManager;
    protected ToastUtils toastUtils;
    private String dopelnienie;
    private boolean zaprzeczenie = false;

    @Override
    public void find(String requestTag, String word, Boolean singular, int grammar) {//generuje L2
        log("find l2 of " + word);
        findInt(requestTag, word, null, null, System.currentTimeMillis(), singular, grammar, isFemale(), false, null, null, null, null);
    }

    @Override
    public void find(String requestTag, Word w, int grammar, int level) { //generuje L3
        log("L3find " + w + ", level " + grammar);
        findInt(requestTag, w.getBaseWord(), grammar, w, System.currentTimeMillis(), null, level, isFemale(), false, null,
                null, null, null);
    }

    @Override
    public void findEng(String requestTag, Word w, int grammar, int level, Type type, Integer lvl, Time time, Kto kto) {
        log("GM Grammar find " + w + ", level " + grammar);
        findInt(requestTag, w.getBaseWord(), grammar, w, System.currentTimeMillis(), null, level, isFemale(), true, type, lvl, time,
                kto);
    }


    @Override
    public boolean isMnoga(String wordTag) {
        if (wordTag == null) {
            return false;
        }
        boolean pl = tagContains(wordTag, "p");
        return pl;
    }

    /**
     * Both sides are trimmed before an exact match, and null or empty input gives false. Example:
     * "NN: ns :Nom" with "ns" yields the segment " ns ", which trims to ns and returns true.
     */
    private boolean tagContains(String wordTag, String s) {
        if (wordTag == null || s == null || wordTag.isEmpty() || s.isEmpty()) {
            return false;
        }
        for (String tag : wordTag.split(":")) {
            if (tag.trim().equals(s.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDopelnienie(String dopelnienie) {
        this.dopelnienie = dopelnienie;

    }

    @Override
    protected void findInt(String requestTag, String word, Integer grammar, Word w, long ts, Boolean singular, int level,
                           boolean female, boolean eng, Type type, Integer lvl, Time timeP, Kto ktoP) {

        // fullWord keeps the raw input for the future-tense forms. The working word is the first
        // space-separated token with digits turned into spaces, then trimmed and lowercased.
        // Example: "Word2 extra" gives "Word2", then "Word ", then "word".
        word = word == null ? "" : word;
        String fullWord = word;
        word = word.split(" ")[0].replaceAll("\\d", " ").trim().toLowerCase();

        Pair<String, String> analyze = null ; // analyze (word, Tag)
        try {
            // A failure is reported to Crashlytics instead of being thrown. analyze stays null, so
            // the normalized word is used as it is and wordTag is null, which makes getAspekt
            // return Unknown and toType return Unkn.
            analyze = generalGrammarManager.analyze2(word);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new GrammarManagerException(e.getClass().getSimpleName() + ": " + word));
        }
        String wordTag = analyze == null ? null : analyze.second;
        if (analyze != null) {
            word = analyze.first;
        }
        log("ANALYZE wordTag=" + wordTag);
        Aspekt aspekt = getAspekt(wordTag);
        Type type1;
        // A level code fixes the type outright, and any other value falls back to the tag.
        // GrammarResultResponse.getGrammar maps types back to these same codes.
        switch (level) {
            case 2:
                type1 = Type.Czasownik;
                break;
            case 3:
                type1 = Type.Rzeczownik;
                break;
            case 4:
                type1 = Type.Przyslowek;
                break;
            case 5:
                type1 = Type.Przymiotnik;
                break;
            default:
                type1 = toType(wordTag);
                break;
        }
        log("ANALYZE type=" + type1);
        List<Word> result = Lists.newArrayList();
        Boolean singular1;
        Time time;
        Tryb tryb;
        // Without a source Word, the request starts from singular, Terazniejszy and no tryb. With
        // one, the deeper level carries on from the state of the form the user picked.
        if (w == null) {
            singular1 = true;
            boolean male = true;
            time = Time.Terazniejszy;
            Przypadek przypadek = Przypadek.Mianownik;
            tryb = null;
        } else {
            singular1 = w.getSingular();
            time = w.getTime();
            Boolean male = w.getMale();
            Przypadek przypadek = w.getPrzypadek();
            tryb = w.getTryb();
        }
        // Without an explicit depth, the start is level 2 unless the settings cap for this type is
        // 1. Example: cap 3 gives 2, cap 1 gives 1. No branch below handles level 1, so that
        // result is empty.
        Integer currentLevel = grammar == null ? (getMaxLevel(type1, singular1, time) == 1 ? 1 : 2) : grammar;

        switch (eng ? type : type1) {
            case Rzeczownik:
                switch (eng ? lvl : currentLevel) {
                    case 2:
                        // A tag with a p segment and an ns segment gets the same plural form
                        // twice, flagged singular and plural. getSingular and getPlural then both
                        // find it, and the distinct step at the end is skipped for this case so
                        // the pair survives.
                        if (isMnoga(wordTag)) {
                            if (isPluraliumTantum(wordTag)) {
                                result.add(new Word(Type.Rzeczownik, word, tranform(word, rzeczownikL2[1]), true));
                                result.add(new Word(Type.Rzeczownik, word, tranform(word, rzeczownikL2[1]), false));
                            } else {
                                log("ANALYZE synth: " + generalGrammarManager.getSynonyms(word));
                            }
                        } else {
                            result.add(new Word(Type.Rzeczownik, word, tranform(word, rzeczownikL2[0]), true));
                            result.add(new Word(Type.Rzeczownik, word, tranform(word, rzeczownikL2[1]), false));
                        }
                        break;
                    case 3:
                        if (singular1) {
                            if (!isPluraliumTantum(wordTag)) {
                                result.addAll(toRzeczowniki(word, tranformDistinct(word, rzeczownikL3p), true));
                            } else {
                                result.addAll(toRzeczowniki(word, tranformDistinct(word, rzeczownikL3m), false));
                            }
                        } else {
                            result.addAll(toRzeczowniki(word, tranformDistinct(word, rzeczownikL3m), false));
                        }
                        break;
                    default:
                        break;
                }
                break;
            case Czasownik:
                switch (eng ? lvl : currentLevel) {
                    // Each form is kept only when transformWord returned non-empty text. The
                    // future entry is a fixed prefix string, a space and the infinitive.
                    case 2: {
                        String trans = tranform(word, "VB:Past:TRANS:IMPFV:Masc");
                        String praes = tranform(word, "VB:Real:TRANS:IMPFV:Sin:P3");
                        String inf = tranform(word, "VB:INF");
                        if (!TextUtils.isEmpty(trans)) {
                            result.add(new Word(Type.Czasownik, word, trans, Time.Przeszly));
                        }
                        if (!TextUtils.isEmpty(praes)) {
                            result.add(new Word(Type.Czasownik, word, praes, Time.Terazniejszy));
                        }
                        if (!TextUtils.isEmpty(inf)) {
                            result.add(new Word(Type.Czasownik, word, "\u0431\u0443\u0301\u0434\u0435\u0442 " + inf, Time.Przyszly));
                        }
                        break;
                    }
                    case 3:
                        // On the eng path the time comes from timeP; otherwise it comes from the
                        // source Word or the Terazniejszy default.
                        switch (eng ? timeP : time) {
                            case Terazniejszy:
                                // makeCzasownik does not filter empty forms. removeEmptyWords
                                // drops failed transforms after the switch.
                                result.add(makeCzasownik(word, "VB:Real:Sin:P1", Time.Terazniejszy, Kto.Ja));
                                result.add(makeCzasownik(word, "VB:Real:Sin:P2", Time.Terazniejszy, Kto.Ty));
                                result.add(makeCzasownik(word, "VB:Real:Sin:P3", Time.Terazniejszy, Kto.On));
                                result.add(makeCzasownik(word, "VB:Real:PL:P1", Time.Terazniejszy, Kto.My));
                                result.add(makeCzasownik(word, "VB:Real:PL:P2", Time.Terazniejszy, Kto.Wy));
                                result.add(makeCzasownik(word, "VB:Real:PL:P3", Time.Terazniejszy, Kto.Oni));
                                break;
                            case Przeszly:
                                // female comes from isFemale, which returns false, so the
                                // first-person entry here uses the Masc tag.
                                if (female) {
                                    result.add(new Word(Type.Czasownik, word, zZaimkiem("\u044f ", tranform(word, "VB:Past:Fem")), Time.Przeszly,
                                            Kto.Ja));
                                } else {
                                    result.add(new Word(Type.Czasownik, word, zZaimkiem("\u044f ", tranform(word, "VB:Past:Masc")), Time.Przeszly,
                                            Kto.Ja));
                                }
                                result.add(new Word(Type.Czasownik, word, zZaimkiem("\u0442\u044b ", tranform(word, "VB:Past:Masc")),
                                        Time.Przeszly, Kto.Ty));
                                // This entry is tagged Kto.Ktos, which is the value the level-4
                                // branch expands into separate third-person forms.
                                result.add(new Word(Type.Czasownik, word, zZaimkiem("\u043e\u043d ", tranform(word, "VB:Past:Masc")),
                                        Time.Przeszly, Kto.Ktos));
                                break;
                            case Przyszly:
                                // Future forms join fixed prefix strings with fullWord, so extra
                                // tokens and the original case of the input are kept. A Dokonany
                                // aspect adds no forms at all.
                                if (aspekt == Aspekt.Niedokonany || aspekt == Aspekt.Unknown) {
                                    result.add(new Word(Type.Czasownik, word, "\u0431\u0443\u0301\u0434\u0443 " + fullWord,
                                            Time.Przyszly, Kto.Ja));
                                    result.add(new Word(Type.Czasownik, word, "\u0431\u0443\u0301\u0434\u0435\u0448\u044c " + fullWord,
                                            Time.Przyszly, Kto.Ty));
                                    result.add(new Word(Type.Czasownik, word, "\u0431\u0443\u0301\u0434\u0435\u0442 " + fullWord,
                                            Time.Przyszly, Kto.On));
                                    result.add(new Word(Type.Czasownik, word, "\u0431\u0443\u0301\u0434\u0435\u043c " + fullWord,
                                            Time.Przyszly, Kto.My));
                                    result.add(new Word(Type.Czasownik, word, "\u0431\u0443\u0301\u0434\u0435\u0442\u0435 " + fullWord,
                                            Time.Przyszly, Kto.Wy));
                                    result.add(new Word(Type.Czasownik, word, "\u0431\u0443\u0301\u0434\u0443\u0442 " + fullWord,
                                            Time.Przyszly, Kto.Oni));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        // Level 4 fills only Przeszly. getMaxLevel lowers a Czasownik cap of 4 to
                        // 3 unless the time is Przeszly, so other times normally never reach this
                        // branch.
                        switch (eng ? timeP : time) {
                            case Przeszly:
                                switch (eng ? ktoP : w.getKto()) {
                                    case Ja:
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u044f ", tranform(word, "VB:Past:Masc")),
                                                Time.Przeszly, true, Kto.Ja));
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u044f ", tranform(word, "VB:Past:Fem")),
                                                Time.Przeszly, false, Kto.Ja));
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u043c\u044b ", tranform(word, "VB:Past:PL")),
                                                Time.Przeszly, Kto.My));
                                        break;
                                    case Ty:
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u0442\u044b ", tranform(word, "VB:Past:Masc")),
                                                Time.Przeszly, true, Kto.Ty));
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u0442\u044b ", tranform(word, "VB:Past:Fem")),
                                                Time.Przeszly, false, Kto.Ty));
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u0432\u044b ", tranform(word, "VB:Past:PL")),
                                                Time.Przeszly, Kto.Wy));
                                        break;
                                    case Ktos:
                                        // Ktos expands into five entries, each with its own
                                        // pronoun prefix passed to zZaimkiem and its own Kto
                                        // value.
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u043e\u043d ", tranform(word, "VB:Past:Masc")),
                                                Time.Przeszly, true, Kto.On));
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u043e\u043d\u0430 ", tranform(word, "VB:Past:Fem")),
                                                Time.Przeszly, false, Kto.Ona));
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u043e\u043d\u043e ", tranform(word, "VB:Past:Neut")),
                                                Time.Przeszly, false, Kto.Ono));
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u043e\u043d\u0438 ", tranform(word, "VB:Past:PL")),
                                                Time.Przeszly, true, Kto.Oni));
                                        result.add(new Word(Type.Czasownik, word, zZaimkiem("\u043e\u043d\u0438 ", tranform(word, "VB:Past:PL")),
                                                Time.Przeszly, false, Kto.One));
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case Przymiotnik:
                switch (eng ? lvl : currentLevel) {
                    case 2: {
                        String singularForm = tranform(word, przymiotnikL2[0]);
                        if (!TextUtils.isEmpty(singularForm)) {
                            result.add(new Word(Type.Przymiotnik, word, singularForm, true));
                        }
                        String pluralForm = tranform(word, przymiotnikL2[1]);
                        if (!TextUtils.isEmpty(pluralForm)) {
                            result.add(new Word(Type.Przymiotnik, word, pluralForm, false));
                        }
                        break;
                    }
                    case 3:
                        // A singular adjective yields up to three forms flagged true, false and
                        // null. getByMale(null) is how a caller finds the third one.
                        if (singular1) {
                            String masc = tranform(word, przymiotnikL3[0]);
                            if (!TextUtils.isEmpty(masc)) {
                                result.add(new Word(Type.Przymiotnik, word, masc, singular1, true));
                            }
                            String fem = tranform(word, przymiotnikL3[1]);
                            if (!TextUtils.isEmpty(fem)) {
                                result.add(new Word(Type.Przymiotnik, word, fem, singular1, false));
                            }
                            String neut = tranform(word, przymiotnikL3[2]);
                            if (!TextUtils.isEmpty(neut)) {
                                result.add(new Word(Type.Przymiotnik, word, neut, singular1, null));
                            }
                        } else {
                            String pluralMale = tranform(word, przymiotnikL2[1]);
                            if (!TextUtils.isEmpty(pluralMale)) {
                                result.add(new Word(Type.Przymiotnik, word, pluralMale, false, true));
                            }
                            String pluralFemale = tranform(word, przymiotnikL2[1]);
                            if (!TextUtils.isEmpty(pluralFemale)) {
                                result.add(new Word(Type.Przymiotnik, word, pluralFemale, false, false));
                            }
                        }
                        break;
                    default:
                        break;
                }
                // falls through to the adverb forms
            case Przyslowek:
                // This block tests currentLevel, not lvl, even on the eng path. After the
                // fall-through, a level-2 Przymiotnik request also gets the three Stopien forms
                // appended.
                if (currentLevel == 2) {
                    String rowny = tranform(word, przyslowekL2[0]);
                    if (!TextUtils.isEmpty(rowny)) {
                        result.add(new Word(Type.Przyslowek, word, rowny, Stopien.Rowny));
                    }
                    String wyzszy = tranform(word, przyslowekL2[1]);
                    if (!TextUtils.isEmpty(wyzszy)) {
                        result.add(new Word(Type.Przyslowek, word, wyzszy, Stopien.Wyzszy));
                    }
                    String najwyzszy = tranform(word, przyslowekL2[2]);
                    if (!TextUtils.isEmpty(najwyzszy)) {
                        result.add(new Word(Type.Przyslowek, word, najwyzszy, Stopien.Najwyzszy));
                    }
                }
                break;
            default:
                break;
        }

        // Removing empty entries first means every Word that reaches distinct has non-null,
        // non-empty text, which contains relies on when it calls equals.
        removeEmptyWords(result);
        // Rzeczownik words with an ns tag segment skip deduplication, so the identical
        // singular/plural pair built at level 2 stays intact.
        if (type1 != Type.Rzeczownik || !isPluraliumTantum(wordTag)) {
            distinct(result);
        }

        onResult(requestTag, word, currentLevel, ts, type1, result, w, time, tryb, aspekt);
    }

    /**
     * True when the tag has ns as a whole colon-separated segment; a null tag gives false.
     */
    private boolean isPluraliumTantum(String wordTag) {
        if (wordTag == null) {
            return false;
        }
        boolean pl = tagContains(wordTag, "ns");
        return pl;
    }

    /**
     * Prefixes every non-empty form with a negation word. For Rozkazujacy forms containing "niech
     * ", the word goes after that marker, so "niech idzie" becomes "niech nie idzie".
     */
    private void dodajZaprzeczenie(List<Word> result) {
        for (Word word : result) {
            if (word.getWord().isEmpty()) {
                continue;
            }
            if (word.getTryb() == Tryb.Rozkazujacy && word.getWord().contains("niech ")) {
                word.word = "niech nie " + word.getWord().substring("niech ".length());
            } else {
                word.word = "nie " + word.getWord();
            }
        }
    }

    /**
     * Treats null and whitespace-only text alike, so both "" and "  " return the fallback.
     */
    private String orElse(String s, String orElse) {
        return s == null || s.trim().length() <= 0 ? orElse : s;
    }


    /**
     * Skips null input and any text already in the list, then cuts the text at its first comma
     * before adding it. Example: "a,b" is stored as "a".
     */
    private void addWord(List<Word> result, Word word1) {
        if (word1 == null) {
            return;
        }
        for (Word word : result) {
            if (word.getWord() == null) {
                continue;
            }
            if (word.getWord().equals(word1.getWord())) {
                return;
            }
        }
        if (word1.getWord().contains(",")) {
            word1.word = word1.getWord().split(",")[0];
        }

        result.add(word1);
    }

    /**
     * Same as the six-argument overload with no Stopien.
     */
    private Word toPrzymiotnik(String word, String tranform, Boolean singular, Boolean male, Przypadek przypadek) {
        return toPrzymiotnik(word, tranform, singular, male, przypadek, null);
    }

    private Word toPrzymiotnik(String word, String tranform, Boolean singular, Boolean male, Przypadek przypadek, Stopien stopien) {
        // Returns null when the transform is empty, so callers must handle null.
        if (TextUtils.isEmpty(tranform)) {
            return null;
        }
        return new Word(Type.Przymiotnik, word, tranform, singular, male, przypadek, stopien);
    }

    /**
     * Keeps the first Word for each distinct text and preserves list order, in quadratic time.
     * Only the text is compared, so entries that differ just in flags collapse into the earliest
     * one.
     */
    private void distinct(List<Word> result) {
        List<Word> result1 = Lists.newArrayList();
        for (Word w : result) {
            if (!contains(result1, w)) {
                result1.add(w);
            }
        }

        result.clear();
        result.addAll(result1);
    }

    /**
     * Matches on getWord().equals only, so w's other fields play no part.
     */
    private boolean contains(List<Word> result1, Word w) {
        for (Word word : result1) {
            if (word.getWord().equals(w.getWord())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Removes through the Iterator, since calling List.remove inside a for-each loop would throw
     * ConcurrentModificationException. Null text counts as empty.
     */
    private void removeEmptyWords(List<Word> result) {
        Iterator<Word> iterator = result.iterator();
        while (iterator.hasNext()) {
            Word next = iterator.next();
            if (TextUtils.isEmpty(next.getWord())) {
                iterator.remove();
            }
        }
    }

    /**
     * Appends " się" to each non-empty form that does not already have it as a separate word,
     * ignoring case. "myje" becomes "myje się", while "myje się" is left as it is.
     */
    private void dodajSie(List<Word> result) {
        for (Word word : result) {
            boolean containOne = false;
            for (String wordOne : word.getWord().toLowerCase().split(" ")) {
                if (wordOne.equals("się")) {
                    containOne = true;
                    break;
                }
            }
            if (!word.getWord().isEmpty() && !containOne) {
                word.word = word.word + " się";
            }
        }
    }

    /**
     * Appends a space and the given text to each non-empty form, changing the Word objects in
     * place.
     */
    private void dodajDopelnienie(List<Word> result, String dopelnienie) {
        for (Word word : result) {
            if (!word.getWord().isEmpty()) {
                word.word = word.word + " " + dopelnienie;
            }
        }
    }

    /**
     * Iterables.transform gives a lazy view; Lists.newArrayList copies it once, so each Word is
     * built a single time.
     */
    private List<Word> toRzeczowniki(final String word, List<String> strings, final boolean singular) {
        List<Word> result;
        result = Lists.newArrayList(Iterables.transform(strings, new Function<String, Word>() {
            @Override
            public Word apply(String input) {
                return new Word(Type.Rzeczownik, word, input, singular);
            }
        }));
        return result;
    }

    /**
     * Same eager copy as toRzeczowniki, with every Word tagged with the given time.
     */
    private List<Word> toCzasowniki(final String word, List<String> strings, final Time time) {

        List<Word> result;
        result = Lists.newArrayList(Iterables.transform(strings, new Function<String, Word>() {
            @Override
            public Word apply(String input) {
                return new Word(Type.Czasownik, word, input, time);
            }
        }));
        return result;
    }

    /**
     * Same eager copy, with every Word carrying the given singular value.
     */
    private List<Word> toPrzymiotniki(final String word, List<String> strings, final Boolean singular) {
        List<Word> result;
        result = Lists.newArrayList(Iterables.transform(strings, new Function<String, Word>() {
            @Override
            public Word apply(String input) {
                return new Word(Type.Przymiotnik, word, input, singular);
            }
        }));
        return result;
    }


    /**
     * Leaves the Boolean slot null; the form can be empty when transformWord fails.
     */
    private Word makeCzasownik(String wordP, String grammar, Time time, Kto kto) {
        return makeCzasownik(wordP, grammar, time, null, kto);
    }

    private Word makeCzasownik(String wordP, String grammar, Time time, Boolean karowy, Kto kto) {
        return new Word(Type.Czasownik, wordP, generalGrammarManager.transformWord(wordP, grammar), time, karowy, kto);
    }

    /**
     * Keeps the text before the first comma. Third-person Kto values get a "niech " prefix, so
     * "a,b" for Kto.On becomes "niech a". An empty form is returned without the prefix.
     */
    private Word makeCzasownikWithTryb(String wordP, String grammar, Time time, Kto kto, Tryb tryb) {
        String word = splitAndGet(generalGrammarManager.transformWord(wordP, grammar));
        if (TextUtils.isEmpty(word)) {
            return new Word(Type.Czasownik, wordP, word, tryb, time, kto);
        }
        String niech_nie = "";
        if (kto == Kto.On || kto == Kto.Ona || kto == Kto.Ono || kto == Kto.Oni || kto == Kto.One) {
            niech_nie = "niech ";
        }

        word = niech_nie + word;
        return new Word(Type.Czasownik, wordP, word, tryb, time, kto);
    }

    /**
     * Returns the text before the first comma, or "" for null input or an empty first part.
     * Example: ",b" gives "".
     */
    private String splitAndGet(String words) {
        if (words == null) {
            return "";
        }
        String[] split = words.split(",");
        return split.length > 0 && !TextUtils.isEmpty(split[0]) ? split[0] : "";
    }

    /**
     * Transforms the word once per tag in order, then passes the list through
     * generalGrammarManager.distinct.
     */
    private List<String> tranformDistinct(String wordP, String[] strings) {
        List<String> result = Lists.newArrayList();
        for (String string : strings) {
            result.add(generalGrammarManager.transformWord(wordP, string));
        }
        result = generalGrammarManager.distinct(result);
        return result;
    }

    /**
     * Logs the pair, then delegates to transformWord.
     */
    private String tranform(String wordP, String gg) {
        log("transform " + wordP + " " + gg);
        String transformWord = generalGrammarManager.transformWord(wordP, gg);
        return transformWord;
    }

    /**
     * imperf is checked first because perf is a substring of it; the other order would label every
     * imperf tag Dokonany. Matching is by substring, not by whole segment.
     */
    private Aspekt getAspekt(String wordP) {
        if (TextUtils.isEmpty(wordP)) {
            return Aspekt.Unknown;
        }
        if (wordP.contains("imperf")) {
            return Aspekt.Niedokonany;
        } else if (wordP.contains("perf")) {
            return Aspekt.Dokonany;
        }
        return Aspekt.Unknown;
    }

    /**
     * True when się is a whole space-separated token, ignoring case, either in the given text or
     * in the text of w.
     */
    private boolean isZwrotny(String word, Word w) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        for (String word1 : word.toLowerCase().split(" ")) {
            if (word1.equals("się")) {
                return true;
            }
        }
        if (w != null)
            for (String word1 : w.getWord().toLowerCase().split(" ")) {
                if (word1.equals("się")) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Only the first tag segment decides the type. Example: ADJ:Posit:Masc:Nom gives Przymiotnik,
     * NN or subst gives Rzeczownik, and unknown or empty tags give Unkn.
     */
    private Type toType(String wordP) {
        log("ANALYZE convert: " + wordP);
        if (TextUtils.isEmpty(wordP)) {
            return Type.Unkn;
        }

        String[] split = wordP.split(":");
        String g = split[0];
        switch (g) {
            case "ADJ":
                return Type.Przymiotnik;
            case "pred+verb":
            case "VB":
                if (g.startsWith("verb:impt")) {
                    return Type.Unkn;
                }
                return Type.Czasownik;
            case "interj+subst":
            case "NN":
            case "subst":
            case "depr":
                return Type.Rzeczownik;
            case "ADV":
                return Type.Przyslowek;
            default:
                return Type.Unkn;
        }
    }

    /**
     * Posts a response straight to the bus with nextLevel null.
     */
    @Override
    protected void onDummyResult(String requestTag, String word, int level, long ts, Type type, List<Word> result,
                                 Word sourceWord, Time time, Tryb tryb, Aspekt aspekt) {
        bus.post(new GrammarResultResponse(requestTag, word, result, null, type, level, sourceWord, tryb, aspekt));
    }

    /**
     * Returns the next depth while it is still below the settings cap, otherwise null. Example:
     * with cap 3, level 2 gives 3 and level 3 gives null.
     */
    private Integer getNextLevel(Type type, int currentLevel, Boolean singular, Time time) {
        int maxLevel = getMaxLevel(type, singular, time);
        log("getNextLevel type " + type + " maxLevel:" + maxLevel + " level:" + currentLevel + " singular:" + singular +
                " time:" + time);
        if (maxLevel > currentLevel) {
            return currentLevel + 1;
        }
        return null;
    }

    /**
     * Reads the per-type cap from the current GrammarSettings; Unkn and any other type keep the
     * cap of 1.
     */
    private int getMaxLevel(Type type, Boolean singular, Time time) {
        GrammarSettings grammarSettings = settingsManager.getGrammarSettings();
        int maxLevel = 1;
        switch (type) {
            case Rzeczownik:
                maxLevel = grammarSettings.getRzeczownikLevel();
                break;
            case Czasownik:
                maxLevel = grammarSettings.getCzasownikLevel();
                if (time != Time.Przeszly && maxLevel == 4) {
                    maxLevel = 3;
                }
                break;
            case Przymiotnik:
                maxLevel = grammarSettings.getPrzymiotnikLevel();
                break;
            case Przyslowek:
                maxLevel = grammarSettings.getPrzyslowekLevel();
                break;
        }
        return maxLevel;
    }

    @Override
    protected void log(String log) {
        Timber.d(" GRAMMAN " + log);
    }

    /**
     * Fixed at false; findInt passes it as female to every call.
     */
    private boolean isFemale() {
        return false;
    }


    /**
     * The Parcelable wrapper reads and writes these protected fields directly. It also needs the
     * no-argument constructor to create an empty instance before filling it.
     */
    @Parcel
    public static class GrammarResultResponse {

        protected String requestTag;
        protected String word;
        protected List<Word> words;
        protected Integer nextLevel;
        protected Type type;
        protected int level;
        protected Word sourceWord;
        protected Tryb tryb;
        protected Aspekt aspekt;

        public GrammarResultResponse(String requestTag, String word, List<Word> words, Integer nextLevel, Type type, int level,
                                     Word sourceWord, Tryb tryb, Aspekt aspekt) {
            this.requestTag = requestTag;
            this.word = word;
            this.words = words;
            this.nextLevel = nextLevel;
            this.type = type;
            this.level = level;
            this.sourceWord = sourceWord;
            this.tryb = tryb;
            this.aspekt = aspekt;
        }

        public GrammarResultResponse() {
        }

        public String getRequestTag() {
            return requestTag;
        }

        public String getWord() {
            return word;
        }

        public List<Word> getWords() {
            return words;
        }

        public Integer getNextLevel() {
            return nextLevel;
        }

        public Type getType() {
            return type;
        }

        public int getLevel() {
            return level;
        }

        public Word getSourceWord() {
            return sourceWord;
        }

        public Tryb getTryb() {
            return tryb;
        }

        public Aspekt getAspekt() {
            return aspekt;
        }

        @Override
        public String toString() {
            return "GrammarManagerRU.GrammarResultResponse(requestTag=" + this.getRequestTag() + ", word=" + this.getWord() + ", " +
                    "words=" + this.getWords() + ", nextLevel=" + this.getNextLevel() + ", type=" + this.getType() + ", level=" +
                    "" + this.getLevel() + ", sourceWord=" + this.getSourceWord() + ", tryb=" + this.getTryb() + ", aspekt=" + this
                    .getAspekt() + ")";
        }

        /**
         * Returns the first word in list order with the given Stopien, or null.
         */
        public Word getByStopien(Stopien stopien) {
            for (Word word : words) {
                if (word.getStopien() == stopien) {
                    return word;
                }
            }
            return null;
        }

        /**
         * Returns the first word whose singular field is true; getPlural below is its mirror.
         */
        public Word getSingular() {
            for (Word word : words) {
                if (word.singular) {

                    return word;
                }
            }
            return null;
        }

        public Word getPlural() {
            for (Word word : words) {
                if (!word.singular) {
                    return word;
                }
            }
            return null;
        }

        /**
         * Returns the first word with the given Time, or null.
         */
        public Word getByCzas(Time time) {
            for (Word word : words) {
                if (word.getTime() == time) {
                    return word;
                }
            }
            return null;
        }

        /**
         * Both tryb and kto must match; a null argument matches only words whose value is also
         * null.
         */
        public Word getByTrybAndKto(Tryb tryb, Kto kto) {
            for (Word word : words) {
                if (word.getTryb() == tryb && word.getKto() == kto) {
                    return word;
                }
            }
            return null;
        }

        /**
         * A null argument returns the first word with a null flag; any other value returns the
         * first word whose flag matches it.
         */
        public Word getByMale(Boolean male) {
            for (Word word : words) {
                if (word.getMale() == null && male == null) {
                    return word;
                }
                if (male != null && male == word.getMale()) {
                    return word;
                }
            }
            return null;
        }

        /**
         * Reverses the level-code mapping at the start of findInt, so the value can be sent back
         * as a find level; unknown types give 0.
         */
        public int getGrammar() {
            switch (type) {
                case Rzeczownik:
                    return 3;
                case Czasownik:
                    return 2;
                case Przymiotnik:
                    return 5;
                case Przyslowek:
                    return 4;
                default:
                    return 0;
            }
        }

        /**
         * Returns the first word with Stopien.Wyzszy; getRowny and getNajwyzszy below do the same
         * for the other two degrees.
         */
        public Word getWyzszy() {
            for (Word word : words) {
                if (word.getStopien() == Stopien.Wyzszy) {
                    return word;
                }
            }
            return null;
        }

        public Word getRowny() {
            for (Word word : words) {
                if (word.getStopien() == Stopien.Rowny) {
                    return word;
                }
            }
            return null;
        }

        public Word getNajwyzszy() {
            for (Word word : words) {
                if (word.getStopien() == Stopien.Najwyzszy) {
                    return word;
                }
            }
            return null;
        }

    }
}
