/*
 * Searches symbol titles across all available packets for a phrase and its synonyms, then scores,
 * orders and publishes the matches. postReload waits 500 ms after the last keystroke through the
 * Handler before it calls search. search increases requestId, marks loading, and hands the phrase
 * to searchInBkg, which builds the match list and passes it to onResults. onResults drops a result
 * whose requestId is no longer current, so only the latest search updates results, time and
 * loading. Every state change posts a Changed event on the bus.
 */
package pl.telraria.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import pl.telraria.model.PacketInfo;
import pl.telraria.model.PacketSymbol;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.PolishHelpers;

import timber.log.Timber;

public class SymbolSearchManager
{

    /**
     * Handler() binds to the Looper of the thread that constructs this object, and the delayed
     * search runs on that thread.
     */
    final Handler handler = new Handler();
    final Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Reads the phrase field when it runs, so it searches the phrase stored by the most
            // recent postReload.
            search(phrase);
        }
    };

    private String phrase;

    protected EventBus bus;
    private boolean loading;
    protected SynonProvider synonProvider;
    protected AvailablePacketsManager packetsManager;
    /**
     * Each search stamps its work with this id, and onResults compares against it. volatile makes
     * a change made on one thread visible on another.
     */
    private volatile long requestId = 0;

    public static class Result implements Comparable<Result>
    {
        private PacketSymbol symbol;
        private String packetName;
        /**
         * Counts the ranking rules matched in sortResults, from 0 to 4.
         */
        private int score;

        public Result(PacketSymbol symbol, String packetName, int score)
        {
            this.symbol = symbol;
            this.packetName = packetName;
            this.score = score;
        }

        public PacketSymbol getSymbol()
        {
            return symbol;
        }

        public String getPacketName()
        {
            return packetName;
        }

        public int getScore()
        {
            return score;
        }

        public static Result make(PacketSymbol symbol, String packetName)
        {
            return new Result(symbol,packetName,0);
        }

        void score()
        {
            score++;
        }

        // higher score sorts first
        @Override
        public int compareTo(Result o)
        {
            if(getScore() > o.getScore())
                return -1;
            else if(getScore() < o.getScore())
                return 1;
            else
                return 0;
        }
    }

    /**
     * A single live list: getResults hands this same object out, and onResults refills it in
     * place.
     */
    protected final List<Result> results = Lists.newArrayList();
    /**
     * Stays -1 while a search runs or before any search has finished; otherwise it holds the
     * elapsed milliseconds of the last search.
     */
    protected long time = -1;

    /**
     * Stores the phrase and cancels any pending delayed run. An empty phrase searches
     * immediately, which clears the results; any other is searched after a pause in typing.
     */
    public void postReload(String phrase)
    {
        this.phrase = phrase;
        handler.removeCallbacks(runnable);
        // This check does not trim, so a phrase made only of spaces still waits 500 ms, and search
        // then treats it as empty.
        if(TextUtils.isEmpty(phrase))
            search(phrase);
        else
            handler.postDelayed(runnable, 500);
    }

    public boolean isLoading()
    {
        return loading;
    }

    protected void notifyChanged()
    {
        bus.post(new Changed());
    }

    public class Changed
    {}

    public void search(String phrase)
    {
        Timber.i("SEARCH : " + phrase);
        // The id rises even for an empty phrase, so a search still running in the background is
        // discarded when it finishes.
        requestId++;
        // Drops a pending delayed run, so a direct call is not followed by an older search.
        handler.removeCallbacks(runnable);
        // A whitespace-only phrase clears the results the same way an empty one does.
        if(phrase == null || TextUtils.isEmpty(phrase.trim()))
        {
            results.clear();
            loading = false;
            notifyChanged();
            return;
        }
        time = -1;
        loading = true;
        notifyChanged();
        searchInBkg(phrase, requestId);
    }

    public List<Result> getResults()
    {
        return results;
    }


    protected void searchInBkg(final String phrase, final long requestId)
    {
        long startms = System.currentTimeMillis();
        final List<String> words = Lists.newArrayList();
        // The typed phrase comes first, then its synonyms from synonProvider; all of them are used
        // to match titles.
        words.add(phrase);
        words.addAll(synonProvider.doSearch(phrase));
        List<Result> results = Lists.newArrayList();
        for (final PacketInfo packet: packetsManager.getPackets())
        {
            final String packetName = packet.getName();
            List<PacketSymbol> symbols = Lists.newArrayList(packetsManager.getPacketSymbols(packetName));
            List<PacketSymbol> symbols2 = Lists.newArrayList(Iterables.filter(symbols, new Predicate<PacketSymbol>()
            {
                @Override
                public boolean apply(PacketSymbol symbol)
                {
                    return isMatch(words, symbol.getTitle());
                }
            }));
            List<Result> results2 = Lists.newArrayList(Iterables.transform(symbols2, new Function<PacketSymbol, Result>()
            {
                @Override
                public Result apply(PacketSymbol symbol)
                {
                    return Result.make(symbol, packetName);
                }
            }));
            results.addAll(results2);
        }
        results = sortResults(phrase,results,words);
        onResults(results, requestId, System.currentTimeMillis() - startms);
    }

    /**
     * Each result gains one point for each rule it meets: the title equals the phrase ignoring
     * case; the title contains the phrase, case-sensitive; the title is one of the words; the
     * normalized title is one of the words. Example: phrase "dom" and title "dom" meet the first
     * three rules, so the score is at least 3.
     */
    private List<Result> sortResults(String phrase, List<Result> results, List<String> words)
    {
        for(Result res : results)
        {
            if(phrase.equalsIgnoreCase(res.getSymbol().getTitle()))
                res.score();
            if(res.getSymbol().getTitle().contains(phrase))
                res.score();
            if(words.contains(res.getSymbol().getTitle()))
                res.score();
            if(words.contains(PolishHelpers.normalize(res.getSymbol().getTitle())))
                res.score();
        }
        // Collections.sort is stable, so results with equal scores keep packet order.
        Collections.sort(results);
        for(Result res : results)
            Timber.i("SCORE " + res.getScore() + " " + res.getSymbol().getTitle());
        return results;
    }

    /**
     * A title matches when it is exactly one of the words, or starts with a word of at least 3
     * characters. For example, the word "kot" matches "kotek", while "ko" matches only the title
     * "ko". Both checks are case-sensitive.
     */
    private boolean isMatch(List<String> words, String title)
    {
        if(words.contains(title))
            return true;
        else
        {
            for(String word : words)
                if(word.length() >= 3 && title.startsWith(word))
                    return true;
            return false;
        }
    }

    public long getTime()
    {
        return time;
    }

    protected void onResults(List<Result> results, long requestId, long time)
    {
        // ignore results of an outdated request
        if (this.requestId!=requestId) return;
        // The list is cleared and refilled rather than replaced, so the list object already
        // returned by getResults sees the new results.
        this.results.clear();
        this.results.addAll(results);
        this.time = time;
        this.loading = false;
        notifyChanged();
    }
}
