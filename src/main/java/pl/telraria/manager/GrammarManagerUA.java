/*
 * Builds inflected forms of a word and hands them on as a list of Word objects. Each find entry
 * point funnels into findInt. findInt cleans the input and asks generalGrammarManager.analyze2 for
 * a base form and a colon-separated tag. It derives the word class (from the grammar code or from
 * the tag) and the aspect, takes a level from the caller or from the grammar settings, then calls
 * transformWord once for each wanted form with a tag. Empty results are dropped, repeated texts
 * are dropped in most cases, and the list goes to onResult. GrammarResultResponse is the result
 * type, and its helpers pick single forms out of that list.
 */
package pl.telraria.manager;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;
import java.util.List;

import org.parceler.Parcel;

import pl.telraria.grammar.CzasownikUA;
import pl.telraria.grammar.GeneralGrammarManager;
import pl.telraria.grammar.PrzymiotnikUA;
import pl.telraria.grammar.RzeczownikUA;
import pl.telraria.model.GrammarSettings;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class GrammarManagerUA extends GrammarManager {
    /**
     * Supplies analyze2, transformWord and distinct. It must be set before any find call, because
     * failures of analyze2 are caught but the transform calls are not.
     */
    protected GeneralGrammarManager generalGrammarManager;
    protected VoicesManager voicesManager;
    protected SpecialWordsManager specialWordsManager;
    protected ToastUtils toastUtils;
    /**
     * Index 0 is the singular mianownik tag and index 1 the plural one. Rzeczownik level 2 reads
     * both.
     */
    String[] rzeczownikL2 = new String[]{RzeczownikUA.b().mianownik().toString(), RzeczownikUA.b().mnoga().mianownik().toString()};
    /**
     * Seven singular case tags in the order mianownik, dopelniacz, celownik, biernik, narzednik,
     * miejscownik, wolacz. Rzeczownik level 3 emits forms in this order.
     */
    String[] rzeczownikL3p = new String[]{RzeczownikUA.b().mianownik().toString(), RzeczownikUA.b().dopelniacz().toString(), RzeczownikUA.b().celownik().toString(), RzeczownikUA.b().biernik().toString(), RzeczownikUA.b().narzednik().toString(), RzeczownikUA.b().miejscownik().toString(), RzeczownikUA.b().wolacz().toString()};
    /**
     * The same seven cases as rzeczownikL3p, in the same order, taken from the plural builder.
     */
    String[] rzeczownikL3m = new String[]{RzeczownikUA.b().mnoga().mianownik().toString(), RzeczownikUA.b().mnoga().dopelniacz().toString(), RzeczownikUA.b().mnoga().celownik().toString(), RzeczownikUA.b().mnoga().biernik().toString(), RzeczownikUA.b().mnoga().narzednik().toString(), RzeczownikUA.b().mnoga().miejscownik().toString(), RzeczownikUA.b().mnoga().wolacz().toString()};
    /**
     * findInt reads indexes 0, 1 and 2 for the Przeszly, Terazniejszy and Przyszly forms at verb
     * level 2.
     */
    String[] czasownikL2 = new String[]{CzasownikUA.b().przeszly().on().toString(), CzasownikUA.b().terazniejszy().pojedyncza().osoba3().toString(), CzasownikUA.b().przyszly().pojedyncza().osoba3().toString(), "verb:praet:sg:m1.m2.m3:ter:perf", "verb:fin:sg:ter:perf"};
    String[] czasownikL3Teraz = new String[]{"verb:fin:sg:pri:imperf", "verb:fin:sg:sec:imperf", "verb:fin:sg:ter:imperf", "verb:fin:pl:pri:imperf", "verb:fin:pl:sec:imperf", "verb:fin:pl:ter:imperf"};
    String[] czasownikL3Przeszly = new String[]{"verb:praet:sg:m1.m2.m3:pri", "verb:praet:sg:f:pri:imperf", "verb:praet:sg:m1.m2.m3:sec:imperf", "verb:praet:sg:f:sec:imperf", "verb:praet:sg:m1.m2.m3:ter:imperf", "verb:praet:sg:n1.n2:ter:imperf", "verb:praet:pl:m1.p1:pri:imperf", "verb:praet:pl:m2.m3.f.n1.n2.p2.p3:pri:imperf", "verb:praet:pl:m1.p1:ter:imperf", "verb:praet:pl:m2.m3.f.n1.n2.p2.p3:ter:imperf"};
    /**
     * Index 0 is the masculine singular mianownik and index 1 the plural mianownik. They are used
     * at Przymiotnik level 2.
     */
    String[] przymiotnikL2 = new String[]{PrzymiotnikUA.b().mianownik().meski().toString(), PrzymiotnikUA.b().mnoga().mianownik().toString()};
    /**
     * Masculine, feminine and neuter singular mianownik, in that order. findInt flags them male
     * true, false and null.
     */
    String[] przymiotnikL3 = new String[]{PrzymiotnikUA.b().mianownik().meski().toString(), PrzymiotnikUA.b().mianownik().zenski().toString(), PrzymiotnikUA.b().mianownik().nijaki().toString()};
    /**
     * Three degree tags, mapped in order to Stopien.Rowny, Wyzszy and Najwyzszy.
     */
    String[] przyslowekL2 = new String[]{"adv:compb", "adv:compr", "adv:super"};
    private String dopelnienie;
    private boolean zaprzeczenie = false;

    @Override
    public void find(String requestTag, String slowo, Boolean singular, int grammar) {
        // This entry has no source word or level, so findInt takes its level from the settings and
        // its defaults from the no-source branch. The singular argument is passed on but
        // overwritten there.
        log("find l2 of " + slowo);
        findInt(requestTag, slowo, null, null, System.currentTimeMillis(), singular, grammar, isFemale(), false, null, null, null, null);
    }

    @Override
    public void find(final String requestTag, final Word sourceWord, final int level, final int grammar) {
        // The level is fixed by the caller, and the base word comes from sourceWord, whose number,
        // time, gender, case and tryb steer the forms.
        log("L3find " + sourceWord + ", level " + level);
        findInt(requestTag, sourceWord.getBaseWord(), level, sourceWord, System.currentTimeMillis(), null, grammar, isFemale(), false, null, null, null, null);
    }

    @Override
    public void findEng(String requestTag, Word sourceWord, final int level, final int grammar, Type type, Integer level1, Time time, Kto kto) {
        // Sets recieveGiven, so findInt picks forms by the given type, level1, time and kto
        // instead of values it derived itself.
        log("GM Grammar find " + sourceWord + ", level " + level);
        findInt(requestTag, sourceWord.getBaseWord(), level, sourceWord, System.currentTimeMillis(), null, grammar, isFemale(), true, type, level1, time, kto);
    }

    @Override
    public void setDopelnienie(String dopelnienie) {
        this.dopelnienie = dopelnienie;
    }

    @Override
    protected void findInt(@NonNull String requestTag, String slowo, Integer givenLevel, Word sourceWord
            , long timestamp, Boolean singular, int grammar, boolean female, boolean recieveGiven, Type type, Integer level1, Time time, Kto kto) {
        // A null word becomes empty so that the split below works. The analysis then runs on an
        // empty string.
        if (slowo == null) {
            slowo = "";
        }
        // Keeps the caller's text before cleanup. The analytic Przyszly forms at level 3 are built
        // from it, not from the analysed base form.
        final String givenSlowo = slowo;
        // Keeps the first space-separated token, turns digits into spaces, then trims and
        // lowercases. Example: "Dom2 x" becomes "Dom2", then "Dom ", then "dom".
        slowo = slowo.split(" ")[0].replaceAll("\\d", " ").trim().toLowerCase();
        Pair<String, String> analyze = null;
        // On any exception the failure is reported to Crashlytics and analysis is skipped. The
        // cleaned word is kept and the tag stays null, which gives Aspekt.Unknown and, unless
        // grammar forces a type, Type.Unkn.
        try {
            analyze = generalGrammarManager.analyze2(slowo);
        } catch (Exception e) {
            Exception e1 = new GrammarManagerException(e.getClass().getSimpleName() + ": " + slowo);
            FirebaseCrashlytics.getInstance().recordException(e1);
        }
        String wordTag = analyze == null ? null : analyze.second;
        slowo = analyze == null ? slowo : analyze.first;
        log("ANALYZE wordTag=" + wordTag);
        // The aspect is derived from the full tag before the switch, because the verb branches for
        // levels 2 and 3 choose their forms by it.
        final Aspekt aspekt = getAspekt(wordTag);
        Type type1 = null;
        // Grammar codes 3, 2, 4 and 5 force Rzeczownik, Czasownik, Przyslowek and Przymiotnik, the
        // reverse of GrammarResultResponse.getGrammar. Any other code, such as 0, falls back to
        // the analysed tag.
        switch (grammar) {
            case 3:
                type1 = Type.Rzeczownik;
                break;
            case 2:
                type1 = Type.Czasownik;
                break;
            case 4:
                type1 = Type.Przyslowek;
                break;
            case 5:
                type1 = Type.Przymiotnik;
                break;
            default:
                type1 = toType(wordTag);
        }
        log("ANALYZE type=" + type1);
        List<Word> words = Lists.newArrayList();
        Boolean sourceMale = null;
        Przypadek przypadek = null;
        Tryb tryb = null;
        Time time1;
        // Without a source word, findInt assumes a singular, male, Terazniejszy, Mianownik
        // starting point. In both branches the singular parameter is replaced.
        if (sourceWord == null) {
            singular = true;
            sourceMale = true;
            time1 = Time.Terazniejszy;
            przypadek = Przypadek.Mianownik;
        } else {
            singular = sourceWord.getSingular();
            time1 = sourceWord.getTime();
            sourceMale = sourceWord.getMale();
            przypadek = sourceWord.getPrzypadek();
            tryb = sourceWord.getTryb();
        }
        int level = 0;
        // With no given level, a configured maximum of 1 gives level 1 and any other maximum
        // starts at 2. Example: a maximum of 3 gives 2, and a maximum of 1 gives 1.
        if (givenLevel == null) {
            int maxLevel = getMaxLevel(type1, singular, time1);
            level = maxLevel == 1 ? maxLevel : 2;
        } else {
            level = givenLevel;
        }
        // With recieveGiven set, the caller's type and level1 select the branch, and level1 must
        // then be non-null because it is unboxed. onResult still receives the derived type1 and
        // level.
        switch (recieveGiven ? type : type1) {
            case Przymiotnik:
                switch (recieveGiven ? level1 : level) {
                    case 2:
                        // At level 2, the masculine singular and the plural forms are flagged true
                        // and false, the same singular flag that toPrzymiotniki passes.
                        String m = tranform(slowo, przymiotnikL2[0]);
                        if (!TextUtils.isEmpty(m))
                            words.add(new Word(Type.Przymiotnik, slowo, m, true));
                        String ziemskie2 = tranform(slowo, przymiotnikL2[1]);
                        if (!TextUtils.isEmpty(ziemskie2))
                            words.add(new Word(Type.Przymiotnik, slowo, ziemskie2, false));
                        break;
                    case 3:
                        // A singular source yields the three gender forms of the singular
                        // mianownik.
                        if (singular) {
                            String jednMnz = tranform(slowo, przymiotnikL3[0]);
                            if (!TextUtils.isEmpty(jednMnz))
                                words.add(new Word(Type.Przymiotnik, slowo, jednMnz, singular, true));
                            String jednZen = tranform(slowo, przymiotnikL3[1]);
                            if (!TextUtils.isEmpty(jednZen))
                                words.add(new Word(Type.Przymiotnik, slowo, jednZen, singular, false));
                            String jednNij = tranform(slowo, przymiotnikL3[2]);
                            if (!TextUtils.isEmpty(jednNij))
                                words.add(new Word(Type.Przymiotnik, slowo, jednNij, singular, null));
                        } else {
                            // A plural source transforms the same plural tag three times, giving
                            // one form per male flag. Because distinct is skipped for Przymiotnik
                            // at level 3, all three entries survive with identical text.
                            String m2 = tranform(slowo, PrzymiotnikUA.b().mnoga().mianownik().toString());
                            if (!TextUtils.isEmpty(m2))
                                words.add(new Word(Type.Przymiotnik, slowo, m2, false, true));
                            String ziem = tranform(slowo, PrzymiotnikUA.b().mnoga().mianownik().toString());
                            if (!TextUtils.isEmpty(ziem))
                                words.add(new Word(Type.Przymiotnik, slowo, ziem, false, false));
                            String nij = tranform(slowo, PrzymiotnikUA.b().mnoga().mianownik().toString());
                            if (!TextUtils.isEmpty(nij))
                                words.add(new Word(Type.Przymiotnik, slowo, nij, false, null));
                        }
                        break;
                }
                // falls through: at level 2 the adverb degrees are tried as well
            case Przyslowek:
                // This tests level, not level1, even when recieveGiven is set. An adjective
                // reaching here through the fall-through adds its degree forms too.
                if (level == 2) {
                    String naj = tranform(slowo, przyslowekL2[0]);
                    if (!TextUtils.isEmpty(naj))
                        words.add(new Word(Type.Przyslowek, slowo, naj, Stopien.Rowny));
                    String pierwszy = tranform(slowo, przyslowekL2[1]);
                    if (!TextUtils.isEmpty(pierwszy))
                        words.add(new Word(Type.Przyslowek, slowo, pierwszy, Stopien.Wyzszy));
                    String wyzszy = tranform(slowo, przyslowekL2[2]);
                    if (!TextUtils.isEmpty(wyzszy))
                        words.add(new Word(Type.Przyslowek, slowo, wyzszy, Stopien.Najwyzszy));
                }
                break;
            case Czasownik:
                switch (recieveGiven ? level1 : level) {
                    case 2:
                        // Past is always tried. Terazniejszy is skipped for the Dokonany aspect,
                        // where the empty string makes it fail the isEmpty check.
                        String czasPrzeszly = tranform(slowo, czasownikL2[0]);
                        String czasTerazniejszy = "";
                        if (aspekt != Aspekt.Dokonany) {
                            czasTerazniejszy = tranform(slowo, czasownikL2[1]);
                        }
                        if (!TextUtils.isEmpty(czasPrzeszly))
                            addWord(words, new Word(Type.Czasownik, slowo, czasPrzeszly, Time.Przeszly));
                        if (!TextUtils.isEmpty(czasTerazniejszy))
                            addWord(words, new Word(Type.Czasownik, slowo, czasTerazniejszy, Time.Terazniejszy));
                        // A Dokonany verb gets a synthetic Przyszly form from the transform.
                        // Otherwise a Przyszly form is built only when a Terazniejszy form exists,
                        // by prefixing "буде ", with "бути" as the one word given the bare
                        // auxiliary.
                        if (aspekt == Aspekt.Dokonany) {
                            String czasPrzyszly = tranform(slowo, czasownikL2[2]);
                            if (!TextUtils.isEmpty(czasPrzyszly))
                                addWord(words, new Word(Type.Czasownik, slowo, czasPrzyszly, Time.Przyszly));
                        } else {
                            if (!TextUtils.isEmpty(czasTerazniejszy)) {
                                if (!slowo.equals("бути"))
                                    words.add(new Word(Type.Czasownik, slowo, "буде " + slowo, Time.Przyszly));
                                else
                                    words.add(new Word(Type.Czasownik, slowo, "буде", Time.Przyszly));
                            }
                        }
                        break;
                    case 3:
                        // Level 3 emits one form per person for the chosen time. With recieveGiven
                        // the given time must be non-null, because switching on a null enum
                        // throws.
                        switch (recieveGiven ? time : time1) {
                            case Terazniejszy:

                                // These go through words.add, so failed transforms stay in the
                                // list until removeEmptyWords drops them.
                                words.add(makeCzasownik(slowo, "verb:imperf:pres:s:1", Time.Terazniejszy, Kto.Ja));
                                words.add(makeCzasownik(slowo, "verb:imperf:pres:s:2", Time.Terazniejszy, Kto.Ty));
                                words.add(makeCzasownik(slowo, "verb:imperf:pres:s:3", Time.Terazniejszy, Kto.On));
                                words.add(makeCzasownik(slowo, "verb:imperf:pres:p:1", Time.Terazniejszy, Kto.My));
                                words.add(makeCzasownik(slowo, "verb:imperf:pres:p:2", Time.Terazniejszy, Kto.Wy));
                                words.add(makeCzasownik(slowo, "verb:imperf:pres:p:3", Time.Terazniejszy, Kto.Oni));
                                break;
                            case Przeszly:
                                // isFemale always returns false, so the first-person form here is
                                // taken from "verb:past:m".
                                if (female) {
                                    addWord(words, new Word(Type.Czasownik, slowo, zZaimkiem("я ", tranform(slowo, "verb:past:f")), Time.Przeszly, Kto.Ja));
                                } else {
                                    addWord(words, new Word(Type.Czasownik, slowo, zZaimkiem("я ", tranform(slowo, "verb:past:m")), Time.Przeszly, Kto.Ja));
                                }
                                addWord(words, new Word(Type.Czasownik, slowo, zZaimkiem("ти ", tranform(slowo, "verb:past:m")), Time.Przeszly, Kto.Ty));
                                addWord(words, new Word(Type.Czasownik, slowo, zZaimkiem("він ", tranform(slowo, "verb:past:m")), Time.Przeszly, Kto.Ktos));
                                break;
                            case Przyszly:
                                // Niedokonany and Unknown aspects get analytic forms: each
                                // person's literal from буду to будуть, followed by the caller's
                                // original text. Only "бути" itself gets the bare literals.
                                if (aspekt == Aspekt.Niedokonany || aspekt == Aspekt.Unknown) {
                                    if (!givenSlowo.equals("бути")) {
                                        words.add(new Word(Type.Czasownik, slowo, "буду " + givenSlowo, Time.Przyszly, Kto.Ja));
                                        words.add(new Word(Type.Czasownik, slowo, "будеш " + givenSlowo, Time.Przyszly, Kto.Ty));
                                        words.add(new Word(Type.Czasownik, slowo, "буде " + givenSlowo, Time.Przyszly, Kto.On));
                                        words.add(new Word(Type.Czasownik, slowo, "будем " + givenSlowo, Time.Przyszly, Kto.My));
                                        words.add(new Word(Type.Czasownik, slowo, "будете " + givenSlowo, Time.Przyszly, Kto.Wy));
                                        words.add(new Word(Type.Czasownik, slowo, "будуть " + givenSlowo, Time.Przyszly, Kto.Oni));
                                    } else {
                                        words.add(new Word(Type.Czasownik, slowo, "буду", Time.Przyszly, Kto.Ja));
                                        words.add(new Word(Type.Czasownik, slowo, "будеш", Time.Przyszly, Kto.Ty));
                                        words.add(new Word(Type.Czasownik, slowo, "буде", Time.Przyszly, Kto.On));
                                        words.add(new Word(Type.Czasownik, slowo, "будем", Time.Przyszly, Kto.My));
                                        words.add(new Word(Type.Czasownik, slowo, "будете", Time.Przyszly, Kto.Wy));
                                        words.add(new Word(Type.Czasownik, slowo, "будуть", Time.Przyszly, Kto.Oni));
                                    }
                                } else {
                                    // Dokonany verbs get synthetic per-person forms from
                                    // transformWord. The third-person singular form is tagged
                                    // Kto.Ktos rather than Kto.On.
                                    addWord(words, new Word(Type.Czasownik, slowo, tranform(slowo, "verb:futr:s:1"), Time.Przyszly, Kto.Ja));
                                    addWord(words, new Word(Type.Czasownik, slowo, tranform(slowo, "verb:futr:s:2"), Time.Przyszly, Kto.Ty));
                                    addWord(words, new Word(Type.Czasownik, slowo, tranform(slowo, "verb:futr:s:3"), Time.Przyszly, Kto.Ktos));
                                    addWord(words, new Word(Type.Czasownik, slowo, tranform(slowo, "verb:futr:p:1"), Time.Przyszly, Kto.My));
                                    addWord(words, new Word(Type.Czasownik, slowo, tranform(slowo, "verb:futr:p:2"), Time.Przyszly, Kto.Wy));
                                    addWord(words, new Word(Type.Czasownik, slowo, tranform(slowo, "verb:futr:p:3"), Time.Przyszly, Kto.Oni));
                                }
                                break;
                        }
                        break;
                    case 4:
                        // Level 4 handles only Przeszly. Any other time leaves the list empty.
                        switch (recieveGiven ? time : time1) {
                            case Przeszly:
                                // Without recieveGiven this reads sourceWord, so a level-4 call
                                // needs a non-null source word. Only Ja, Ty and Ktos produce
                                // forms.
                                switch (recieveGiven ? kto : sourceWord.getKto()) {
                                    case Ja:
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("я ", tranform(slowo, "verb:imperf:past:m")), Time.Przeszly, true,Kto.Ja));
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("я ", tranform(slowo, "verb:imperf:past:f")), Time.Przeszly, false,Kto.Ja));
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("ми ", tranform(slowo, "verb:imperf:past:p")), Time.Przeszly, Kto.My));
                                        break;
                                    case Ty:
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("ти ", tranform(slowo, "verb:imperf:past:m")), Time.Przeszly, true,Kto.Ty));
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("ти ", tranform(slowo, "verb:imperf:past:f")), Time.Przeszly, false,Kto.Ty));
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("ви ", tranform(slowo, "verb:imperf:past:p")), Time.Przeszly, Kto.Wy));
                                        break;
                                    // Ktos expands into one form for each third-person Kto. Oni
                                    // and One share the same plural text, and distinct in findInt
                                    // collapses them to the first.
                                    case Ktos:
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("він ", tranform(slowo, "verb:imperf:past:m")), Time.Przeszly, true,Kto.On));
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("вона ", tranform(slowo, "verb:imperf:past:f")), Time.Przeszly, false,Kto.Ona));
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("воно ", tranform(slowo, "verb:imperf:past:n")), Time.Przeszly, false,Kto.Ono));
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("вони ", tranform(slowo, "verb:imperf:past:p")), Time.Przeszly, false,Kto.Oni));
                                        words.add(new Word(Type.Czasownik, slowo, zZaimkiem("вони ", tranform(slowo, "verb:imperf:past:p")), Time.Przeszly, false,Kto.One));
                                        break;

                                }
                                break;
                        }
                        break;
                }
                break;
            case Rzeczownik:
                switch (recieveGiven ? level1 : level) {
                    case 2:
                        // A pluralia-tantum noun gets its plural mianownik twice, flagged singular
                        // and plural, so that both lookups succeed. words.add keeps both, and
                        // distinct is skipped for this case.
                        if (isPluraliumTantum(wordTag)) {
                            words.add(new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL2[1]), true));
                            words.add(new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL2[1]), false));
                        } else {
                            addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL2[0]), true));
                            addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL2[1]), false));
                        }
                        break;
                    case 3:
                        // A singular source that is not pluralia tantum gets the seven singular
                        // cases. All other cases get the seven plural cases, because such nouns
                        // have no singular forms.
                        if (singular) {
                            if (!isPluraliumTantum(wordTag)) {
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3p[0]), true));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3p[1]), true));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3p[2]), true));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3p[3]), true));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3p[4]), true));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3p[5]), true));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3p[6]), true));
                            } else {
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[0]), false));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[1]), false));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[2]), false));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[3]), false));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[4]), false));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[5]), false));
                                addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[6]), false));
                            }
                        } else {
                            addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[0]), false));
                            addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[1]), false));
                            addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[2]), false));
                            addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[3]), false));
                            addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[4]), false));
                            addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[5]), false));
                            addWord(words, new Word(Type.Rzeczownik, slowo, tranform(slowo, rzeczownikL3m[6]), false));
                        }

                        break;
                }
                break;
        }
        // Runs first so that distinct and contains never meet a null text.
        removeEmptyWords(words);
        // Only distinct depends on the if. onResult below always runs. Duplicates are deliberately
        // kept for pluralia-tantum nouns and for level-3 adjectives.
        if (!(type1 == Type.Rzeczownik && isPluraliumTantum(wordTag)) && !(type1 == Type.Przymiotnik && level == 3))
            distinct(words);
            onResult(requestTag, slowo, level, timestamp, type1, words, sourceWord, time1, tryb, aspekt);
    }

    @Override
    protected void onDummyResult(@NonNull String requestTag, String slowo, int level, long timestamp, final Type type1
            , List<Word> words, Word sourceWord, Time time, Tryb tryb, final Aspekt aspekt) {
        // The dummy result always carries a null nextLevel.
        bus.post(new GrammarResultResponse(requestTag, slowo, words, null, type1, level, sourceWord, tryb, aspekt));

    }

    private boolean isPluraliumTantum(String wordTag) {
        if (wordTag == null)
            return false;
        // Matches "ns" as a whole colon-separated segment, so a tag such as "noun:ns:x" matches
        // but a segment like "nsx" does not.
        return tagContains(wordTag, "ns");
    }

    private boolean tagContains(String wordTag, String tagToFind) {
        if (wordTag == null || tagToFind == null)
            return false;
        if (wordTag.isEmpty() || tagToFind.isEmpty())
            return false;
        // Segments are compared after trimming, so " p " matches "p". An empty tag or empty search
        // string gives false before any split.
        String[] split = wordTag.split(":");
        for (String s : split) {
            if (s.trim().equals(tagToFind.trim()))
                return true;
        }
        return false;
    }

    @Override
    public boolean isMnoga(String wordTag) {
        if (wordTag == null)
            return false;
        // True when some colon-separated segment of the tag is exactly "p".
        return tagContains(wordTag, "p");
    }

    private void dodajZaprzeczenie(List<Word> words) {
        for (Word word : words) {
            if (word.getWord().isEmpty())
                continue;
            // The imperative with "niech " gets the negation inserted after the first six
            // characters, the length of "niech ". Example: "niech idzie" becomes "niech nie
            // idzie". Any other non-empty form is prefixed with "nie ".
            if (word.getTryb() == Tryb.Rozkazujacy && word.getWord().contains("niech ")) {
                word.word = "niech nie " + word.getWord().substring(6);
            } else {
                word.word = "nie " + word.getWord();
            }
        }
    }

    private String orElse(String str, String elseStr) {

        // Null, empty and whitespace-only strings all give the fallback.
        if (str == null) {
            return elseStr;
        } else if (str.trim().length() <= 0) {
            return elseStr;
        } else {
            return str;
        }
    }

    @Override
    protected void log(String msg) {
        Timber.d(" GRAMMAN " + msg);
    }

    /**
     * Always returns false, which fixes the Ja past form in findInt to the masculine tag.
     */
    private boolean isFemale() {
        return false;
    }

    private void addWord(List<Word> words, Word word) {
        if (word == null)
            return;
        // A new form is skipped when its text equals one already in the list. The check uses the
        // untrimmed text, so "a,b" still passes when "a" is present; distinct in findInt removes
        // that repeat later when it runs.
        for (Word word1 : words) {
            if (word1.getWord() == null)
                continue;
            if (word1.getWord().equals(word.getWord()))
                return;
        }
        // Keeps only the part before the first comma. The word's text must be non-null here.
        if (word.getWord().contains(","))
            word.word = word.getWord().split(",")[0];
        words.add(word);
    }

    @Nullable
    private Word toPrzymiotnik(final String baseWord, String przymNijakiJedn, Boolean singular, Boolean male, Przypadek pr) {
        return toPrzymiotnik(baseWord, przymNijakiJedn, singular, male, pr, null);
    }

    @Nullable
    private Word toPrzymiotnik(final String baseWord, String przymNijakiJedn, Boolean singular, Boolean male, Przypadek pr, Stopien stopien) {
        // A missing or empty form gives null instead of a Word, and addWord ignores null.
        if (TextUtils.isEmpty(przymNijakiJedn))
            return null;
        Word word = new Word(Type.Przymiotnik, baseWord, przymNijakiJedn, singular, male, pr, stopien);
        return word;
    }

    /**
     * Keeps the first Word for each distinct text, in the original order, and refills the caller's
     * list in place so that its reference sees the result. The cost grows with the square of the
     * list size.
     */
    private void distinct(List<Word> words) {
        List<Word> descrict = Lists.newArrayList();
        for (Word word : words) {
            if (!contains(descrict, word)) {
                descrict.add(word);
            }
        }
        words.clear();
        words.addAll(descrict);
    }

    private boolean contains(List<Word> words, Word word) {
        for (Word word1 : words) {
            // Compares by text only, ignoring flags such as gender, number or time.
            if (word1.getWord().equals(word.getWord()))
                return true;
        }
        return false;
    }

    private void removeEmptyWords(List<Word> words) {
        // iterator.remove is used so that deleting during the walk does not throw
        // ConcurrentModificationException. TextUtils.isEmpty treats null as empty.
        Iterator<Word> iterator = words.iterator();
        while (iterator.hasNext()) {
            Word word = iterator.next();
            if (TextUtils.isEmpty(word.getWord()))
                iterator.remove();
        }
    }

    private void dodajSie(List<Word> words) {
        for (Word word : words) {
            // The form gets " się" appended unless one of its space-separated tokens is already
            // "się". Empty forms are left unchanged.
            String[] split = word.getWord().toLowerCase().split(" ");
            boolean sie = false;
            for (String s : split) {
                if (s.equals("się")) {
                    sie = true;
                    break;
                }
            }
            if (word.getWord().isEmpty())
                continue;
            if (!sie)
                word.word += " się";
        }
    }

    private void dodajDopelnienie(List<Word> words, String s) {
        for (Word word : words) {
            if (word.getWord().isEmpty())
                continue;
            // Appends the object after one space, for example "czyta" with "list" becomes "czyta
            // list".
            word.word = word.word + " " + s;
        }
    }

    private List<Word> toRzeczowniki(final String baseWord, List<String> strings, final boolean singular) {
        // Iterables.transform returns a lazy view, so Lists.newArrayList copies it and each
        // Function runs once per string instead of on every read.
        return Lists.newArrayList(Iterables.transform(strings, new Function<String, Word>() {
            @Nullable
            @Override
            public Word apply(String s) {
                return new Word(Type.Rzeczownik, baseWord, s, singular);
            }
        }));
    }

    private List<Word> toCzasowniki(final String baseWord, List<String> strings, final Time time) {
        return Lists.newArrayList(Iterables.transform(strings, new Function<String, Word>() {
            @Nullable
            @Override
            public Word apply(String s) {
                return new Word(Type.Czasownik, baseWord, s, time);
            }
        }));
    }

    @NonNull
    private List<Word> toPrzymiotniki(final String baseWord, List<String> strings, final Boolean singular) {
        return Lists.newArrayList(Iterables.transform(strings, new Function<String, Word>() {
            @Nullable
            @Override
            public Word apply(String s) {
                return new Word(Type.Przymiotnik, baseWord, s, singular);
            }
        }));
    }

    private Word makeCzasownik(String baseWord, String postfix, Time time, Kto kto) {
        return makeCzasownik(baseWord, postfix, time, null, kto);
    }

    private Word makeCzasownik(String baseWord, String postfix, Time time, Boolean male, Kto kto) {
        // The raw transformWord output is stored unchanged, so it can still contain
        // comma-separated alternatives.
        return new Word(Type.Czasownik, baseWord, generalGrammarManager.transformWord(baseWord, postfix), time, male, kto);
    }

    private Word makeCzasownikWithTryb(String baseWord, String postfix, Time time, Kto kto, Tryb tryb) {
        String s = generalGrammarManager.transformWord(baseWord, postfix);


        // Only the first comma-separated alternative is kept. An empty result is returned as a
        // Word with empty text and no "niech " prefix.
        s = splitAndGet(s);
        if (TextUtils.isEmpty(s))

            return new Word(Type.Czasownik, baseWord, s, tryb, time, kto);

        String niech = "";

        // Third-person subjects get the "niech " prefix. Example: kto On with "idzie" gives "niech
        // idzie".
        if (kto == Kto.On || kto == Kto.Ona || kto == Kto.Ono || kto == Kto.Oni || kto == Kto.One)
            niech = "niech ";

        return new Word(Type.Czasownik, baseWord, niech + s, tryb, time, kto);
    }

    @NonNull
    private String splitAndGet(String s) {
        if (s == null)
            return "";

        // Example: "a,b" gives "a", and ",b" gives "" because its first part is empty.
        String[] split = s.split(",");

        if (split.length > 0 && !TextUtils.isEmpty(split[0]))
            s = split[0];
        else
            s = "";
        return s;
    }

    /**
     * One transform per tag, in tag order, and the list is then passed through
     * generalGrammarManager.distinct.
     */
    private List<String> tranformDistinct(String baseWord, String[] postfix) {
        List<String> strings = Lists.newArrayList();
        for (String s : postfix) {
            String transformed = generalGrammarManager.transformWord(baseWord, s);
            strings.add(transformed);
        }
        strings = generalGrammarManager.distinct(strings);
        return strings;
    }

    private String tranform(String baseWord, String postfix) {
        log("transform " + baseWord + " " + postfix);
        String transformed = generalGrammarManager.transformWord(baseWord, postfix);
        return transformed;
    }

    private Aspekt getAspekt(String wordTag) {
        // "imperf" must be tested before "perf" because it contains "perf". Example: "verb:imperf"
        // gives Niedokonany, "verb:perf" gives Dokonany, and a tag with neither gives Unknown.
        if (TextUtils.isEmpty(wordTag))
            return Aspekt.Unknown;
        if (wordTag.contains("imperf"))
            return Aspekt.Niedokonany;
        if (wordTag.contains("perf"))
            return Aspekt.Dokonany;
        return Aspekt.Unknown;
    }

    private boolean isZwrotny(String wordTag, Word word) {
        if (TextUtils.isEmpty(wordTag))
            return false;
        // The tag is split on spaces here, not colons, and each token and each token of the form's
        // text is compared with "się".
        String[] split = wordTag.toLowerCase().split(" ");
        for (String s : split) {
            if (s.equals("się")) {
                return true;
            }
        }
        if (word != null) {
            String[] split1 = word.getWord().toLowerCase().split(" ");
            for (String s : split1) {
                if (s.equals("się")) {
                    return true;
                }
            }
        }
        return false;
    }

    private Type toType(String wordTag) {
        log("ANALYZE convert: " + wordTag);
        if (TextUtils.isEmpty(wordTag))
            return Type.Unkn;
        // Only the first colon-separated segment, lowercased, decides the type. Example: "adj:x"
        // gives Przymiotnik, and an unlisted head or an empty tag gives Unkn.
        String[] split = wordTag.split(":");
        wordTag = split[0].toLowerCase();

        switch (wordTag) {
            case "pred+verb":
            case "verb":
                if (wordTag.startsWith("verb:impt"))
                    return Type.Unkn;
                else
                    return Type.Czasownik;
            case "noun":
            case "depr":
            case "subst":
            case "interj+subst":
                return Type.Rzeczownik;
            case "adv":
                return Type.Przyslowek;
            case "adj":
                return Type.Przymiotnik;
        }
        return Type.Unkn;
    }

    private Integer getNextLevel(Type type, int oldLevel, Boolean je, Time czas) {
        int maxLevel = getMaxLevel(type, je, czas);
        log("getNextLevel type " + type + " maxLevel:" + maxLevel + " level:" + oldLevel + " singular:" + je + " time:" + czas);
        // Steps up by one while below the maximum, otherwise null. Example: with a maximum of 3,
        // level 2 gives 3 and level 3 gives null.
        return maxLevel > oldLevel ? ++oldLevel : null;
    }

    private int getMaxLevel(Type type, Boolean je, Time czas) {
        // Type.Unkn and any other unlisted type keep level 1.
        int level = 1;
        GrammarSettings grammarSettings = settingsManager.getGrammarSettings();
        switch (type) {
            case Rzeczownik:
                level = grammarSettings.getRzeczownikLevel();
                break;
            case Czasownik:
                level = grammarSettings.getCzasownikLevel();
                // Verb level 4 applies only to Przeszly. For other times a configured 4 is reduced
                // to 3, the highest level with forms for them.
                if (czas != Time.Przeszly && level == 4)
                    level = 3;
                break;
            case Przymiotnik:
                level = grammarSettings.getPrzymiotnikLevel();
                break;
            case Przyslowek:
                level = grammarSettings.getPrzyslowekLevel();
                break;
        }
        return level;
    }

    /**
     * Parceler handles this class through the public no-argument constructor and its non-private
     * fields.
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

        public GrammarResultResponse(@NonNull String requestTag, String word, List<Word> words, Integer nextLevel, Type type, int level, Word sourceWord, Tryb tryb, Aspekt aspekt) {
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

        @Override
        public String toString() {
            return "GrammarManagerUA.GrammarResultResponse(requestTag=" + this.getRequestTag() + ", word=" + this.getWord() + ", words=" + this.getWords() + ", nextLevel=" + this.getNextLevel() + ", type=" + this.getType() + ", level=" + this.getLevel() + ", sourceWord=" + this.getSourceWord() + ", tryb=" + this.getTryb() + ", aspekt=" + this.getAspekt() + ")";
        }

        public GrammarResultResponse() {
        }

        public String getRequestTag() {
            return requestTag;
        }

        public String getWord() {
            return this.word;
        }

        public List<Word> getWords() {
            return this.words;
        }

        public Integer getNextLevel() {
            return this.nextLevel;
        }

        public Type getType() {
            return this.type;
        }

        public int getLevel() {
            return this.level;
        }

        public Word getSourceWord() {
            return this.sourceWord;
        }

        public Tryb getTryb() {
            return this.tryb;
        }

        public Aspekt getAspekt() {
            return this.aspekt;
        }

        /**
         * Returns the first form with the given degree, or null when none matches.
         */
        public Word getByStopien(Stopien stf) {
            for (Word word : words) {
                if (word.getStopien() == stf)
                    return word;
            }
            return null;
        }

        /**
         * Returns the first singular form. For a pluralia-tantum noun at level 2 this is the
         * duplicated plural form flagged singular.
         */
        public Word getSingular() {
            for (Word word : words) {
                if (word.singular)
                    return word;
            }
            return null;
        }

        public Word getPlural() {
            for (Word word : words) {
                if (!word.singular)
                    return word;
            }
            return null;
        }

        public Word getByCzas(Time me) {
            for (Word word : words) {
                if (word.getTime() == me)
                    return word;
            }
            return null;
        }

        public Word getByTrybAndKto(Tryb tryb, Kto kto) {
            for (Word word : words) {
                if (word.getTryb() == tryb && word.getKto() == kto)
                    return word;
            }
            return null;
        }

        /**
         * A null argument finds the first form with no gender. Otherwise the first form whose
         * gender matches is returned.
         */
        public Word getByMale(Boolean male) {
            for (Word word : words) {
                if (word.getMale() == null && male == null)
                return word;
                else if(male!=null&&male == word.getMale())
                return word;
            }
            return null;
        }

        public int getGrammar() {
            // Reverses the grammar-code switch in findInt: 3, 2, 5 and 4 for the four word
            // classes, and 0 for any other type.
            switch (this.type) {
                case Rzeczownik:
                    return 3;
                case Czasownik:
                    return 2;
                case Przymiotnik:
                    return 5;
                case Przyslowek:
                    return 4;
                default:
                    break;
            }
            return 0;
        }

        /**
         * Returns the first form with degree Wyzszy, or null when none matches.
         */
        public Word getWyzszy() {
            for (Word word : words) {
                if (word.getStopien() == Stopien.Wyzszy)
                    return word;
            }
            return null;
        }

        /**
         * Returns the first form with degree Rowny, or null when none matches.
         */
        public Word getRowny() {
            for (Word word : words) {
                if (word.getStopien() == Stopien.Rowny)
                    return word;
            }
            return null;
        }

        /**
         * Returns the first form with degree Najwyzszy, or null when none matches.
         */
        public Word getNajwyzszy() {
            for (Word word : words) {
                if (word.getStopien() == Stopien.Najwyzszy)
                    return word;
            }
            return null;
        }

    }
}
