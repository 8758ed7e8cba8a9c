/*
 * Deep copies model objects by writing them to JSON with one shared Gson and reading that JSON
 * back into a new object. Fields named "parent", in any letter case, are skipped both ways, so
 * copies come back with those links unset. Board copies get fresh ids from IdGenerator, and a full
 * board clone copies its sub-boards recursively.
 */
package pl.telraria.utils;

import com.google.common.collect.Lists;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import pl.telraria.model.Board;
import pl.telraria.model.Symbol;

public class CloneUtil {

	private static final Gson gson;
	static {
		final ExclusionStrategy strategy = new ExclusionStrategy() {

			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				log("deserializer.shouldSkip " + f.getName());

				// null links for parents
				return f.getName().equalsIgnoreCase("parent");
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				log("shouldSkipClass " + clazz.getName());
				return false;
			}
		};
		final ExclusionStrategy serializer = new ExclusionStrategy() {

			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				log("serializer.shouldSkip " + f.getName());

				// null links for parents
				return f.getName().equalsIgnoreCase("parent");
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		};
		GsonBuilder builder = new GsonBuilder()
				.addDeserializationExclusionStrategy(strategy)
				.addSerializationExclusionStrategy(serializer);

		gson = builder.create();
	}

	private CloneUtil() {
	}

	/**
	 * Covers only the state Gson can round-trip; the result is a new object graph of type tClass.
	 */
	public static <T> T clone(Object toClone, Class<T> tClass) {
		return gson.fromJson(gson.toJson(toClone), tClass);
	}

	/**
	 * Each sub-board gets its own recursive copy, each with a new id. An empty result list is
	 * stored as null.
	 */
	public static Board clone(Board boardToClone) {
		Board copy = flatCopy(boardToClone);

		List<Board> symbols = Lists.newArrayList();
		for (Board symbolToClone : boardToClone.getSymbols())
			symbols.add(clone(symbolToClone));
		copy.setSymbols(symbols.isEmpty() ? null : symbols);

		return copy;
	}

	/**
	 * Keeps the source id and leaves out the sub-boards.
	 */
	public static Board cloneFlat(Board board) {
		Board copy = flatCopy(board);
		copy.setId(board.getId());
		return copy;
	}

	/**
	 * Sub-boards are detached before serializing, so the JSON holds only this board's own fields,
	 * and are put back afterwards. The source board is therefore changed in place during the call
	 * and must not be read meanwhile.
	 */
	private static Board flatCopy(Board boardToClone) {
		List<Board> subBoards = boardToClone.getSymbolsOrNull();
		boardToClone.setSymbols(null);
		Board copy = clone(boardToClone, Board.class);
		boardToClone.setSymbols(subBoards);

		copy.setId(IdGenerator.gen());
		return copy;
	}

	/**
	 * A plain round trip: unlike boards, the copy keeps the source id.
	 */
	public static Symbol clone(Symbol symbolToClone) {
		Symbol copy = clone(symbolToClone, Symbol.class);

		return copy;
	}

	private static void log(String str) {
	}
}
