/*
 * Searches the current board tree for symbols whose titles match a typed phrase or its synonyms,
 * and publishes ranked results through Changed events. Typing is debounced through a Handler. The
 * board is serialized on the calling thread and a copy of it is scanned. Each search bumps
 * requestId, so onResults drops results from an older search. loading and time tell the UI whether
 * a scan is running and how long the last one took.
 */
package pl.telraria.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pl.telraria.model.Board;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.PolishHelpers;

import timber.log.Timber;

public class BoardSearchManager {

	protected EventBus bus;

	protected BoardManager boardManager;

	protected SynonProvider synonProvider;

	/**
	 * Created together with the manager, so delayed searches run on the looper of the thread that
	 * built it.
	 */
	final Handler handler = new Handler();

	private String phrase;
	private boolean loading;

	/**
	 * Records the phrase and cancels any pending search. An empty phrase searches at once, which
	 * clears the results; any other is searched after a pause in typing.
	 */
	public void postReload(String phrase) {
		this.phrase = phrase;
		handler.removeCallbacks(runnable);
		if(TextUtils.isEmpty(phrase)){
			search(phrase);
		} else {
			handler.postDelayed(runnable, 500);
		}
	}

	/**
	 * Skips the delay but still goes through the handler; an empty phrase is ignored rather than
	 * clearing the results.
	 */
	public void searchNow(String phrase) {
		if(!TextUtils.isEmpty(phrase)) {
			this.phrase = phrase;
			handler.removeCallbacks(runnable);
			handler.post(runnable);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public class Changed {
	}

	/**
	 * Bumping requestId also discards the results of any search still running.
	 */
	public void clear() {
		requestId++;
		results.clear();
		loading = false;
		notifyChanged();
	}

	protected void notifyChanged() {
		bus.post(new Changed());
	}

	final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			search(phrase);
		}
	};

	/**
	 * Bumped by every search and clear; a background result is kept only if its id still equals
	 * this value.
	 */
	private volatile long requestId = 0;

	public void search(String phrase) {
		Timber.i("SEARCH : " + phrase);
		// Incremented before the empty check, so an empty phrase also cancels results still
		// pending.
		requestId++;
		if (phrase == null || TextUtils.isEmpty(phrase.trim())) {
			results.clear();
			loading = false;
			notifyChanged();
			return;
		}
		time = -1;
		loading = true;
		notifyChanged();

		// Serializing the board here gives the background scan its own copy, which later edits do
		// not affect.
		searchInBkg(phrase.trim().toLowerCase(), boardManager.getBoard().serialize(), requestId);
	}


	protected final List<Result> results = Lists.newArrayList();

	/**
	 * A matching board, the folders that lead to it below the root, and a score used for ranking.
	 */
	public static class Result implements Comparable<Result> {

		private final Board board;
		private final LinkedList<Board> path;

		public Result(Board board, LinkedList<Board> path, int score) {
			this.board = board;
			this.path = path;
			this.score = score;
		}


		private int score = 0;

		public Board getBoard() {
			return board;
		}

		public LinkedList<Board> getPath() {
			return path;
		}

		public int getScore() {
			return score;
		}

		public static Result make(Board board, LinkedList<Board> path) {
			return new Result(board, Lists.newLinkedList(path), 0);
		}

		void score() {
			score++;
		}

		/**
		 * Higher scores sort first, and equal scores compare as equal.
		 */
		@Override
		public int compareTo(Result another) {
			if (getScore() > another.getScore()) {
				return -1;
			}
			if (getScore() < another.getScore()) {
				return 1;
			}
			return 0;
		}

		public String printPath() {
			return Joiner.on(", ").join(path);
		}
	}

	public List<Result> getResults() {
		return results;
	}

	protected void searchInBkg(String lower, String s, long requestId) {
		final long startScan = System.currentTimeMillis();
		// The first word is the query itself, followed by whatever synonyms SynonProvider returns.
		final List<String> words = Lists.newArrayList();
		words.add(lower);
		words.addAll(synonProvider.doSearch(lower));
		Board b = Board.deserialize(s);
		Timber.i("\n\nresult  >>>>>  ------------------------------------------------------------------");
		for (String s1 : words) {
			Timber.i("result  >>>>>  " + s1);
		}
		Timber.i("result  >>>>>  ------------------------------------------------------------------");

		List<Result> results = Lists.newArrayList();
		lookIn(b, words, Lists.<Board>newLinkedList(), results);

		results = sortResults(results, words);

		onResults(results, requestId, System.currentTimeMillis() - startScan);
	}

	/**
	 * Walks the tree depth first. A folder can match on its own title and is then pushed onto path
	 * while its children are scanned. Result.make copies path because the same list keeps
	 * changing.
	 */
	private void lookIn(Board b, List<String> words, LinkedList<Board> path, List<Result> results) {
		for (Board symbol : b.getSymbols()) {
			if (isMatch(symbol, words)) {
				results.add(Result.make(symbol, path));
			}
			if (symbol.isFolder()) {
				path.add(symbol);
				lookIn(symbol, words, path, results);
				path.removeLast();
			}
		}
	}

	private boolean isMatch(Board symbol, List<String> words) {
		return symbol.getTitle() != null && isMatch(words, symbol.getTitle().toLowerCase());
	}

	/**
	 * A result gets one point when its lowercased title equals a search word and one more when its
	 * PolishHelpers-normalized title does. The stable sort keeps tree order among equal scores.
	 * Titles here are non-null because isMatch rejected null titles.
	 */
	private List<Result> sortResults(List<Result> results, List<String> words) {
		for (Result result : results) {
			if (words.contains(result.getBoard().getTitle().trim().toLowerCase())) {
				result.score();
			}
			if (words.contains(PolishHelpers.normalize(result.getBoard().getTitle().trim()))) {
				result.score();
			}
		}
		Collections.sort(results);

		for (Result result : results) {
			Timber.i("SCORE " + result.getScore() + " " + result.getBoard().getTitle() + " > " + result.printPath());
		}
		return results;
	}

	/**
	 * A title matches if it equals any word exactly, or starts with any word of three or more
	 * characters. Example: the words ["ko"] do not match "kot", while ["kot"] matches "kotek".
	 */
	private boolean isMatch(List<String> words, String lower) {
		if (words.contains(lower)) {
			return true;
		}
		for (String word : words) {
			if (word.length() < 3) {
				continue;
			}
			if (lower.startsWith(word)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * -1 while a scan is running, otherwise the milliseconds the last completed scan took.
	 */
	protected long time = -1;

	public long getTime() {
		return time;
	}

	protected void onResults(final List<Result> results, final long requestId, final long time) {
		// A newer search or clear has happened in the meantime, so these results are stale.
		if (this.requestId != requestId) {
			return;
		}
		this.results.clear();
		this.results.addAll(results);
		this.time = time;
		loading = false;
		notifyChanged();
	}
}
