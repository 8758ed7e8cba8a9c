/*
 * Converts between the board and symbol models and applies editor-dialog input to boards. Dialog
 * parameters either build a new Board (create) or update an existing one in place (merge), and
 * lists of Board or Symbol items are turned into Board lists by copying, by a JSON round trip, or
 * by casting the list unchanged.
 */
package pl.telraria.utils;

import com.google.common.collect.Lists;

import java.util.List;

import pl.telraria.fragment.GroupEditorDialog;
import pl.telraria.fragment.SymbolEditorDialog;
import pl.telraria.model.Board;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.Symbol;

public class SymbolUtils {

	/**
	 * Folders get an empty, mutable symbol list and non-folders get null, so only a folder board
	 * can have children added right after creation.
	 */
	public Board create(SymbolEditorDialog.Params params) {
		return Board.builder()
				.title(params.getTitle())
				.backgroundColor(params.getBackgroundColor())
				.image(params.getImage())
				.textColor(params.getTextColor())
				.spokenName(params.getSpokenName())
				.textScale(params.getTextScale())
				.alwaysAdd(params.getAddToDialog())
				.symbols(params.isFolder() ? Lists.newArrayList() : null)
				.textAsIs(params.getTextAsIs())
				.onlyText(params.getOnlyText())
				.grammar(params.getGrammar())
				.audioB64(params.getAudioB64())
				.build();
	}

	/**
	 * Keeps input order, one Board per model; a single element that is neither Board nor Symbol
	 * throws and aborts the whole list.
	 */
	public List<Board> transform(List<DisplayableModel> displayableModels) {
		List<Board> boardList = Lists.newArrayList();
		for (DisplayableModel displayableModel : displayableModels) {
			boardList.add(transform(displayableModel));
		}
		return boardList;
	}

	private Board transform(DisplayableModel displayableModel) {
		// A Board is returned as the same instance, so later changes to the result also change the
		// caller's model.
		if (displayableModel instanceof Board) {
			return (Board) displayableModel;
		}
		if (displayableModel instanceof Symbol) {
			// The Symbol is serialized with the shared Gson and read back as a Board, so only
			// fields whose JSON names match carry over; the rest keep Board's deserialization
			// defaults.
			return Board.deserialize(ToStringHelper.getGson().toJson(displayableModel));
		}
		throw new RuntimeException("unable to convert to Board " + displayableModel);
	}

	/**
	 * Image, title, spoken name, audio and grammar are always overwritten, even with null, while
	 * the other fields change only when the dialog supplied a non-null value.
	 */
	public void merge(Board board, SymbolEditorDialog.Params params) {
		if (params.getBackgroundColor() != null) {
			board.setBackgroundColor(params.getBackgroundColor());
		}
		board.setImage(params.getImage());
		board.setTitle(params.getTitle());
		board.setSpokenName(params.getSpokenName());
		if (params.getTextColor() != null) {
			board.setTextColor(params.getTextColor());
		}
		if (params.getTextScale() != null) {
			board.setTextScale(params.getTextScale());
		}
		if (params.getIsFolder() != null) {
			board.setIsFolder(params.getIsFolder());
		}
		if (params.getAddToDialog() != null) {
			board.setAlwaysAdd(params.isAddToDialog());
		}
		if (params.getTextAsIs() != null) {
			board.setTextAsIs(params.getTextAsIs());
		}
		if (params.getOnlyText() != null) {
			board.setOnlyText(params.getOnlyText());
		}
		if (params.getDontSayName() != null) {
			board.setDontSay(params.isDontSayName());
		}
		board.setAudioB64(params.getAudioB64());
		board.setGrammar(params.getGrammar());
	}

	/**
	 * Copies only display fields and maps the symbol's readable name to spokenName; symbols(null)
	 * builds each result as a non-folder.
	 */
	public List<? extends DisplayableModel> toBoard(List<Symbol> symbols) {
		List<Board> boardList = Lists.newArrayList();
		for (Symbol symbol : symbols) {
			boardList.add(Board.builder()
					.textColor(symbol.getTextColor())
					.textScale(symbol.getTextScale())
					.title(symbol.getTitle())
					.spokenName(symbol.getReadableName())
					.image(symbol.getImage())
					.backgroundColor(symbol.getBackgroundColor())
					.symbols(null)
					.build());
		}
		return boardList;
	}

	/**
	 * Edits each board in place; only fields the group dialog set (non-null) are changed, so a
	 * group edit never clears a value.
	 */
	public void merge(List<Board> boards, GroupEditorDialog.Params params) {
		for (Board board : boards) {
			merge(board, params);
		}
	}

	private void merge(Board board, GroupEditorDialog.Params params) {
		if (params.getBackgroundColor() != null) {
			board.setBackgroundColor(params.getBackgroundColor());
		}
		if (params.getTextColor() != null) {
			board.setTextColor(params.getTextColor());
		}
		if (params.getTextScale() != null) {
			board.setTextScale(params.getTextScale());
		}
	}

	/**
	 * Returns the same list object with no element checks; a non-Board element fails only later,
	 * with a ClassCastException where it is read.
	 */
	@SuppressWarnings("Unchecked")
	public List<Board> toBoardList(List<DisplayableModel> models) {
		return (List) models;
	}

	public List<Symbol> toSymbolList(List<DisplayableModel> models) {
		return (List) models;
	}
}
