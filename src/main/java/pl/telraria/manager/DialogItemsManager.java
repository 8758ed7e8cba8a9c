/*
 * Holds the ordered symbols of the dialog bar and posts a bus event for each change: ItemAdded,
 * ItemRemoved, ItemsRemoved or Changed. Additions pass through SymbolQueue, which tracks only the
 * trailing run of same-named symbols and refuses it once it reaches four. move and removeAll clear
 * the queue. The recycler width and accumulated width, both set from outside, decide in
 * updateDialogBarLockStatus whether the bar is locked. setup must run before add or removeLast,
 * because it creates the queue.
 */
package pl.telraria.manager;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.List;

import pl.telraria.model.DisplayableModel;
import pl.telraria.utils.EventBus;

public class DialogItemsManager {
    /**
     * Length of the longest run of same-named symbols that add accepts in a row.
     */
    private static int MAX_SYMBOLS_AT_ONCE = 4;

    private boolean dialogBarLocked;
    /**
     * Zero means no width has been reported yet, and updateDialogBarLockStatus then does nothing.
     */
    private int recyclerViewWidth = 0;
    private int accumulatedWidth = 0;

    public int getRecyclerViewWidth(){
        return recyclerViewWidth;
    }

    public void setRecyclerViewWidth(int recyclerViewWidth){
        this.recyclerViewWidth = recyclerViewWidth;
    }

    public int getAccumulatedWidth(){
        return accumulatedWidth;
    }

    public void setAccumulatedWidth(int accumulatedWidth){
        this.accumulatedWidth = accumulatedWidth;
    }

    public boolean isDialogBarLocked(){
        return dialogBarLocked;
    }

    public void setDialogBarLocked(boolean dialogBarLocked){
        this.dialogBarLocked = dialogBarLocked;
    }

    protected EventBus bus;
    protected SettingsManager settingsManager;
    private final List<DisplayableModel> items = Lists.newArrayList();
    private SymbolQueue limitingWindowsQueue;

    /**
     * Creates the queue used by add, move, removeAll and removeLast; those calls fail with a null
     * queue before this runs.
     */
    public void setup(){
        limitingWindowsQueue = new SymbolQueue(MAX_SYMBOLS_AT_ONCE);
    }

    public int getItemCount(){
        return items.size();
    }

    public DisplayableModel getItem(int position){
        return items.get(position);
    }

    /**
     * An item refused by the queue is dropped without any event. Example: adding A five times
     * keeps four, and a following B starts a new run.
     */
    public void add(DisplayableModel item){
        if(limitingWindowsQueue.add(item)){
            items.add(item);
            notifyItemAdded();
        }
    }

    private void notifyItemAdded(){
        // The item just appended sits at the last index.
        notifyItemAdded(items.size()-1);
    }

    private void notifyItemAdded(int position){
        bus.post(new ItemAdded(position));
    }

    /**
     * Posts no event. The queue is cleared because the trailing run may no longer match the end of
     * the list, so the next add starts a fresh run.
     */
    public void move(int fromIndex, int toIndex){
        if(fromIndex==toIndex)
            return;

        DisplayableModel item = items.remove(fromIndex);
        items.add(toIndex, item);
        limitingWindowsQueue.clear();
    }

    public void removeAll(){
        // Returning early avoids posting an ItemsRemoved with a count of 0.
        if(items.isEmpty())
            return;
        int size = items.size();
        items.clear();
        limitingWindowsQueue.clear();
        // A single event covers the whole range, starting at 0 with the old size as count.
        notifyItemsRemoved(0, size);
    }

    private void notifyItemsRemoved(int position, int count){
        bus.post(new ItemsRemoved(position, count));
    }

    /**
     * On an empty list remove returns early and pollLast yields null. Otherwise the run shrinks
     * too: after A, A, A, A, removing the last lets one more A in.
     */
    public void removeLast(){
        remove(items.size()-1);
        limitingWindowsQueue.pollLast();
    }
    
    /**
     * Only the list changes, not the queue. A non-empty list with an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public void remove(int position){
        if(items.isEmpty())
            return;
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Posts one generic Changed instead of per-item events, even when the list was already empty.
     */
    public void reset(){
        items.clear();
        notifyChanged();
    }

    private void notifyChanged(){
        bus.post(new Changed());
    }

    private void notifyItemRemoved(int position){
        bus.post(new ItemRemoved(position));
    }
    
    /**
     * Readable names in bar order, copied into a new list; a null name appears as a null entry.
     */
    public List<String> getDialogText(){
        List<String> result = Lists.newArrayList(Iterables.transform(items, new Function<DisplayableModel, String>() {

            @Override
            public String apply(DisplayableModel symbol) {
                return symbol.getReadableName();
            }
        }));
        
        return result;
    }

    /**
     * Posts an event on every call, even when the state does not change. Example: width 1000 with
     * 1000 accumulated locks the bar, and 900 accumulated unlocks it.
     */
    public void updateDialogBarLockStatus() {
        if (recyclerViewWidth > 0) {
            if (accumulatedWidth >= recyclerViewWidth) {
                dialogBarLocked = true;
                bus.post(new DialogBarLocked());
            }
            else {
                dialogBarLocked = false;
                bus.post(new DialogBarUnlocked());
            }
        }
    }

    public static class DialogBarLocked{}
    public static class DialogBarUnlocked{}
    
    /**
     * Position is the item's index in the list at the time the event was posted.
     */
    public class ItemAdded{
        private final int position;
        
        public ItemAdded(int position) {
            this.position = position;
        }
        
        public int getPosition() {
            return position;
        }
    }
    
    public class ItemRemoved{
        private final int position;
        
        public ItemRemoved(int position) {
            this.position = position;
        }
        
        public int getPosition() {
            return position;
        }
    }

    /**
     * Describes a removed range that begins at position and spans count items.
     */
    public class ItemsRemoved{
        private final int position;
        private final int count;

        public ItemsRemoved(int position, int count) {
            this.position = position;
            this.count = count;
        }

        public int getPosition() {
            return position;
        }

        public int getCount() {return count;}
    }
    
    public class Changed{}

    // Accepts a run of identical symbols only up to LIMIT; any different symbol restarts the run
    protected class SymbolQueue extends ArrayDeque{
        /**
         * ArrayDeque's constructor only takes this as an initial capacity; the cap itself is
         * enforced in add.
         */
        private int LIMIT;

        public  SymbolQueue(int limit){
            super(limit);
            LIMIT = limit;
        }

        /**
         * Only the last queued name is compared. If the last name is null, or the new name differs
         * (a null new name included), the queue is cleared and the new item starts a run of one.
         * The return value tells the caller whether the item was accepted.
         */
        public boolean add(Object item){
            if(!(item instanceof DisplayableModel))
                return false;
            if(isEmpty()){
                return super.add(item);
            }
            else {
                DisplayableModel lastItem = (DisplayableModel)getLast();
                DisplayableModel newItem = (DisplayableModel)item;
                if(lastItem.getReadableName()!=null){
                    if (lastItem.getReadableName().equals(newItem
                            .getReadableName())) {
                        // With LIMIT 4, a fifth equal name finds size 4 and is refused.
                        if(size()<LIMIT)
                            return super.add(item);
                        else
                            return false;
                    } else {
                        clear();
                        return super.add(item);
                    }
                }
                else {
                    clear();
                    return super.add(item);
                }
            }
        }
    }
}
