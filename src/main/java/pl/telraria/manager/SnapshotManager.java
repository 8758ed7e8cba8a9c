/*
 * Holds undo and redo lists of Snapshot objects plus the last board snapshot, and hands out the
 * live lists so callers push and pop on them directly.
 */
package pl.telraria.manager;

import com.google.common.collect.Lists;

import java.util.LinkedList;

import pl.telraria.model.Snapshot;
import pl.telraria.utils.EventBus;

/**
 * Keeps track of changes.
 */
public class SnapshotManager {

    public static final int MAX_SNAPSHOT_AMOUNT = 50;

    protected PreferencesManager_ preferencesManager;
    protected EventBus bus;

    private final LinkedList<Snapshot> undos = Lists.newLinkedList();
    private final LinkedList<Snapshot> redos = Lists.newLinkedList();
    private Snapshot lastBoard;


    public LinkedList<Snapshot> getUndos() {
        return undos;
    }

    public LinkedList<Snapshot> getRedos() {
        return redos;
    }

    public Snapshot getLastBoard() {
        return lastBoard;
    }

    public void setLastBoard(Snapshot lastBoard) {
        this.lastBoard = lastBoard;
    }

    /**
     * Removes one entry per call from the front, the oldest end, so it must run after each push to
     * keep undos at 50. Example: 51 entries drop to 50.
     */
    public void checkSnapshotLimit() {
        if (undos.size() > MAX_SNAPSHOT_AMOUNT) {
            undos.removeFirst();
        }
    }
}
