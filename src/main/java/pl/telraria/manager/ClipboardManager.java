/*
 * Holds the items the user last copied and hands out new clones on each read, so every paste gets
 * its own objects. Each copy or clear replaces the stored content and posts ContentChanged on the
 * event bus.
 */
package pl.telraria.manager;

import com.google.common.collect.Lists;

import java.util.List;

import pl.telraria.model.Board;
import pl.telraria.model.DisplayableModel;
import pl.telraria.utils.CloneUtil;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.SymbolUtils;

public class ClipboardManager {
	
	private final List<DisplayableModel> content = Lists.newArrayList();
	protected EventBus bus;
	protected SymbolUtils symbolUtils;

	public ClipboardManager() {}

	public boolean hasContent(){
		return !content.isEmpty();
	}
	/**
	 * Replaces rather than appends; with an empty list hasContent turns false, and the event is
	 * still posted.
	 */
	public void copy(List<? extends DisplayableModel> items){
		content.clear();
		content.addAll(items);
		notifyChanged();
	}

	private List<DisplayableModel> copyAndCreateNewIds(List<DisplayableModel> items){
		List<DisplayableModel> result = Lists.newArrayList();
		for (DisplayableModel item:items){
			result.add(createDeepCopy(item));
		}

		return result;
	}

	/**
	 * Boards go through the Board overload of CloneUtil.clone; every other item is cloned by its
	 * runtime class.
	 */
	private DisplayableModel createDeepCopy(DisplayableModel item){
		if(item instanceof Board)
			return CloneUtil.clone((Board)item);
		else
			return CloneUtil.clone(item, item.getClass());
	}
	
	public void copy(DisplayableModel item){
		copy(Lists.newArrayList(item));
	}
	
	/**
	 * Each call returns a new list of fresh clones, so the stored list and its items are never
	 * returned to callers.
	 */
	public List<DisplayableModel> get(){

		return copyAndCreateNewIds(content);
	}
	
	public void clear(){
		content.clear();
		notifyChanged();
	}

	/**
	 * Converts the cloned items with SymbolUtils.transform and collects the result into a new
	 * Board list.
	 */
	public List<Board> getAsBoards(){
		List<Board> result = Lists.newArrayList();
		result.addAll(symbolUtils.transform(get()));
		return result;
	}
	
	private void notifyChanged(){
		bus.post(new ContentChanged());
	}
	
	public class ContentChanged{}

}
