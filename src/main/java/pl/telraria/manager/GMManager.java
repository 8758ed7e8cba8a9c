/*
 * Turns grammar lookups into either a printable verb table or a tester answer, and posts Changed
 * on the bus whenever outputString is replaced. setup registers the object on the bus. After that,
 * onEvent keeps only GrammarResultResponse events carrying this manager's two request tags and
 * passes verb results to processCzasownik. A first-stage verb result starts a run: a worker thread
 * sends five follow-up requests, and their answers come back through the same event path, where
 * they are counted and gathered in responseWords; after the last one, createCzasownikOutput
 * formats the table. testWhatCanBeDone makes a round trip over the bus: its result is posted as
 * WhatCanBeDoneResponse and picked up by this object's own handler.
 */
package pl.telraria.manager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.fragment.GMGrammarTopFragment;
import pl.telraria.grammar.GeneralGrammarManager;
import pl.telraria.utils.EventBus;

import timber.log.Timber;

/**
 * Collects grammar responses and builds the verb conjugation output of the grammar tester.
 */
public class GMManager {

    /**
     * Posted when the output string changes
     */
    public class Changed {

    }

    /**
     * The bus this object both posts to and, after setup, receives from; it must be set before
     * setup runs.
     */
    protected EventBus bus;

    /**
     * Carries the result of testWhatCanBeDone
     */
    public class WhatCanBeDoneResponse {

        /**
         * Text produced by GeneralGrammarManager; toString hands it back unchanged, and the
         * handler stores that as outputString.
         */
        protected String response;

        public WhatCanBeDoneResponse(String response) {
            this.response = response;
        }

        @Override
        public String toString() {
            return response;
        }
    }

    /**
     * Computes the answer on the calling thread and posts it rather than returning it. GMManager_
     * runs this method on a background executor, and the text reaches outputString only when
     * onEvent(WhatCanBeDoneResponse) handles the post.
     */
    public void testWhatCanBeDone(String word, boolean isFull) {
        makeResponse(generalGrammarManager.testWhatCanBeDone(word, isFull));
    }

    protected void makeResponse(String responseString) {
        bus.post(new WhatCanBeDoneResponse(responseString));
    }

    /**
     * Receives the findEng follow-up requests sent by the worker thread of each run.
     */
    protected GrammarManager grammarManager;

    protected GeneralGrammarManager generalGrammarManager;

    /**
     * Holder for the fluent Builder that lays out the conjugation table; b() returns a fresh
     * builder on each call, so two tables never share text.
     */
    public class Czasownik {

        /**
         * Every method appends one fixed piece (a label, a tense header, a newline or a two-tab
         * column gap) to r and returns the same builder, so a whole table is one chained
         * expression ending in toString.
         */
        class Builder {
            StringBuilder r = new StringBuilder();

            Builder n() {
                add("\n");
                return this;
            }

            Builder ja() {
                add("JA:");
                return this;
            }

            Builder ty() {
                add("TY:");
                return this;
            }

            Builder ononaono() {
                add("ON-ONA-ONO:");
                return this;
            }

            Builder my() {
                add("MY:");
                return this;
            }

            Builder wy() {
                add("WY:");
                return this;
            }

            Builder onione() {
                add("ONI-ONE:");
                return this;
            }

            Builder przeszly() {
                add("*****  CZAS PRZESZLY  *****");
                return this;
            }

            Builder terazniejszy() {
                add("*****  CZAS TERAZNIEJSZY  *****");
                return this;
            }

            Builder przyszly() {
                add("*****  CZAS PRZYSZLY  *****");
                return this;
            }

            Builder tytul() {
                add("CZASOWNIK:");
                return this;
            }

            Builder odstep() {
                add("\t\t");
                return this;
            }

            /**
             * Appends caller text as is; StringBuilder appends a null argument as the text null.
             */
            Builder addExt(String text) {
                r.append(text);
                return this;
            }

            private void add(String text) {
                r.append(text);
            }

            @Override
            public String toString() {
                return r.toString();
            }
        }

        public Builder b() {
            return new Builder();
        }
    }

    /**
     * A result that passes the first test starts a run and sets the counter to 5, one per findEng
     * call in the worker; every other result is handled as an answer. Example: once a run starts,
     * five worker-tagged answers take remainingRequests from 5 through 4, 3, 2 and 1 to 0, and
     * only the fifth builds the table.
     */
    public void processCzasownik(GrammarManager.GrammarResultResponse response) {
        if (response.getLevel() <= 2 && response.getNextLevel() != null && !response.getWords().isEmpty()) {
            // Must equal the number of findEng calls in the worker below; a smaller value would
            // print the table before all answers are in, and a larger one would leave it
            // unprinted.
            remainingRequests = 5;
            working = true;
            // Stops the previous worker so it sends no further requests for the old word; answers
            // it already triggered are dropped by the runSource check below.
            if (worker != null) {
                worker.interrupt();
            }
            runSource = response.getWords().get(0);
            // Cleared before the new worker starts so that words of the previous run do not mix
            // into the new table.
            this.responseWords.clear();
            // Requests the five verb forms one after another; their responses are gathered in responseWords
            Runnable workerThread = () -> {
                try {
                    grammarManager.findEng(GRAMMAR_GM_WORKER_TAG, response.getWords().get(0), 3, 0, GrammarManager.Type.Czasownik, 3, GrammarManager.Time.Terazniejszy, GrammarManager.Kto.Ja);
                    // Requests go out 100 ms apart; an interrupt during a sleep skips the
                    // remaining requests, and the empty catch block ends the thread quietly.
                    Thread.sleep(100);
                    grammarManager.findEng(GRAMMAR_GM_WORKER_TAG, response.getWords().get(0), 3, 0, GrammarManager.Type.Czasownik, 3, GrammarManager.Time.Przyszly, GrammarManager.Kto.Ja);
                    Thread.sleep(100);
                    grammarManager.findEng(GRAMMAR_GM_WORKER_TAG, response.getWords().get(0), 4, 0, GrammarManager.Type.Czasownik, 4, GrammarManager.Time.Przeszly, GrammarManager.Kto.Ja);
                    Thread.sleep(100);
                    grammarManager.findEng(GRAMMAR_GM_WORKER_TAG, response.getWords().get(0), 4, 0, GrammarManager.Type.Czasownik, 4, GrammarManager.Time.Przeszly, GrammarManager.Kto.Ty);
                    Thread.sleep(100);
                    grammarManager.findEng(GRAMMAR_GM_WORKER_TAG, response.getWords().get(0), 4, 0, GrammarManager.Type.Czasownik, 4, GrammarManager.Time.Przeszly, GrammarManager.Kto.Ktos);
                } catch (InterruptedException e) {

                }
            };
            // A new plain thread per run; the reference is kept so the next run can interrupt it.
            worker = new Thread(workerThread);
            worker.start();
        } else {
            // A worker answer to a request of an earlier run is dropped.
            if (response.requestTag.equals(GRAMMAR_GM_WORKER_TAG) && response.getSourceWord() != runSource) {
                return;
            }
            // An empty answer replaces the output with an error text and returns without
            // decrementing remainingRequests or changing working.
            if (response.getWords().isEmpty()) {
                outputString = "Coś poszło nie tak. Odpowiedź zawiera pustą listę słów.";
                notifyChanged();
                return;
            }
            // Worker-tagged responses that arrive while a run is active are counted and
            // collected. A grammar-tagged response outside a run replaces the collected words.
            if (response.requestTag.equals(GRAMMAR_GM_WORKER_TAG) && working) {
                remainingRequests--;
                responseWords.addAll(response.getWords());
            } else if (response.requestTag.equals(GRAMMAR_TAG) && !working) {
                responseWords.clear();
                responseWords.addAll(response.getWords());
            }
            // Reached after each answer that passes the checks above: outside a run the table is
            // rebuilt at once, and inside a run only when the counter reaches 0. Resetting both
            // fields closes the run, so later worker answers are no longer counted. A
            // grammar-tagged answer that arrives during a run changes nothing.
            if (!working || remainingRequests <= 0) {
                working = false;
                remainingRequests = 0;
                createCzasownikOutput();
                notifyChanged();
            }
        }
    }

    /**
     * Listeners learn of a new outputString only through this post and then read it with
     * getOutputString.
     */
    private void notifyChanged() {
        bus.post(new Changed());
    }

    /**
     * Builds the whole table from responseWords. The title uses the base word of the first entry.
     * The past tense has two gender columns per person (true, then false) plus Ono with null,
     * while the present and future use null gender for each person. Cells with no matching word
     * stay blank.
     */
    private void createCzasownikOutput() {
        if (responseWords == null || responseWords.isEmpty()) {
            outputString = "Coś poszło nie tak. Spróbuj ponownie.";
        } else {
            outputString = new Czasownik().b().tytul().odstep().addExt(responseWords.get(0).getBaseWord()).n().n()
                    .przeszly().n()
                    .ja().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, true, GrammarManager.Kto.Ja))
                    .odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, false, GrammarManager.Kto.Ja)).n()
                    .ty().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, true, GrammarManager.Kto.Ty))
                    .odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, false, GrammarManager.Kto.Ty)).n()
                    .ononaono().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, true, GrammarManager.Kto.On))
                    .odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, false, GrammarManager.Kto.Ona))
                    .odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, null, GrammarManager.Kto.Ono)).n()
                    .my().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, true, GrammarManager.Kto.My))
                    .odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, false, GrammarManager.Kto.My)).n()
                    .wy().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, true, GrammarManager.Kto.Wy))
                    .odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, false, GrammarManager.Kto.Wy)).n()
                    .onione().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, true, GrammarManager.Kto.Oni))
                    .odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przeszly, false, GrammarManager.Kto.One)).n().n()
                    .terazniejszy().n()
                    .ja().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Terazniejszy, null, GrammarManager.Kto.Ja)).n()
                    .ty().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Terazniejszy, null, GrammarManager.Kto.Ty)).n()
                    .ononaono().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Terazniejszy, null, GrammarManager.Kto.On)).n()
                    .my().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Terazniejszy, null, GrammarManager.Kto.My)).n()
                    .wy().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Terazniejszy, null, GrammarManager.Kto.Wy)).n()
                    .onione().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Terazniejszy, null, GrammarManager.Kto.Oni)).n().n()
                    .przyszly().n()
                    .ja().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przyszly, null, GrammarManager.Kto.Ja)).n()
                    .ty().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przyszly, null, GrammarManager.Kto.Ty)).n()
                    .ononaono().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przyszly, null, GrammarManager.Kto.On)).n()
                    .my().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przyszly, null, GrammarManager.Kto.My)).n()
                    .wy().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przyszly, null, GrammarManager.Kto.Wy)).n()
                    .onione().odstep().addExt(findCzasownikWord(responseWords, GrammarManager.Time.Przyszly, null, GrammarManager.Kto.Oni)).n().n().toString();
        }
    }

    /**
     * Linear scan that returns the first entry whose time, male and kto all match, so with
     * duplicates the earliest answer wins; returns an empty string when nothing matches.
     */
    private String findCzasownikWord(List<GrammarManager.Word> list, GrammarManager.Time time, Boolean male, GrammarManager.Kto kto) {
        for (GrammarManager.Word word : list) {
            if (word.time == time && word.male == male && word.kto == kto) {
                return word.getWord();
            }
        }
        return "";
    }



    /**
     * Concatenating a Class uses its toString, e.g. "class
     * pl.telraria.fragment.GMGrammarTopFragment_grammar_tag". Both tags tell this manager's requests
     * apart from others on the shared bus.
     */
    private final String GRAMMAR_TAG = GMGrammarTopFragment.class + "_grammar_tag";
    private final String GRAMMAR_GM_WORKER_TAG = GMGrammarTopFragment.class + "_grammar_gm_worker_tag";

    /**
     * Answers gathered for the table; cleared at the start of each run and, outside a run,
     * replaced by each grammar-tagged answer.
     */
    private List<GrammarManager.Word> responseWords = new ArrayList<>();

    /**
     * Worker thread of the current run, interrupted when a new run starts.
     */
    private Thread worker;

    /**
     * The word whose forms the current run asks for; each worker answer carries it back.
     */
    private GrammarManager.Word runSource;

    /**
     * Answers still expected in the current run; 0 when no run is active.
     */
    private int remainingRequests = 0;
    /**
     * True from the start of a run until its last answer is processed; decides whether worker
     * answers are counted and whether grammar-tagged answers are collected.
     */
    private boolean working = false;

    /**
     * Last text produced for the tester: a table, a WhatCanBeDone answer or an error message;
     * starts empty.
     */
    private String outputString = "";

    public String getOutputString() {
        return outputString;
    }

    /**
     * Registers both onEvent handlers; no event reaches this object before this call.
     */
    protected void setup() {
        bus.register(this);
    }

    @Subscribe
    public void onEvent(GrammarManager.GrammarResultResponse response) {
        Timber.d("Response arrived: " + response.toString());
        // Results with any other tag belong to other users of the shared bus and are ignored.
        if (!(response.requestTag.equals(GRAMMAR_TAG) || response.requestTag.equals(GRAMMAR_GM_WORKER_TAG))) {
            return;
        }
        processResponse(response);
    }

    @Subscribe
    public void onEvent(WhatCanBeDoneResponse response) {
        Timber.d("WhatCanBeDoneResponse Response arrived");
        // Every WhatCanBeDoneResponse on the bus replaces the output, whatever posted it.
        outputString = response.toString();
        notifyChanged();
    }

    private void processResponse(GrammarManager.GrammarResultResponse response) {

        // Only verb results are processed; any other type replaces the output with a message that
        // only verbs are supported and leaves the run state untouched.
        switch (response.type) {
            case Czasownik: {
                processCzasownik(response);
                break;
            }

            default: {
                outputString = "Tester gramatyki aktualnie obsługuje jedynie czasowniki.";
                notifyChanged();
            }
        }
    }

}
