/*
 * Applies hand-written corrections for Polish verbs to grammar word lists and answers lookups for
 * a few base words. The constructor fills three lists of Special entries: exceptionList drives
 * filterSpecialWords, swapBaseList drives swapFirstword and isOnSwapBaseList, and swapTypeList
 * drives getSpecialType. Each Special pairs a parent word with ordered SpecialWord rules, and each
 * rule's Action decides what happens to a word that matches it. filterSpecialWords edits the
 * caller's list in place and reads the special field, which isSpecial sets just before.
 */
package pl.telraria.manager;

import android.text.TextUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;
import pl.telraria.grammar.GeneralGrammarManager;

@EBean
public class SpecialWordsManager {

    /**
     * Entries used by filterSpecialWords. An entry is picked by the base word of the first word in
     * the list, and the first entry with that parent wins.
     */
    protected List<Special> exceptionList = new ArrayList<>();
    /**
     * Entries used by swapFirstword and isOnSwapBaseList; swapFirstword reads only the first rule
     * of each entry.
     */
    protected List<Special> swapBaseList = new ArrayList<>();

    /**
     * Entry found by the latest successful isSpecial call. filterSpecialWords relies on that call
     * setting it immediately before its loop.
     */
    private Special special;
    /**
     * Base of the first word of the last list that matched an exception entry.
     */
    private String baseWord;

    /**
     * Filled by injection; SpecialWordsManager_ assigns it in init_.
     */
    @Bean
    protected GeneralGrammarManager generalGrammarManager;
    /**
     * Entries used by getSpecialType, which reads only the type of each entry's first rule.
     */
    protected List<Special> swapTypeList = new ArrayList<>();

    /**
     * Decides what a matching SpecialWord does. filterSpecialWords handles every constant except
     * ChangeType, and swapFirstword acts only on Replace.
     */
    public enum Action {
        Delete,
        Replace,
        /**
         * Removes the word only when its tryb equals the rule's tryb.
         */
        DeleteByTryb,
        /**
         * Removes the word only when the caller passes a level and it matches the rule's level.
         */
        DeleteOnLevel,
        ReplaceOnLevel,
        /**
         * At the rule's level, copies the rule's kto onto the word.
         */
        ChangeAttributesOnLevel,
        ChooseCorrectOne,
        /**
         * Used only in swapTypeList entries; filterSpecialWords has no case for it, so such a rule
         * changes nothing there.
         */
        ChangeType,
    }

    @Getter
    @SuperBuilder
    public static class SpecialWord extends GrammarManager.Word {
        protected String replacement;
        protected Action action;
        protected Integer level;
        protected String correctOne;
    }

    @Getter
    @Builder
    public static class Special {
        private String parentWord;
        @Singular("specialWord")
        private List<SpecialWord> specialsList;
    }

    /**
     * The lists are filled here, so SpecialWordsManager_ gets them through its implicit super()
     * call before injection runs.
     */
    public SpecialWordsManager() {
        initWords();
        initSwapbaseList();
        initSwaptypeList();
    }


    /**
     * Returns the replacement when the word is a parent on swapBaseList and that entry's first
     * rule is Replace; otherwise it returns the input unchanged. For example, "patrzeć" yields
     * "patrzyć", and any other word comes back as it was.
     */
    public String swapFirstword(String firstWord) {

        String reswaped = firstWord;
        // Null or empty input is returned as given.
        if (TextUtils.isEmpty(reswaped)) return reswaped;

        if (swapBaseList.isEmpty()) return reswaped;

        for (SpecialWordsManager.Special swap : swapBaseList) {
            if (swap.getParentWord().equals(reswaped)) {
                // Only the first rule is read. An entry whose first rule has another action is
                // passed over, and the loop keeps looking.
                switch (swap.getSpecialsList().get(0).getAction()) {
                    case Replace:
                        reswaped = swap.getSpecialsList().get(0).getReplacement();
                        return reswaped;
                    default:
                        break;
                }
            }
        }

        return reswaped;
    }

    /**
     * True when any entry on swapBaseList has this parent word, whatever its rules are. The loop
     * checks every entry, even after a match.
     */
    public boolean isOnSwapBaseList(String baseWord) {
        boolean exception = false;
        for (SpecialWordsManager.Special swap : swapBaseList) {
            if (swap.getParentWord().equals(baseWord)) {
                exception = true;
            }
        }
        return exception;
    }

    /**
     * Returns the type of the first rule of the first swapTypeList entry with this parent; for
     * example, "brać" gives Czasownik. Null, empty or unlisted words give null.
     */
    public GrammarManager.Type getSpecialType(String firstWord) {
        if (TextUtils.isEmpty(firstWord)) return null;

        for (SpecialWordsManager.Special swap : swapTypeList) {
            if (swap.getParentWord().equals(firstWord)) {
                return swap.getSpecialsList().get(0).type;
            }
        }
        return null;
    }

    /**
     * Rewrites the given list in place using the exceptionList entry whose parent equals the base
     * word of the list's first word. level matters only to the OnLevel actions, and a null level
     * makes those actions do nothing.
     */
    public void filterSpecialWords(List<GrammarManager.Word> words, Integer level) {


        if (words.isEmpty()) return;
        // isSpecial both tests the base word and stores the matching entry in special, so it must
        // run before the loop below reads special.
        if (!isSpecial(getBase(words.get(0)))) return;
        baseWord = getBase(words.get(0));

        // Rules run in list order, and each rule sees the edits of earlier ones. With "brakować"
        // at level 4, "brakował" is first replaced by "brakowało", and the next rule then sets its
        // kto to Ono. The later DeleteOnLevel rule for "brakował" then no longer matches that word
        // by its surface form.
        for (SpecialWord specialWord : special.getSpecialsList()) {
            // Each rule gets a fresh iterator, so it scans the whole current list. Removals go
            // through the iterator, which lets the scan continue.
            Iterator<GrammarManager.Word> iterator = words.iterator();
            while (iterator.hasNext()) {
                GrammarManager.Word nextWord = iterator.next();
                // A rule matches either the surface form or the base word. So a rule keyed on the
                // infinitive, such as "móc", applies to every form whose base is that infinitive.
                if (nextWord.getWord().equals(specialWord.getWord()) || nextWord.getBaseWord().equals(specialWord.getWord())) {
                    switch (specialWord.getAction()) {

                        case Replace:
                            nextWord.word = specialWord.getReplacement();
                            break;
                        case Delete:
                            iterator.remove();
                            break;
                        case DeleteByTryb:
                            // For "móc" and "musieć", this drops only the forms whose tryb is
                            // Rozkazujacy.
                            if (nextWord.getTryb() == specialWord.tryb) iterator.remove();
                            break;
                        case DeleteOnLevel:
                            // Does nothing when no level is given.
                            if (level != null && level == specialWord.getLevel())
                                iterator.remove();
                            break;
                        case ReplaceOnLevel:
                            if (level != null && level == specialWord.getLevel())
                                nextWord.word = specialWord.getReplacement();
                            break;
                        case ChangeAttributesOnLevel:
                            if (level != null && level == specialWord.getLevel()) {
                                // Only kto is copied; the word's other attributes stay as they
                                // were.
                                nextWord.kto = specialWord.kto;
                            }
                            break;
                        case ChooseCorrectOne:
                            // The word is read as comma-separated candidates. Each candidate has
                            // its digits turned into spaces, is trimmed and is lower-cased before
                            // the comparison. For example, "Łaskocę1,łaskoczę2" gives "łaskocę"
                            // and "łaskoczę", so the rule with correctOne "łaskoczę" sets the word
                            // to "łaskoczę".
                            String[] checking = nextWord.getWord().split(",");
                            for (String checkOne : checking) {
                                if (checkOne.replaceAll("\\d", " ").trim().toLowerCase().equals(specialWord.getCorrectOne())) {
                                    nextWord.word = specialWord.getCorrectOne();
                                    // once the correct form is chosen, the remaining words are skipped
                                    while (iterator.hasNext()) iterator.next();
                                    // Ends the candidate loop. The next rule starts its own scan
                                    // of the whole list, so it can still match words this rule
                                    // skipped.
                                    break;
                                }
                            }
                    }
                }
            }
        }

    }

    /**
     * Base word of the given word, as reported by GrammarManager.Word.
     */
    private String getBase(GrammarManager.Word word) {
        return word.getBaseWord();
    }

    /**
     * Returns true for the first exceptionList entry whose parent equals base and stores that
     * entry in special. When nothing matches, special keeps its previous value.
     */
    private boolean isSpecial(String base) {
        for (Special temp : exceptionList) {
            if (temp.parentWord.equals(base)) {
                special = temp;
                return true;
            }
        }
        return false;
    }

    /**
     * Fills exceptionList, and within each entry the call order is the order in which
     * filterSpecialWords applies the rules. A rule whose word is the infinitive itself matches
     * every form through its base word, while the other rules match one surface form.
     */
    private void initWords() {
        // Móc
        exceptionList.add(Special.builder().parentWord("móc")
                .specialWord(SpecialWord.builder().word("móc").tryb(GrammarManager.Tryb.Rozkazujacy).action(Action.DeleteByTryb).build())
                .build());
        // Być
        exceptionList.add(Special.builder().parentWord("być")
                .specialWord(SpecialWord.builder().word("niech jest").replacement("niech będzie").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("niech są").replacement("niech będą").action(Action.Replace).build())
                .build());
        //Musieć
        exceptionList.add(Special.builder().parentWord("musieć")
                .specialWord(SpecialWord.builder().word("musieć").tryb(GrammarManager.Tryb.Rozkazujacy).action(Action.DeleteByTryb).build())
                .build());
        //Zrozumieć
        exceptionList.add(Special.builder().parentWord("zrozumieć")
                .specialWord(SpecialWord.builder().word("zrozumiej").replacement("zrozum").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("zrozumiejcie").replacement("zrozumcie").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("zrozumiejmy").replacement("zrozummy").action(Action.Replace).build())
                .build());
        //Ogolić
        exceptionList.add(Special.builder().parentWord("ogolić")
                .specialWord(SpecialWord.builder().word("ogol").replacement("ogól").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("ogolmy").replacement("ogólmy").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("ogolcie").replacement("ogólcie").action(Action.Replace).build())
                .build());

        //Brakować
        exceptionList.add(Special.builder().parentWord("brakować")
                .specialWord(SpecialWord.builder().word("brakował").replacement("brakowało").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("brakowało").kto(GrammarManager.Kto.Ono).level(4).action(Action.ChangeAttributesOnLevel).build())
                .specialWord(SpecialWord.builder().word("brakuj").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("brakowałem").level(3).action(Action.DeleteOnLevel).build())
                .specialWord(SpecialWord.builder().word("brakowałeś").level(3).action(Action.DeleteOnLevel).build())
                .specialWord(SpecialWord.builder().word("brakował").level(4).action(Action.DeleteOnLevel).build())
                .specialWord(SpecialWord.builder().word("brakowała").level(4).action(Action.DeleteOnLevel).build())
                .specialWord(SpecialWord.builder().word("brakowały").level(4).action(Action.DeleteOnLevel).build())
                .specialWord(SpecialWord.builder().word("brakowali").level(4).action(Action.DeleteOnLevel).build())
                .specialWord(SpecialWord.builder().word("brakuję").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("brakują").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("brakujesz").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("brakujemy").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("brakujecie").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("będę brakować").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("będziesz brakować").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("będziemy brakować").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("będą brakować").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("będziecie brakować").action(Action.Delete).build())
                .build());

        //Kapać
        exceptionList.add(Special.builder().parentWord("kapać")
                .specialWord(SpecialWord.builder().word("kap").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("kapałem").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("kapałeś").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("kapię").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("kapiesz").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("kapiemy").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("kapiecie").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("kapali").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("będziesz kapać").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("będziemy kapać").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("będziecie kapać").action(Action.Delete).build())
                .specialWord(SpecialWord.builder().word("będę kapać").action(Action.Delete).build())
                .build());

        //Łaskotać
        exceptionList.add(Special.builder().parentWord("łaskotać")
                .specialWord(SpecialWord.builder().word("łaskotać").correctOne("łaskoczę").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("łaskotać").correctOne("łaskoczesz").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("łaskotać").correctOne("łaskocze").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("łaskotać").correctOne("łaskoczemy").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("łaskotać").correctOne("łaskoczecie").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("łaskotać").correctOne("łaskoczą").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("łaskoc").replacement("łaskocz").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("niech łaskoce").replacement("niech łaskocze").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("łaskocmy").replacement("łaskoczmy").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("łaskoccie").replacement("łaskoczcie").action(Action.Replace).build())
                .build());


        //pokonywać
        exceptionList.add(Special.builder().parentWord("pokonywać")
                .specialWord(SpecialWord.builder().word("pokonywać").correctOne("pokonuję").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("pokonywać").correctOne("pokonujesz").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("pokonywać").correctOne("pokonuje").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("pokonywać").correctOne("pokonujemy").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("pokonywać").correctOne("pokonujecie").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("pokonywać").correctOne("pokonują").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("pokonywaj").replacement("pokonuj").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("niech pokonywa").replacement("niech pokonuje").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("pokonywajmy").replacement("pokonujmy").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("pokonywajcie").replacement("pokonujcie").action(Action.Replace).build())
                .specialWord(SpecialWord.builder().word("niech pokonywają").replacement("niech pokonują").action(Action.Replace).build())
                .build());


        //Śmiać
        exceptionList.add(Special.builder().parentWord("śmiać")
                .specialWord(SpecialWord.builder().word("śmiać").correctOne("śmiali").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("śmiać").correctOne("śmialiśmy").action(Action.ChooseCorrectOne).build())
                .specialWord(SpecialWord.builder().word("śmiać").correctOne("śmialiście").action(Action.ChooseCorrectOne).build())
                .build());

    }

    /**
     * Holds a single entry, which swapFirstword uses to turn "patrzeć" into "patrzyć".
     */
    private void initSwapbaseList() {
        //Patrzeć
        swapBaseList.add(Special.builder().parentWord("patrzeć")
                .specialWord(SpecialWord.builder().word("patrzeć").replacement("patrzyć").action(Action.Replace).build())
                .build());
    }


    /**
     * Holds a single entry that maps "brać" to Czasownik for getSpecialType; getSpecialType does
     * not read its ChangeType action.
     */
    private void initSwaptypeList() {


        //Brać
        swapTypeList.add(Special.builder().parentWord("brać")
                .specialWord(SpecialWord.builder().word("brać").type(GrammarManager.Type.Czasownik).action(Action.ChangeType).build())
                .build());


    }

}
