/*
 * Builds lists of inflected forms for a requested word, one level at a time, and posts each list
 * as a GrammarResultResponse on the event bus. A find call normalizes the request text.
 * specialWordsManager then swaps the first word, and generalGrammarManager analyzes it into a base
 * form and a tag. A Type is chosen from the grammar code or the tag, and for that Type and level
 * generalGrammarManager transforms the base form into each listed tag. The forms are cleaned,
 * deduplicated and, for verbs, given "się", a trailing phrase and "nie" before posting together
 * with the next level the settings allow. The fields zaprzeczenie and dopelnienie carry the
 * negation and the trailing phrase from a first call (no source Word) into the deeper calls that
 * pass a Word back. Because of that, the calls of one chain must not interleave with those of
 * another request.
 */
package pl.telraria.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcel;

import pl.telraria.grammar.GeneralGrammarManager;
import pl.telraria.grammar.Przymiotnik;
import pl.telraria.grammar.Rzeczownik;
import pl.telraria.model.GrammarSettings;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class GrammarManager {

    /**
     * None of these collaborators is assigned in this class, so every one must be set before the
     * first find call.
     */
    protected EventBus bus;

    protected GeneralGrammarManager generalGrammarManager;

    protected ToastUtils toastUtils;

    protected SpecialWordsManager specialWordsManager;

    protected SettingsManager settingsManager;

    protected VoicesManager voicesManager;

    /**
     * Set when the request starts with "nie" followed by another token. It stays set across calls
     * so that deeper levels of the same verb remain negated. It is cleared when a request arrives
     * without a source Word, when no next level exists or when the request falls back to an empty
     * result.
     */
    private boolean zaprzeczenie = false;
    /**
     * Trailing words of the first verb request, collected in findInt when no source Word is given.
     * They are appended to every verb form at that level and at each deeper level of the same
     * chain. The field is cleared when the chain has no next level or when the request ends in a
     * dummy result.
     */
    private String dopelnienie;

    /**
     * findInt maps the int grammar codes 5, 4, 3 and 2 to Przymiotnik, Przyslowek, Rzeczownik and
     * Czasownik, and getGrammar maps them back. Unkn gets a maximum level of 1 and no forms.
     */
    public enum Type {
        Rzeczownik,
        Czasownik,
        Przymiotnik,
        Przyslowek,
        Unkn
    }

    public enum Tryb {
        Przypuszczajacy,
        Rozkazujacy,
        Orzekajacy
    }

    /**
     * getMaxLevel allows verb level 4 only when the source Word's time is Przeszly.
     */
    public enum Time {
        Terazniejszy,
        Przyszly,
        Przeszly
    }

    public enum Stopien {
        Rowny,
        Wyzszy,
        Najwyzszy
    }

    /**
     * The level-3 noun arrays and the level-4 adjective calls list the cases in this same order.
     */
    public enum Przypadek {
        Mianownik,
        Dopelniacz,
        Celownik,
        Biernik,
        Narzednik,
        Miejscownik,
        Wolacz
    }

    /**
     * Ktos appears as the subject of the level-3 past form, and it selects the third-person set at
     * verb level 4.
     */
    public enum Kto {
        Ja,
        Ty,
        Ktos,
        On,
        My,
        Oni,
        Ono,
        One,
        Ona,
        Wy
    }

    /**
     * Derived from the tag by getAspekt. It decides whether future forms are built with "będę" and
     * its forms or taken from the tag's own forms.
     */
    public enum Aspekt {
        Niedokonany,
        Dokonany,
        Unknown
    }

    /**
     * Index 0 is the singular tag and index 1 the plural tag. Level 2 of a noun uses both, and a
     * plurale tantum noun uses index 1 for both of its entries.
     */
    String[] rzeczownikL2 = new String[]{
            Rzeczownik.b().pojedyncza().mianownik().toString(),
            Rzeczownik.b().mnoga().mianownik().toString()
    };

    /**
     * Seven singular case tags that level 3 uses when the source Word is singular.
     */
    String[] rzeczownikL3p = new String[]{
            Rzeczownik.b().pojedyncza().mianownik().toString(),
            Rzeczownik.b().pojedyncza().dopelniacz().toString(),
            Rzeczownik.b().pojedyncza().celownik().toString(),
            Rzeczownik.b().pojedyncza().biernik().toString(),
            Rzeczownik.b().pojedyncza().narzednik().toString(),
            Rzeczownik.b().pojedyncza().miejscownik().toString(),
            Rzeczownik.b().pojedyncza().wolacz().toString()
    };

    /**
     * Seven plural case tags, used at level 3 for a plural source Word or a plurale tantum noun.
     */
    String[] rzeczownikL3m = new String[]{
            Rzeczownik.b().mnoga().mianownik().toString(),
            Rzeczownik.b().mnoga().dopelniacz().toString(),
            Rzeczownik.b().mnoga().celownik().toString(),
            Rzeczownik.b().mnoga().biernik().toString(),
            Rzeczownik.b().mnoga().narzednik().toString(),
            Rzeczownik.b().mnoga().miejscownik().toString(),
            Rzeczownik.b().mnoga().wolacz().toString()
    };

    /**
     * Level 2 of a verb reads entry 0 as the past form, entry 1 as the present form (or the future
     * form for a perfective verb), and entry 2 as the comma-separated imperatives.
     */
    String[] czasownikL2 = new String[]{
            "verb:praet:sg:m1.m2.m3:ter",
            "verb:fin:sg:ter",
            "verb:impt:sg:sec",
            "verb:praet:sg:m1.m2.m3:ter:perf",
            "verb:fin:sg:ter:perf"
    };

    String[] czasownikL3Teraz = new String[]{
            "verb:fin:sg:pri:imperf",
            "verb:fin:sg:sec:imperf",
            "verb:fin:sg:ter:imperf",
            "verb:fin:pl:pri:imperf",
            "verb:fin:pl:sec:imperf",
            "verb:fin:pl:ter:imperf"
    };

    String[] czasownikL3Przeszly = new String[]{
            "verb:praet:sg:m1.m2.m3:pri",
            "verb:praet:sg:f:pri:imperf",
            "verb:praet:sg:m1.m2.m3:sec:imperf",
            "verb:praet:sg:f:sec:imperf",
            "verb:praet:sg:m1.m2.m3:ter:imperf",
            "verb:praet:sg:n1.n2:ter:imperf",
            "verb:praet:pl:m1.p1:pri:imperf",
            "verb:praet:pl:m2.m3.f.n1.n2.p2.p3:pri:imperf",
            "verb:praet:pl:m1.p1:ter:imperf",
            "verb:praet:pl:m2.m3.f.n1.n2.p2.p3:ter:imperf"
    };

    /**
     * Level 2 of an adjective reads index 0 as the singular entry and index 1 as the plural entry.
     * Their singular flags decide the number used at level 3.
     */
    String[] przymiotnikL2 = new String[]{
            Przymiotnik.b().pojedyncza().mianownik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().mianownik().stopienRowny().nijaki().toString()
    };

    /**
     * The degree tags in the order Rowny, Wyzszy, Najwyzszy, read at adverb level 2.
     */
    String[] przyslowekL2 = new String[]{
            "adv:pos",
            "adv:com",
            "adv:sup"
    };

    String[] przymiotnikL3p = new String[]{
            Przymiotnik.b().pojedyncza().mianownik().stopienRowny().meski().toString(),
            Przymiotnik.b().pojedyncza().mianownik().stopienRowny().zenski().toString()
    };

    String[] przymiotnikL3m = new String[]{
            Przymiotnik.b().mnoga().mianownik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().mianownik().stopienRowny().zenski().toString()
    };

    String[] przymiotnikL4pm = new String[]{
            Przymiotnik.b().pojedyncza().mianownik().stopienRowny().meski().toString(),
            Przymiotnik.b().pojedyncza().dopelniacz().stopienRowny().meski().toString(),
            Przymiotnik.b().pojedyncza().celownik().stopienRowny().meski().toString(),
            Przymiotnik.b().pojedyncza().biernik().stopienRowny().meski().toString(),
            Przymiotnik.b().pojedyncza().narzednik().stopienRowny().meski().toString(),
            Przymiotnik.b().pojedyncza().miejscownik().stopienRowny().meski().toString(),
            Przymiotnik.b().pojedyncza().wolacz().stopienRowny().meski().toString()
    };

    String[] przymiotnikL4pf = new String[]{
            Przymiotnik.b().pojedyncza().mianownik().stopienRowny().zenski().toString(),
            Przymiotnik.b().pojedyncza().dopelniacz().stopienRowny().zenski().toString(),
            Przymiotnik.b().pojedyncza().celownik().stopienRowny().zenski().toString(),
            Przymiotnik.b().pojedyncza().biernik().stopienRowny().zenski().toString(),
            Przymiotnik.b().pojedyncza().narzednik().stopienRowny().zenski().toString(),
            Przymiotnik.b().pojedyncza().miejscownik().stopienRowny().zenski().toString(),
            Przymiotnik.b().pojedyncza().wolacz().stopienRowny().zenski().toString()
    };

    String[] przymiotnikL4pn = new String[]{
            Przymiotnik.b().pojedyncza().mianownik().stopienRowny().nijaki().toString(),
            Przymiotnik.b().pojedyncza().dopelniacz().stopienRowny().nijaki().toString(),
            Przymiotnik.b().pojedyncza().celownik().stopienRowny().nijaki().toString(),
            Przymiotnik.b().pojedyncza().biernik().stopienRowny().nijaki().toString(),
            Przymiotnik.b().pojedyncza().narzednik().stopienRowny().nijaki().toString(),
            Przymiotnik.b().pojedyncza().miejscownik().stopienRowny().nijaki().toString(),
            Przymiotnik.b().pojedyncza().wolacz().stopienRowny().nijaki().toString()
    };

    String[] przymiotnikL4mm = new String[]{
            Przymiotnik.b().mnoga().mianownik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().dopelniacz().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().celownik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().biernik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().narzednik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().miejscownik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().wolacz().stopienRowny().meski().toString()
    };

    String[] przymiotnikL4mf = new String[]{
            Przymiotnik.b().mnoga().mianownik().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().dopelniacz().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().celownik().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().biernik().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().narzednik().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().miejscownik().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().wolacz().stopienRowny().zenski().toString()
    };

    String[] przymiotnikL4 = new String[]{
            Przymiotnik.b().mnoga().mianownik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().dopelniacz().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().celownik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().biernik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().narzednik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().miejscownik().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().wolacz().stopienRowny().meski().toString(),
            Przymiotnik.b().mnoga().mianownik().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().dopelniacz().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().celownik().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().biernik().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().narzednik().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().miejscownik().stopienRowny().zenski().toString(),
            Przymiotnik.b().mnoga().wolacz().stopienRowny().zenski().toString()
    };

    /**
     * Starts a chain: with no level and no source Word, findInt resets the negation, collects the
     * trailing phrase and derives the starting level itself.
     */
    public void find(String requestTag, String word, Boolean singular, int grammar) {
        log("find l2 of " + word);
        findInt(requestTag, word, null, null, System.currentTimeMillis(), singular, grammar, isFemale(), false, null, null, null, null);
    }

    /**
     * The voice setting decides which first-person past form appears at verb level 3.
     */
    private boolean isFemale() {
        return voicesManager.isFemaleVoice();
    }

    /**
     * A deeper call: the request text is the source Word's base word, and w supplies the number,
     * time, gender, case and mood that choose the forms.
     */
    public void find(String requestTag, Word w, int level, int grammar) {
        log("L3find " + w + ", level " + level);
        findInt(requestTag, w.getBaseWord(), level, w, System.currentTimeMillis(), null, grammar, isFemale(), false, null, null, null, null);
    }

    /**
     * Same as the deeper find, except that the form set is chosen by engtype, and for verbs by
     * englevel, engtime and engkto instead of the analyzed type and w's values. Everything after
     * form building (decorations, next level, result type and level) still uses the analyzed type
     * and the passed level.
     */
    public void findEng(String requestTag, Word w, int level, int grammar, Type engtype, Integer englevel, Time engtime, Kto engkto) {
        log("GM Grammar find " + w + ", level " + level);
        findInt(requestTag, w.getBaseWord(), level, w, System.currentTimeMillis(), null, grammar, isFemale(), true, engtype, englevel, engtime, engkto);
    }

    /**
     * A plain substring test: any tag containing "pl" anywhere counts, and null gives false.
     */
    public boolean isMnoga(String wordTag) {
        if (wordTag == null) {
            return false;
        }

        return wordTag.contains("pl");
    }

    public void setDopelnienie(String dopelnienie) {
        this.dopelnienie = dopelnienie;
    }

    /**
     * Runs synchronously. Each call that completes ends with one bus post, from either onResult or
     * onDummyResult, and may change the zaprzeczenie and dopelnienie fields shared with the next
     * call.
     */
    protected void findInt(String requestTag, String word, Integer level, Word w, long timeMillis, Boolean singular, int grammar, boolean female, boolean eng, Type engtype, Integer englevel, Time engtime, Kto engkto) {
        log("ANALYZE female voice=" + female);

        // A null request is treated as empty text, so the analysis and the acceptance check below
        // see "".
        if (word == null) {
            word = "";
        }

        // Only the first token is inflected, while expr keeps every token for the negation and
        // trailing-phrase steps. Digits become spaces before trimming, e.g. "Myć2 się" gives the
        // tokens "Myć2" and "się" and the word "myć".
        String[] expr = word.split(" ");
        String originalWord = expr[0].replaceAll("\\d", " ").trim().toLowerCase();

        // No source Word means a new chain, so the old negation is dropped here, before the "nie"
        // test below can set it again. Deeper calls keep the negation from the first call.
        if (w == null) {
            zaprzeczenie = false;
        }

        if (!TextUtils.isEmpty(originalWord)) {
            // "nie" counts only when another token follows. For "nie lubię kawy" the second token,
            // "lubię", becomes the word and the negation is set, while a lone "nie" is inflected
            // as it stands.
            if (originalWord.equals("nie") && expr.length >= 2) {
                originalWord = expr[1].replaceAll("\\d", " ").trim().toLowerCase();

                zaprzeczenie = true;
            }
        }

        // The swap happens before analysis, so the analyzer sees the swapped word, while
        // originalWord keeps the typed word for baseWords and the swap-list check.
        String baseWord = specialWordsManager.swapFirstword(originalWord);

        Pair<String, String> analyze = null;

        // A failing analysis is recorded with the exception class and the word, and the method
        // goes on with no tag. baseWord then stays the swapped word, and the type falls to Unkn
        // unless the grammar code or a special type decides it.
        try {
            analyze = generalGrammarManager.analyze2(baseWord);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new GrammarManagerException(e.getClass().getSimpleName() + ": " + baseWord));
        }

        // The analyzer's first value replaces baseWord as the form to inflect; the second is the
        // tag that the type, aspect and plurale tantum tests read.
        String wordTag = analyze == null ? null : analyze.second;

        if (analyze != null) {
            baseWord = analyze.first;
        }

        log("ANALYZE wordTag=" + wordTag);
        GrammarManager.Aspekt aspekt = getAspekt(wordTag);

        Type type;
        // An explicit code from 2 to 5 forces the type whatever the tag says. Code 1 and every
        // other value try the special type first and then the tag.
        switch (grammar) {
            case 5:
                type = Type.Przymiotnik;
                break;
            case 4:
                type = Type.Przyslowek;
                break;
            case 3:
                type = Type.Rzeczownik;
                break;
            case 2:
                type = Type.Czasownik;
                break;
            case 1:
                type = specialWordsManager.getSpecialType(baseWord);
                if (type == null) {
                    type = toType(wordTag);
                }
                break;
            default:
                type = specialWordsManager.getSpecialType(baseWord);
                if (type == null) {
                    type = toType(wordTag);
                }
                break;
        }

        log("ANALYZE type=" + type);

        List<Word> words = Lists.newArrayList();

        Boolean isSingular;
        Time wordTime;
        Boolean isMale;
        Przypadek przypadek;
        Tryb tryb = null;

        // A first call assumes singular, present, male and nominative with no mood. A deeper call
        // copies these from the source Word, so any of them may be null there.
        if (w == null) {
            isSingular = true;
            wordTime = Time.Terazniejszy;
            isMale = true;
            przypadek = Przypadek.Mianownik;
        } else {
            isSingular = w.getSingular();
            wordTime = w.getTime();
            isMale = w.getMale();
            przypadek = w.getPrzypadek();
            tryb = w.getTryb();
        }

        // A first call starts at level 2 unless the maximum is exactly 1, e.g. maximum 4 gives 2
        // and maximum 1 gives 1. No branch below builds forms for level 1, so words then stays
        // empty.
        if (level == null) {
            level = getMaxLevel(type, isSingular, wordTime);

            if (level == 1) {
                level = 1;
            } else {
                level = 2;
            }
        }

        // A type or level with no matching case leaves words empty, which still reaches onResult.
        switch (eng ? engtype : type) {
            case Rzeczownik:
                // Level 3 expands the number chosen at level 2 into the seven cases. The
                // transformed list, after generalGrammarManager.distinct, becomes one Word per
                // form, flagged with that number.
                switch (level) {
                    case 3:
                        // pluralia tantum mają tylko formy liczby mnogiej
                        if (isSingular && !isPluraliumTantum(wordTag)) {
                            words.addAll(toRzeczowniki(baseWord, tranformDistinct(baseWord, rzeczownikL3p), true));
                        } else {
                            words.addAll(toRzeczowniki(baseWord, tranformDistinct(baseWord, rzeczownikL3m), false));
                        }
                        break;
                    case 2:
                        // A plurale tantum noun gets the plural form twice, flagged singular and
                        // plural, so that both getSingular and getPlural of the response find a
                        // Word. words.add is used because addWord would drop the second copy, and
                        // the distinct step below is skipped for the same reason.
                        if (isPluraliumTantum(wordTag)) {
                            words.add(new Word(Type.Rzeczownik, baseWord, tranform(baseWord, rzeczownikL2[1]), true));
                            words.add(new Word(Type.Rzeczownik, baseWord, tranform(baseWord, rzeczownikL2[1]), false));
                        } else {
                            // addWord drops a null Word and any repeated text, so a noun whose
                            // singular and plural forms match yields one entry.
                            addWord(words, new Word(Type.Rzeczownik, baseWord, tranform(baseWord, rzeczownikL2[0]), true));
                            addWord(words, new Word(Type.Rzeczownik, baseWord, tranform(baseWord, rzeczownikL2[1]), false));
                        }
                        break;
                }
                break;
            case Przymiotnik:
                switch (level) {
                    // Level 5 builds the three degrees with the number, gender and case taken from
                    // the source Word.
                    case 5:
                        Przymiotnik.Builder b1 = Przymiotnik.b().stopienRowny();
                        Przymiotnik.Builder b2 = Przymiotnik.b().stopienWyzszy();
                        Przymiotnik.Builder b3 = Przymiotnik.b().stopienNajwyzszy();

                        if (isSingular) {
                            b1.pojedyncza();
                            b2.pojedyncza();
                            b3.pojedyncza();
                        } else {
                            b1.mnoga();
                            b2.mnoga();
                            b3.mnoga();
                        }

                        // A null male flag, set at level 3 for the third form, selects neuter.
                        if (isMale == null) {
                            b1.nijaki();
                            b2.nijaki();
                            b3.nijaki();
                        } else if (isMale) {
                            b1.meski();
                            b2.meski();
                            b3.meski();
                        } else {
                            b1.zenski();
                            b2.zenski();
                            b3.zenski();
                        }

                        // przypadek is the case of the source Word chosen at level 4.
                        switch (przypadek) {
                            case Mianownik:
                                b1.mianownik();
                                b2.mianownik();
                                b3.mianownik();
                                break;
                            case Dopelniacz:
                                b1.dopelniacz();
                                b2.dopelniacz();
                                b3.dopelniacz();
                                break;
                            case Celownik:
                                b1.celownik();
                                b2.celownik();
                                b3.celownik();
                                break;
                            case Biernik:
                                b1.biernik();
                                b2.biernik();
                                b3.biernik();
                                break;
                            case Narzednik:
                                b1.narzednik();
                                b2.narzednik();
                                b3.narzednik();
                                break;
                            case Miejscownik:
                                b1.miejscownik();
                                b2.miejscownik();
                                b3.miejscownik();
                                break;
                            case Wolacz:
                                b1.wolacz();
                                b2.wolacz();
                                b3.wolacz();
                                break;
                        }

                        // An empty positive form makes toPrzymiotnik return null, which addWord
                        // skips.
                        addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, b1.toString()), isSingular, isMale, przypadek, Stopien.Rowny));

                        // When the higher or highest form is blank, the text falls back to
                        // "bardziej " or "najbardziej " plus the source Word's text. The fallback
                        // is computed even when it is not used, so this level expects a source
                        // Word.
                        addWord(words, toPrzymiotnik(baseWord, orElse(tranform(baseWord, b2.toString()), "bardziej " + w.word), isSingular, isMale, przypadek, Stopien.Wyzszy));
                        addWord(words, toPrzymiotnik(baseWord, orElse(tranform(baseWord, b3.toString()), "najbardziej " + w.word), isSingular, isMale, przypadek, Stopien.Najwyzszy));
                        break;
                    case 4:
                        // Level 4 lists the seven cases for the number and gender from level 3,
                        // with null gender meaning neuter. A form equal to an earlier case's form
                        // is dropped by addWord, so the earlier case keeps the entry.
                        if (isSingular) {
                            if (isMale == null) {
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().mianownik().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Mianownik));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().dopelniacz().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Dopelniacz));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().celownik().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Celownik));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().biernik().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Biernik));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().narzednik().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Narzednik));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().miejscownik().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Miejscownik));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().wolacz().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Wolacz));
                            } else {
                                if (isMale) {
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().mianownik().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Mianownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().dopelniacz().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Dopelniacz));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().celownik().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Celownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().biernik().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Biernik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().narzednik().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Narzednik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().miejscownik().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Miejscownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().wolacz().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Wolacz));
                                } else {
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().mianownik().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Mianownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().dopelniacz().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Dopelniacz));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().celownik().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Celownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().biernik().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Biernik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().narzednik().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Narzednik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().miejscownik().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Miejscownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().pojedyncza().wolacz().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Wolacz));
                                }
                            }
                        } else {
                            if (isMale == null) {
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().mianownik().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Mianownik));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().dopelniacz().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Dopelniacz));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().celownik().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Celownik));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().biernik().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Biernik));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().narzednik().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Narzednik));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().miejscownik().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Miejscownik));
                                addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().wolacz().stopienRowny().nijaki().toString()), isSingular, isMale, Przypadek.Wolacz));
                            } else {
                                if (isMale) {
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().mianownik().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Mianownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().dopelniacz().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Dopelniacz));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().celownik().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Celownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().biernik().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Biernik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().narzednik().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Narzednik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().miejscownik().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Miejscownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().wolacz().stopienRowny().meski().toString()), isSingular, isMale, Przypadek.Wolacz));
                                } else {
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().mianownik().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Mianownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().dopelniacz().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Dopelniacz));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().celownik().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Celownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().biernik().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Biernik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().narzednik().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Narzednik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().miejscownik().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Miejscownik));
                                    addWord(words, toPrzymiotnik(baseWord, tranform(baseWord, Przymiotnik.b().mnoga().wolacz().stopienRowny().zenski().toString()), isSingular, isMale, Przypadek.Wolacz));
                                }
                            }
                        }
                        break;
                    case 3:
                        // Level 3 gives the nominative in three genders, flagged male true, false
                        // and null, and that flag picks the gender at level 4. Empty forms are
                        // skipped here, and repeats are left for the distinct step below.
                        if (isSingular) {

                            String m = tranform(baseWord, Przymiotnik.b().pojedyncza().mianownik().stopienRowny().meski().toString());
                            if (!TextUtils.isEmpty(m)) {
                                words.add(new Word(Type.Przymiotnik, baseWord, m, isSingular, true));
                            }

                            String f = tranform(baseWord, Przymiotnik.b().pojedyncza().mianownik().stopienRowny().zenski().toString());
                            if (!TextUtils.isEmpty(f)) {
                                words.add(new Word(Type.Przymiotnik, baseWord, f, isSingular, false));
                            }

                            String n = tranform(baseWord, Przymiotnik.b().pojedyncza().mianownik().stopienRowny().nijaki().toString());
                            if (!TextUtils.isEmpty(n)) {
                                words.add(new Word(Type.Przymiotnik, baseWord, n, isSingular, (Boolean)null));
                            }
                        } else {
                            String m = tranform(baseWord, Przymiotnik.b().mnoga().mianownik().stopienRowny().meski().toString());
                            if (!TextUtils.isEmpty(m)) {
                                words.add(new Word(Type.Przymiotnik, baseWord, m, isSingular, true));
                            }

                            String f = tranform(baseWord, Przymiotnik.b().mnoga().mianownik().stopienRowny().zenski().toString());
                            if (!TextUtils.isEmpty(f)) {
                                words.add(new Word(Type.Przymiotnik, baseWord, f, isSingular, false));
                            }

                            String n = tranform(baseWord, Przymiotnik.b().mnoga().mianownik().stopienRowny().nijaki().toString());
                            if (!TextUtils.isEmpty(n)) {
                                words.add(new Word(Type.Przymiotnik, baseWord, n, isSingular, (Boolean) null));
                            }
                        }
                        break;
                    case 2:
                        // Level 2 flags index 0 as singular and index 1 as plural, and that flag
                        // sets the number for level 3.
                        String m = tranform(baseWord, przymiotnikL2[0]);
                        if (!TextUtils.isEmpty(m)) {
                            words.add(new Word(Type.Przymiotnik, baseWord, m, true));
                        }

                        String f = tranform(baseWord, przymiotnikL2[1]);
                        if (!TextUtils.isEmpty(f)) {
                            words.add(new Word(Type.Przymiotnik, baseWord, f, false));
                        }
                        break;
                }
                break;
            case Czasownik:
                // findEng takes its verb level from englevel; the other find calls use level.
                switch (eng ? englevel : level) {
                    // getMaxLevel caps verbs at 3 unless the time is Przeszly, and only the
                    // Przeszly branch exists here, so any other time gives no forms.
                    case 4:
                        switch (eng ? engtime : wordTime) {
                            case Przeszly:
                                // Without findEng the person comes from the source Word, so this
                                // needs one. A kto other than Ja, Ty or Ktos gives no forms.
                                switch (eng ? engkto : w.getKto()) {
                                    case Ja:
                                        // Ja expands to two singular forms flagged male true and
                                        // false, plus the two plural forms, labelled My.
                                        words.add(makeCzasownik(baseWord, "verb:praet:sg:m1.m2.m3:pri", Time.Przeszly, true, Kto.Ja));
                                        words.add(makeCzasownik(baseWord, "verb:praet:sg:f:pri", Time.Przeszly, false, Kto.Ja));
                                        words.add(makeCzasownik(baseWord, "verb:praet:pl:m2.m3.f.n1.n2.p2.p3:pri", Time.Przeszly, false, Kto.My));
                                        words.add(makeCzasownik(baseWord, "verb:praet:pl:m1.p1:pri", Time.Przeszly, true, Kto.My));
                                        break;
                                    case Ty:
                                        words.add(makeCzasownik(baseWord, "verb:praet:sg:m1.m2.m3:sec", Time.Przeszly, true, Kto.Ty));
                                        words.add(makeCzasownik(baseWord, "verb:praet:sg:f:sec", Time.Przeszly, false, Kto.Ty));
                                        words.add(makeCzasownik(baseWord, "verb:praet:pl:m2.m3.f.n1.n2.p2.p3:sec", Time.Przeszly, false, Kto.Wy));
                                        words.add(makeCzasownik(baseWord, "verb:praet:pl:m1.p1:sec", Time.Przeszly, true, Kto.Wy));
                                        break;
                                    case Ktos:
                                        words.add(makeCzasownik(baseWord, "verb:praet:sg:m1.m2.m3:ter", Time.Przeszly, true, Kto.On));
                                        words.add(makeCzasownik(baseWord, "verb:praet:sg:f:ter", Time.Przeszly, false, Kto.Ona));
                                        words.add(makeCzasownik(baseWord, "verb:praet:pl:m2.m3.f.n1.n2.p2.p3:ter", Time.Przeszly, false, Kto.One));
                                        // The Ono form is built with no male flag, so its male
                                        // value stays null.
                                        words.add(makeCzasownik(baseWord, "verb:praet:sg:n1.n2:ter", Time.Przeszly, Kto.Ono));
                                        words.add(makeCzasownik(baseWord, "verb:praet:pl:m1.p1:ter", Time.Przeszly, true, Kto.Oni));
                                        break;
                                }
                                break;
                        }
                        break;
                    // Level 3 chooses the forms by the time of the Word picked at level 2.
                    case 3:
                        switch (eng ? engtime : wordTime) {
                            case Terazniejszy:
                                // An imperative source Word gives eight rows.
                                // makeCzasownikWithTryb adds "niech " for the third persons. On,
                                // Ona and Ono use one tag, as do Oni and One, so when the
                                // transform returns the same text the distinct step below keeps
                                // only the On and Oni rows.
                                if (tryb == Tryb.Rozkazujacy) {
                                    words.add(makeCzasownikWithTryb(baseWord, "verb:impt:sg:sec", Time.Terazniejszy, Kto.Ty, Tryb.Rozkazujacy));
                                    words.add(makeCzasownikWithTryb(baseWord, "verb:fin:sg:ter", Time.Terazniejszy, Kto.On, Tryb.Rozkazujacy));
                                    words.add(makeCzasownikWithTryb(baseWord, "verb:fin:sg:ter", Time.Terazniejszy, Kto.Ona, Tryb.Rozkazujacy));
                                    words.add(makeCzasownikWithTryb(baseWord, "verb:fin:sg:ter", Time.Terazniejszy, Kto.Ono, Tryb.Rozkazujacy));

                                    words.add(makeCzasownikWithTryb(baseWord, "verb:impt:pl:pri", Time.Terazniejszy, Kto.My, Tryb.Rozkazujacy));

                                    words.add(makeCzasownikWithTryb(baseWord, "verb:impt:pl:sec", Time.Terazniejszy, Kto.Wy, Tryb.Rozkazujacy));

                                    words.add(makeCzasownikWithTryb(baseWord, "verb:fin:pl:ter", Time.Terazniejszy, Kto.Oni, Tryb.Rozkazujacy));
                                    words.add(makeCzasownikWithTryb(baseWord, "verb:fin:pl:ter", Time.Terazniejszy, Kto.One, Tryb.Rozkazujacy));
                                } else {
                                    words.add(makeCzasownik(baseWord, "verb:fin:sg:pri:imperf", Time.Terazniejszy, Kto.Ja));
                                    words.add(makeCzasownik(baseWord, "verb:fin:sg:sec:imperf", Time.Terazniejszy, Kto.Ty));
                                    words.add(makeCzasownik(baseWord, "verb:fin:sg:ter:imperf", Time.Terazniejszy, Kto.On));
                                    words.add(makeCzasownik(baseWord, "verb:fin:pl:pri:imperf", Time.Terazniejszy, Kto.My));
                                    words.add(makeCzasownik(baseWord, "verb:fin:pl:sec:imperf", Time.Terazniejszy, Kto.Wy));
                                    words.add(makeCzasownik(baseWord, "verb:fin:pl:ter:imperf", Time.Terazniejszy, Kto.Oni));
                                }
                                break;
                            case Przeszly:
                                // Only the first-person past form follows the voice gender; the Ty
                                // and Ktos forms always use the masculine tag.
                                if (female) {
                                    words.add(makeCzasownik(baseWord, "verb:praet:sg:f:pri", Time.Przeszly, Kto.Ja));
                                } else {
                                    words.add(makeCzasownik(baseWord, "verb:praet:sg:m1.m2.m3:pri", Time.Przeszly, Kto.Ja));
                                }
                                words.add(makeCzasownik(baseWord, "verb:praet:sg:m1.m2.m3:sec", Time.Przeszly, Kto.Ty));
                                words.add(makeCzasownik(baseWord, "verb:praet:sg:m1.m2.m3:ter", Time.Przeszly, Kto.Ktos));
                                break;
                            case Przyszly:
                                // Imperfective or unknown aspect builds the future from the "będę"
                                // forms plus word, the request text, which for a deeper call is
                                // the source Word's base word. E.g. "pisać" gives "będę pisać".
                                if (aspekt == Aspekt.Niedokonany || aspekt == Aspekt.Unknown) {
                                    // The word "być" takes the bare "będę" forms, without
                                    // repeating itself.
                                    if (!word.equals("być")) {
                                        words.add(new Word(Type.Czasownik, baseWord, "będę " + word, Time.Przyszly, Kto.Ja));
                                        words.add(new Word(Type.Czasownik, baseWord, "będziesz " + word, Time.Przyszly, Kto.Ty));
                                        words.add(new Word(Type.Czasownik, baseWord, "będzie " + word, Time.Przyszly, Kto.On));
                                        words.add(new Word(Type.Czasownik, baseWord, "będziemy " + word, Time.Przyszly, Kto.My));
                                        words.add(new Word(Type.Czasownik, baseWord, "będziecie " + word, Time.Przyszly, Kto.Wy));
                                        words.add(new Word(Type.Czasownik, baseWord, "będą " + word, Time.Przyszly, Kto.Oni));
                                    } else {
                                        words.add(new Word(Type.Czasownik, baseWord, "będę", Time.Przyszly, Kto.Ja));
                                        words.add(new Word(Type.Czasownik, baseWord, "będziesz", Time.Przyszly, Kto.Ty));
                                        words.add(new Word(Type.Czasownik, baseWord, "będzie", Time.Przyszly, Kto.On));
                                        words.add(new Word(Type.Czasownik, baseWord, "będziemy", Time.Przyszly, Kto.My));
                                        words.add(new Word(Type.Czasownik, baseWord, "będziecie", Time.Przyszly, Kto.Wy));
                                        words.add(new Word(Type.Czasownik, baseWord, "będą", Time.Przyszly, Kto.Oni));
                                    }
                                } else {
                                    // A perfective verb's own forms are labelled as the future.
                                    words.add(makeCzasownik(baseWord, "verb:fin:sg:pri:perf", Time.Przyszly, Kto.Ja));
                                    words.add(makeCzasownik(baseWord, "verb:fin:sg:sec:perf", Time.Przyszly, Kto.Ty));
                                    words.add(makeCzasownik(baseWord, "verb:fin:sg:ter:perf", Time.Przyszly, Kto.On));
                                    words.add(makeCzasownik(baseWord, "verb:fin:pl:pri:perf", Time.Przyszly, Kto.My));
                                    words.add(makeCzasownik(baseWord, "verb:fin:pl:sec:perf", Time.Przyszly, Kto.Wy));
                                    words.add(makeCzasownik(baseWord, "verb:fin:pl:ter:perf", Time.Przyszly, Kto.Oni));
                                }
                                break;
                        }
                        break;
                    case 2:
                        // Every transform here may come back empty. Empty forms are skipped, so a
                        // level-2 verb can have between zero and four entries.
                        String przeszly = tranform(baseWord, czasownikL2[0]);
                        // A perfective verb gets no present form; its entry-1 form is used as the
                        // future below instead.
                        String terazniejszy = aspekt == Aspekt.Dokonany ? "" : tranform(baseWord, czasownikL2[1]);
                        // Only the first comma-separated imperative is used.
                        String[] imperatives = tranform(baseWord, czasownikL2[2]).split(",");

                        if (!TextUtils.isEmpty(przeszly)) {
                            words.add(new Word(Type.Czasownik, baseWord, przeszly, Time.Przeszly));
                        }

                        if (!TextUtils.isEmpty(terazniejszy)) {
                            words.add(new Word(Type.Czasownik, baseWord, terazniejszy, Time.Terazniejszy));
                        }

                        // dla aspektu dokonanego forma "fin" oznacza czas przyszły

                        if (aspekt == Aspekt.Dokonany) {
                            String przyszly = tranform(baseWord, czasownikL2[1]);

                            if (!TextUtils.isEmpty(przyszly)) {
                                words.add(new Word(Type.Czasownik, baseWord, przyszly, Time.Przyszly));
                            }
                        } else {
                            // The "będzie" future is added only when both the past and present
                            // forms exist.
                            if (!TextUtils.isEmpty(przeszly) && !TextUtils.isEmpty(terazniejszy)) {
                                if (!baseWord.equals("być")) {
                                    words.add(new Word(Type.Czasownik, baseWord, "będzie " + baseWord, Time.Przyszly));
                                } else {
                                    words.add(new Word(Type.Czasownik, baseWord, "będzie", Time.Przyszly));
                                }
                            }
                        }


                        // The imperative is tagged Rozkazujacy with no person, and that mood
                        // selects the imperative set at level 3.
                        if (imperatives.length > 0 && !TextUtils.isEmpty(imperatives[0])) {
                            log("Rozkazujący: " + imperatives[0]);
                            words.add(new Word(Type.Czasownik, baseWord, imperatives[0], Tryb.Rozkazujacy, Time.Terazniejszy, null));
                        }
                        break;
                }
                break;
            case Przyslowek:
                // Adverbs have forms only at level 2, one for each degree; an empty form is
                // skipped.
                switch (level) {
                    case 2:
                        String m = tranform(baseWord, przyslowekL2[0]);
                        if (!TextUtils.isEmpty(m)) {
                            words.add(new Word(Type.Przyslowek, baseWord, m, Stopien.Rowny));
                        }

                        String f = tranform(baseWord, przyslowekL2[1]);
                        if (!TextUtils.isEmpty(f)) {
                            words.add(new Word(Type.Przyslowek, baseWord, f, Stopien.Wyzszy));
                        }

                        String n = tranform(baseWord, przyslowekL2[2]);
                        if (!TextUtils.isEmpty(n)) {
                            words.add(new Word(Type.Przyslowek, baseWord, n, Stopien.Najwyzszy));
                        }
                        break;
                }
                break;
        }

        // Empty forms must go first, so that distinct and contains never meet a null text.
        // filterSpecialWords then lets specialWordsManager adjust the list for this level.
        removeEmptyWords(words);
        filterSpecialWords(words, level);

        // Skipped only for plurale tantum nouns, which keeps their duplicate singular and plural
        // pair.
        if (type != Type.Rzeczownik || !isPluraliumTantum(wordTag)) {
            distinct(words);
        }

        // Two reference texts, [0] the analyzed base form and [1] the typed word, get the same
        // decorations as the forms, so the acceptance check below can compare them with the full
        // request.
        List<Word> baseWords = new ArrayList<>();
        baseWords.add(new Word(Type.Czasownik, baseWord, baseWord, (Boolean) null));
        baseWords.add(new Word(Type.Czasownik, baseWord, originalWord, (Boolean) null));

        // "się" counts if it is a token of the request or of the source Word's text. Every form
        // and both references then end with " się", unless they already contain it.
        if (type == Type.Czasownik && isZwrotny(word, w)) {
            dodajSie(words);
            dodajSie(baseWords);
        }

        // Only a first verb call collects the trailing phrase. Example: "nie myć się rąk" skips
        // "nie" (index 0), "myć" (index 1, negated) and "się", leaving "rąk".
        if (type == Type.Czasownik && w == null) {
            String dopelnienie = "";

            for (int i = 0; i < expr.length; i++) {
                if (i == 0) {
                    continue;
                }

                // When negated, expr[0] is "nie" and expr[1] is the verb, so both are skipped.
                if (i == 1 && zaprzeczenie) {
                    continue;
                }

                String ex = expr[i].replaceAll("\\d", " ").trim().toLowerCase();

                // "się" is left out because dodajSie adds it separately.
                if (ex.equals("się")) {
                    continue;
                }

                dopelnienie += ex + " ";
            }

            setDopelnienie(dopelnienie.trim());
        }

        // This reads the field rather than the local, so deeper calls reuse the phrase from the
        // first call.
        if (type == Type.Czasownik && !TextUtils.isEmpty(dopelnienie)) {
            dodajDopelnienie(words, dopelnienie);
            dodajDopelnienie(baseWords, dopelnienie);
        }

        // Negation is applied last so that it comes before the whole phrase: "myć" becomes "myć
        // się", then "myć się rąk", then "nie myć się rąk".
        if (type == Type.Czasownik && zaprzeczenie) {
            dodajZaprzeczenie(words);
            dodajZaprzeczenie(baseWords);
        }

        // A missing number counts as singular. Null means this level ends the chain, so the
        // negation and the phrase are cleared before the next request.
        Integer nextLevel = getNextLevel(type, level, w != null && w.getSingular() != null ? w.getSingular() : true, wordTime);

        if (nextLevel == null) {
            setDopelnienie("");

            zaprzeczenie = false;
        }

        // Only a first verb call is checked. The request, with digits turned to spaces, trimmed
        // and lowercased, must equal the decorated base form. Otherwise it must equal the
        // decorated typed word, with the typed word on the swap base list. For example, if the
        // analyzer returns a base form that differs from the typed word, the request fails unless
        // that word is on the list.
        if (type == Type.Czasownik && !baseWords.isEmpty()) {
            if (!TextUtils.isEmpty(word) && w == null) {
                String originalWordWithoutNumbers = word.replaceAll("\\d", " ").trim().toLowerCase();
                // The comparison covers the whole phrase, which is why both references were
                // decorated exactly like the forms.
                if (!baseWords.get(0).getWord().equals(originalWordWithoutNumbers) && !(baseWords.get(1).getWord().equals(originalWordWithoutNumbers) && specialWordsManager.isOnSwapBaseList(originalWord))) {
                    words.clear();
                    type = Type.Unkn;
                    zaprzeczenie = false;
                    setDopelnienie("");

                    // A failed check posts an empty Unkn result with no next level and resets the
                    // chain state.
                    onDummyResult(requestTag, word, level, timeMillis, type, words, w, wordTime, tryb, aspekt);

                    return;
                }
            }
        }

        onResult(requestTag, word, level, timeMillis, type, words, w, wordTime, tryb, aspekt);
    }

    /**
     * A substring test for any of p1, p2 or p3 in the tag; null gives false.
     */
    private boolean isPluraliumTantum(String tag) {
        if (tag == null) {
            return false;
        }

        return tag.contains("p1") || tag.contains("p2") || tag.contains("p3");
    }

    /**
     * Empty texts are skipped. An imperative that starts with "niech " gets "nie" after it, e.g.
     * "niech idzie" becomes "niech nie idzie", because substring(6) drops those six characters.
     * Every other text gets "nie " in front.
     */
    private void dodajZaprzeczenie(List<Word> words) {
        for (Word word : words) {
            if (word.getWord().isEmpty()) {
                continue;
            }

            if (word.getTryb() == Tryb.Rozkazujacy && word.getWord().contains("niech ")) {
                word.word = "niech nie " + word.getWord().substring(6);
            } else {
                word.word = "nie " + word.getWord();
            }
        }
    }

    /**
     * Called after the empty texts are removed and before distinct, with the level of the current
     * call.
     */
    private void filterSpecialWords(List<Word> words, Integer level) {
        specialWordsManager.filterSpecialWords(words, level);
    }

    /**
     * Blank text counts as missing as well as null.
     */
    private String orElse(String string, String orElse) {
        return string == null || string.trim().length() <= 0 ? orElse : string;
    }

    /**
     * A null Word or a text already in the list is dropped, so the first form keeps its place and
     * labels.
     */
    private void addWord(List<Word> words, Word word) {
        if (word == null) {
            return;
        }

        for (Word w : words) {
            if (w.getWord() != null && w.getWord().equals(word.getWord())) {
                return;
            }
        }

        // Only the part before the first comma is kept. The duplicate test above ran on the full
        // text, so repeats that appear after this cut are left for distinct.
        if (word.getWord().contains(",")) {
            word.word = word.getWord().split(",")[0];
        }

        words.add(word);
    }

    /**
     * The case-only overload leaves stopien null, which is what levels 4 and below use.
     */
    private Word toPrzymiotnik(String baseWord, String t, Boolean singular, Boolean male, Przypadek przypadek) {
        return toPrzymiotnik(baseWord, t, singular, male, przypadek, null);
    }

    /**
     * Returns null for an empty form so that addWord skips it.
     */
    private Word toPrzymiotnik(String baseWord, String t, Boolean singular, Boolean male, Przypadek przypadek, Stopien stopien) {
        if (TextUtils.isEmpty(t)) {
            return null;
        }

        return new Word(Type.Przymiotnik, baseWord, t, singular, male, przypadek, stopien);
    }

    /**
     * Keeps the first Word for each text and preserves the order. The texts must be non-null,
     * which removeEmptyWords ensures in findInt.
     */
    private void distinct(List<Word> words) {
        List<Word> arrayList = Lists.newArrayList();

        for (Word w : words) {
            if (!contains(arrayList, w)) {
                arrayList.add(w);
            }
        }

        words.clear();
        words.addAll(arrayList);
    }

    /**
     * A linear scan comparing texts only, so two Words with equal text but different labels count
     * as equal.
     */
    private boolean contains(List<Word> arrayList, Word w) {
        for (Word word : arrayList) {
            if (word.getWord().equals(w.getWord())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes both null and "" texts.
     */
    private void removeEmptyWords(List<Word> words) {
        Iterator<Word> iterator = words.iterator();

        while (iterator.hasNext()) {
            Word w = iterator.next();
            if (TextUtils.isEmpty(w.getWord())) {
                iterator.remove();
            }
        }

    }

    /**
     * Adds " się" at most once. "myć" becomes "myć się", "myć się" stays as it is, and empty texts
     * are left alone.
     */
    private void dodajSie(List<Word> words) {
        for (Word w : words) {
            String[] split = w.getWord().toLowerCase().split(" ");
            // true, gdy słowo nie zawiera jeszcze "się"
            boolean isSie = true;

            for (String s : split) {
                if (s.equals("się")) {
                    isSie = false;
                    break;
                }
            }

            if (!w.getWord().isEmpty() && isSie) {
                w.word += " się";
            }
        }
    }

    /**
     * Appends the phrase after a space to every non-empty text. It must run after dodajSie so that
     * "się" comes before the phrase.
     */
    private void dodajDopelnienie(List<Word> words, String dopelnienie) {
        for (Word w : words) {
            if (w.getWord().isEmpty()) {
                continue;
            }

            w.word += " " + dopelnienie;
        }
    }

    /**
     * Iterables.transform gives a lazy view, and copying it into a list creates each Word once.
     */
    private List<Word> toRzeczowniki(String baseWord, List<String> form, final boolean singular) {
        return Lists.newArrayList(Iterables.transform(form, new Function<String, Word>() {
            @Override
            public Word apply(String input) {
                return new Word(Type.Rzeczownik, baseWord, input, singular);
            }
        }));
    }

    /**
     * The same pattern for verb forms, labelled with one time.
     */
    private List<Word> toCzasowniki(String word, List<String> form, final Time time) {
        return Lists.newArrayList(Iterables.transform(form, new Function<String, Word>() {
            @Override
            public Word apply(String input) {
                return new Word(Type.Czasownik, word, input, time);
            }
        }));
    }

    /**
     * The same pattern for adjective forms, labelled with one number.
     */
    private List<Word> toPrzymiotniki(String baseWord, List<String> form, final Boolean singular) {
        return Lists.newArrayList(Iterables.transform(form, new Function<String, Word>() {
            @Override
            public Word apply(String input) {
                return new Word(Type.Przymiotnik, baseWord, input, singular);
            }
        }));
    }

    /**
     * Leaves male null.
     */
    private Word makeCzasownik(String baseWord, String w1, Time time, Kto kto) {
        return makeCzasownik(baseWord, w1, time, null, kto);
    }

    /**
     * The transform may give null or empty text; removeEmptyWords drops that Word later in
     * findInt.
     */
    private Word makeCzasownik(String baseWord, String w1, Time time, Boolean male, Kto kto) {
        return new Word(Type.Czasownik, baseWord, generalGrammarManager.transformWord(baseWord, w1), time, male, kto);
    }

    /**
     * Keeps the first comma-separated alternative. An empty result still returns a Word, so the
     * caller's list keeps its shape until empty texts are removed.
     */
    private Word makeCzasownikWithTryb(String baseWord, String word, Time time, Kto kto, Tryb tryb) {
        String w = splitAndGet(generalGrammarManager.transformWord(baseWord, word));

        if (TextUtils.isEmpty(w)) {
            return new Word(Type.Czasownik, baseWord, w, tryb, time, kto);
        }

        String prefix = "";

        // Only the third persons get "niech ", which dodajZaprzeczenie later expects at the start
        // of the text.
        if (kto == Kto.On || kto == Kto.Ona || kto == Kto.Ono || kto == Kto.Oni || kto == Kto.One) {
            prefix = "niech ";
        }

        return new Word(Type.Czasownik, baseWord, prefix + w, tryb, time, kto);
    }

    /**
     * Null gives "". "a,b" gives "a", and ",b" gives "" because the first part is empty.
     */
    private String splitAndGet(String string) {
        if (string == null) {
            return "";
        }

        String[] split = string.split(",");

        if (split.length > 0 && !TextUtils.isEmpty(split[0])) {
            return split[0];
        }

        return "";
    }

    /**
     * Transforms the word once for each tag, in order, and returns whatever
     * generalGrammarManager.distinct makes of that list.
     */
    private List<String> tranformDistinct(String word, String[] forms) {
        List<String> all = Lists.newArrayList();

        for (String s : forms) {
            all.add(generalGrammarManager.transformWord(word, s));
        }

        return generalGrammarManager.distinct(all);
    }

    /**
     * The pronoun before the form, or nothing when the form is missing, so that no row shows a
     * pronoun alone.
     */
    protected static String zZaimkiem(String zaimek, String forma) {
        // No separator is added, so zaimek must end with its own space; e.g. zZaimkiem("x ", "y")
        // gives "x y".
        return TextUtils.isEmpty(forma) ? "" : zaimek + forma;
    }

    /**
     * Logs each request before passing it to generalGrammarManager.
     */
    private String tranform(String word, String form) {
        log("transform " + word + " " + form);

        return generalGrammarManager.transformWord(word, form);
    }

    /**
     * In this class it is only built to be passed to Crashlytics' recordException.
     */
    protected class GrammarManagerException extends Exception {
        public GrammarManagerException(String msg) {
            super(msg);
        }
    }

    /**
     * "imperf" is tested first because it contains "perf"; in the other order every imperfective
     * tag would count as perfective. A null or empty tag gives Unknown.
     */
    private Aspekt getAspekt(String wordTag) {
        if (TextUtils.isEmpty(wordTag)) {
            return Aspekt.Unknown;
        }

        if (wordTag.contains("imperf")) {
            return Aspekt.Niedokonany;
        }
        if (wordTag.contains("perf")) {
            return Aspekt.Dokonany;
        }

        return Aspekt.Unknown;
    }

    /**
     * Only a whole token equal to "się" counts, checked first in the request text and then in the
     * source Word's text.
     */
    private boolean isZwrotny(String w, Word word) {
        if (TextUtils.isEmpty(w)) {
            return false;
        }

        String[] split = w.toLowerCase().split(" ");

        for (String s : split) {
            if (s.equals("się")) {
                return true;
            }
        }

        if (word != null) {
            split = word.getWord().toLowerCase().split(" ");

            for (String s : split) {
                if (s.equals("się")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the first colon-separated segment counts, lowercased. E.g. a tag starting "subst:"
     * gives Rzeczownik, and an empty tag or an unlisted segment gives Unkn.
     */
    private Type toType(String wordTag) {
        log("ANALYZE convert: " + wordTag);

        if (TextUtils.isEmpty(wordTag)) {
            return Type.Unkn;
        }

        String[] split = wordTag.split(":");
        String se = split[0].toLowerCase();

        switch (se) {
            case "pred+verb":
            case "verb":
                if (se.startsWith("verb:impt")) {
                    return Type.Unkn;
                }
                return Type.Czasownik;
            case "adj":
                return Type.Przymiotnik;
            case "subst":
            case "interj+subst":
            case "depr":
                return Type.Rzeczownik;
            case "adv":
                return Type.Przyslowek;
        }

        return Type.Unkn;
    }

    /**
     * Posts the forms together with the next level, which is recomputed here from the same inputs
     * findInt used.
     */
    protected void onResult(String requestTag, String what, int level, long timeMillis, Type type, List<Word> words, Word w, Time wordTime, Tryb tryb, Aspekt aspekt) {
        log("ANALYZE word=" + what + ", level=" + level);
        for (Word word : words) {
            log("ANALYZE    " + word);
        }

        log("ANALYZE time " + (System.currentTimeMillis() - timeMillis) + " result: " + type + " results=" + words.size());
        // A missing source Word or number counts as singular, the same default that findInt uses.
        Boolean isSingular = w != null && w.getSingular() != null ? w.getSingular() : true;

        GrammarResultResponse event = new GrammarResultResponse(requestTag, what, words, getNextLevel(type, level, isSingular, wordTime), type, level, w, tryb, aspekt);

        bus.post(event);
    }

    /**
     * Always posts a null next level, so the receiver gets no deeper level to request.
     */
    protected void onDummyResult(String requestTag, String what, int level, long timeMillis, Type type, List<Word> words, Word w, Time wordTime, Tryb tryb, Aspekt aspekt) {
        GrammarResultResponse event = new GrammarResultResponse(requestTag, what, words, null, type, level, w, tryb, aspekt);

        bus.post(event);
    }

    /**
     * Example: a maximum of 3 at level 2 gives 3, and at level 3 gives null, which ends the chain.
     */
    private Integer getNextLevel(Type type, int level, Boolean isSingular, Time wordTime) {
        int maxLevel = getMaxLevel(type, isSingular, wordTime);

        log("getNextLevel type " + type + " maxLevel:" + maxLevel + " level:" + level + " singular:" + isSingular + " time:" + wordTime);

        if (maxLevel > level) {
            return level + 1;
        } else {
            return null;
        }
    }

    /**
     * Each type reads its own limit from the settings. Unkn keeps 1, which stops its chain at the
     * starting level.
     */
    private int getMaxLevel(Type type, Boolean isSingular, Time wordTime) {
        GrammarSettings grammarSettings = settingsManager.getGrammarSettings();

        int maxLevel = 1;

        switch (type) {
            case Przymiotnik:
                maxLevel = grammarSettings.getPrzymiotnikLevel();
                break;
            case Czasownik:
                maxLevel = grammarSettings.getCzasownikLevel();
                // Outside the past tense, a verb setting of 4 drops to 3, since level 4 has forms
                // only for Przeszly. E.g. 4 with Terazniejszy gives 3, and 4 with Przeszly gives
                // 4.
                if (wordTime != Time.Przeszly) {
                    if (maxLevel == 4) {
                        maxLevel = 3;
                    }
                }
                break;
            case Rzeczownik:
                maxLevel = grammarSettings.getRzeczownikLevel();
                break;
            case Przyslowek:
                maxLevel = grammarSettings.getPrzyslowekLevel();
                break;
        }

        return maxLevel;
    }

    /**
     * One generated form with the labels a deeper find reads back (number, gender, case, time,
     * person and mood). It is parceled by the separate Word wrapper, whose field order must match
     * these fields.
     */
    @Parcel
    public static class Word {
        public Word() {
        }

        public Word(Type type, String baseWord, String word, Boolean singular) {
            this(type, baseWord, word, singular, null);
        }

        public Word(Type type, String baseWord, String word, Boolean singular, Boolean male) {
            this(type, baseWord, word, singular, male, null);
        }

        public Word(Type type, String baseWord, String word, Boolean singular, Boolean male, Przypadek przypadek) {
            this(type, baseWord, word, singular, male, przypadek, null);
        }

        public Word(Type type, String baseWord, String word, Boolean singular, Boolean male, Przypadek przypadek, Stopien stopien) {
            this.baseWord = baseWord;
            this.type = type;
            this.word = word;
            this.singular = singular;
            this.male = male;
            this.przypadek = przypadek;
            this.stopien = stopien;
        }

        /**
         * Sets only the degree, leaving number, gender, time, person and mood null.
         */
        public Word(Type type, String baseWord, String word, Stopien stopien) {
            this.baseWord = baseWord;
            this.type = type;
            this.word = word;
            this.stopien = stopien;
        }

        public Word(Type type, String baseWord, String word, Time time) {
            this(type, baseWord, word, time, null);
        }

        /**
         * The only constructor that sets tryb; findInt uses it for the imperative forms.
         */
        public Word(Type type, String baseWord, String word, Tryb tryb, Time time, Kto kto) {
            this.baseWord = baseWord;
            this.type = type;
            this.word = word;
            this.time = time;
            this.tryb = tryb;
            this.kto = kto;
        }

        public Word(Type type, String baseWord, String word, Time time, Kto kto) {
            this(type, baseWord, word, time, null, kto);
        }

        public Word(Type type, String baseWord, String word, Time time, Boolean male, Kto kto) {
            this.baseWord = baseWord;
            this.type = type;
            this.word = word;
            this.time = time;
            this.kto = kto;
            this.male = male;
        }

        /**
         * The form that was inflected; a deeper find passes it back as the request text.
         */
        String baseWord;
        Type type;
        Time time;
        /**
         * The displayed text. dodajSie, dodajDopelnienie, dodajZaprzeczenie and addWord change it
         * in place after construction.
         */
        String word;
        Boolean singular;
        /**
         * For adjectives, null means neuter, and the level-4 and level-5 branches select that
         * gender from it.
         */
        Boolean male;
        Stopien stopien;
        Kto kto;
        Przypadek przypadek;
        Tryb tryb;

        public String getBaseWord() {
            return baseWord;
        }

        public Type getType() {
            return type;
        }

        public Time getTime() {
            return time;
        }

        public String getWord() {
            return word;
        }

        public Boolean getSingular() {
            return singular;
        }

        public Boolean getMale() {
            return male;
        }

        public Stopien getStopien() {
            return stopien;
        }

        public Kto getKto() {
            return kto;
        }

        public Przypadek getPrzypadek() {
            return przypadek;
        }

        public Tryb getTryb() {
            return tryb;
        }

        /**
         * A null flag counts as not singular here.
         */
        public boolean isSingular() {
            return singular != null && singular;
        }

        @Override
        public String toString() {
            return "GrammarManager.Word(baseWord=" + this.getBaseWord() + ", type=" + this.getType() + ", time=" + this.getTime() + ", word=" + this.getWord() + ", singular=" + this.getSingular() + ", male=" + this.getMale() + ", stopien=" + this.getStopien() + ", kto=" + this.getKto() + ", przypadek=" + this.getPrzypadek() + ", tryb=" + this.getTryb() + ")";
        }

        /**
         * Copies every builder field, including those left null.
         */
        protected Word(WordBuilder<?, ?> b) {
            this.baseWord = b.baseWord;
            this.type = b.type;
            this.time = b.time;
            this.word = b.word;
            this.singular = b.singular;
            this.male = b.male;
            this.stopien = b.stopien;
            this.kto = b.kto;
            this.przypadek = b.przypadek;
            this.tryb = b.tryb;
        }

        /**
         * The only way to get a builder, since WordBuilderImpl is private.
         */
        public static Word.WordBuilder<?, ?> builder() {
            return new Word.WordBuilderImpl();
        }

        /**
         * The self type lets each setter return the concrete builder, so calls chain and end in
         * build.
         */
        public abstract static class WordBuilder<C extends Word, B extends Word.WordBuilder<C, B>> {
            private String baseWord;
            private Type type;
            private Time time;
            private String word;
            private Boolean singular;
            private Boolean male;
            private Stopien stopien;
            private Kto kto;
            private Przypadek przypadek;
            private Tryb tryb;

            public WordBuilder() {
            }

            public B baseWord(String baseWord) {
                this.baseWord = baseWord;
                return self();
            }

            public B kto(Kto kto) {
                this.kto = kto;
                return self();
            }

            public B male(Boolean male) {
                this.male = male;
                return self();
            }

            public B przypadek(Przypadek przypadek) {
                this.przypadek = przypadek;
                return self();
            }

            public B singular(Boolean singular) {
                this.singular = singular;
                return self();
            }

            public B stopien(Stopien stopien) {
                this.stopien = stopien;
                return self();
            }

            public B time(Time time) {
                this.time = time;
                return self();
            }

            @Override
            public String toString() {
                return "GrammarManager.Word.WordBuilder(baseWord=" + this.baseWord + ", type=" + this.type + ", time=" + this.time + ", word=" + this.word + ", singular=" + this.singular + ", male=" + this.male + ", stopien=" + this.stopien + ", kto=" + this.kto + ", przypadek=" + this.przypadek + ", tryb=" + this.tryb + ")";
            }

            public B tryb(Tryb tryb) {
                this.tryb = tryb;
                return self();
            }

            public B type(Type type) {
                this.type = type;
                return self();
            }

            public B word(String word) {
                this.word = word;
                return self();
            }

            public abstract C build();

            protected abstract B self();
        }

        /**
         * build creates a new Word from the builder's current fields each time it is called.
         */
        private static final class WordBuilderImpl extends Word.WordBuilder<Word, Word.WordBuilderImpl> {
            private WordBuilderImpl() {
            }

            @Override
            protected Word.WordBuilderImpl self() {
                return this;
            }

            @Override
            public Word build() {
                return new Word(this);
            }
        }
    }

    /**
     * The event posted on the bus for each find call. It is parceled by the separate response
     * wrapper, whose field order must match these fields.
     */
    @Parcel
    public static class GrammarResultResponse {
        public GrammarResultResponse() {
        }

        /**
         * Keeps the passed list itself without copying; findInt does not touch the list after
         * posting.
         */
        public GrammarResultResponse(String requestTag, String word, List<Word> words, Integer nextLevel, Type type, int level, Word source, Tryb tryb, Aspekt aspekt) {
            this.requestTag = requestTag;
            this.word = word;
            this.words = words;
            this.nextLevel = nextLevel;
            this.type = type;
            this.level = level;
            this.sourceWord = source;
            this.tryb = tryb;
            this.aspekt = aspekt;
        }

        protected String requestTag;

        protected String word;
        /**
         * Every lookup below walks this list in order and returns the first match.
         */
        protected List<Word> words;
        /**
         * Null when the chain ends, for both a last level and a dummy result.
         */
        protected Integer nextLevel;
        protected Type type;
        protected int level;
        protected Word sourceWord;
        protected Tryb tryb;
        protected Aspekt aspekt;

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

        /**
         * The first Word with that degree, or null if none has it.
         */
        public Word getByStopien(Stopien stopien) {
            for (Word w : words) {
                if (w.getStopien() == stopien) {
                    return w;
                }
            }

            return null;
        }

        /**
         * The first Word flagged singular. The plurale tantum pair at noun level 2 makes both this
         * method and getPlural find one.
         */
        public Word getSingular() {
            for (Word w : words) {
                if (w.singular) {
                    return w;
                }
            }

            return null;
        }

        public Word getPlural() {
            for (Word w : words) {
                if (!w.singular) {
                    return w;
                }
            }

            return null;
        }

        public Word getByCzas(Time time) {
            for (Word w : words) {
                if (w.getTime() == time) {
                    return w;
                }
            }

            return null;
        }

        public Word getByTrybAndKto(Tryb tryb, Kto kto) {
            for (Word w : words) {
                if ((w.getTryb() == tryb) && (w.getKto() == kto)) {
                    return w;
                }
            }

            return null;
        }

        /**
         * With male null, returns the first Word whose flag is also null. Otherwise it returns the
         * first Word whose flag matches.
         */
        public Word getByMale(Boolean male) {
            for (Word w : words) {
                if (w.getMale() == null && male == null) {
                    return w;
                }

                if (male != null) {
                    if (male == w.getMale()) {
                        return w;
                    }
                }
            }

            return null;
        }

        /**
         * The inverse of findInt's grammar switch. Unkn gives 0, which findInt treats like code 1
         * by deciding the type from the special list or the tag.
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
            }

            return 0;
        }

        /**
         * The first Word with degree Wyzszy, or null if none has it.
         */
        public Word getWyzszy() {
            for (Word w : words) {
                if (w.getStopien() == Stopien.Wyzszy) {
                    return w;
                }
            }

            return null;
        }

        public Word getRowny() {
            for (Word w : words) {
                if (w.getStopien() == Stopien.Rowny) {
                    return w;
                }
            }

            return null;
        }

        public Word getNajwyzszy() {
            for (Word w : words) {
                if (w.getStopien() == Stopien.Najwyzszy) {
                    return w;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return "GrammarManager.GrammarResultResponse(requestTag=" + this.getRequestTag() + ", word=" + this.getWord() + ", words=" + this.getWords() + ", nextLevel=" + this.getNextLevel() + ", type=" + this.getType() + ", level=" + this.getLevel() + ", sourceWord=" + this.getSourceWord() + ", tryb=" + this.getTryb() + ", aspekt=" + this.getAspekt() + ")";
        }
    }

    /**
     * Prefixes every message so that this manager's debug lines can be filtered together.
     */
    protected void log(String string) {
        Timber.d(" GRAMMAN " + string);
    }
}
