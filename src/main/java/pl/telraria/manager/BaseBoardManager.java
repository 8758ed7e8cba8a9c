/*
 * Holds the current board tree, a root Board whose symbols are nested Boards, and moves it between
 * memory and a JSON file. setBoard replaces the tree and by default calls notifyChanged. reload
 * reads the persistent file, and save writes it and flags the data for sync. notifyChanged and
 * getPersistentFile throw until a subclass overrides them. A ProfileChanged event triggers reload.
 */
package pl.telraria.manager;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.LinkedList;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.model.Board;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.IdGenerator;
import pl.telraria.utils.ToStringHelper;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class BaseBoardManager {

    public static final String ENCODING = "UTF-8";
    public static int VOICE_REC_LIMIT = 50;

    protected final Gson gson = new GsonBuilder().create();
    protected Board board;

    protected PreferencesManager_ preferencesManager;

    protected ToastUtils toastUtils;

    protected EventBus bus;

    protected SyncManager syncManager;

    protected void setup() {
        // Gives board a non-null value before anything is loaded.
        createNew(); //set empty stub
        bus.register(this);
    }

    public Board getBoard() {
        return board;
    }


    public void createNew() {
        board = Board.builder().title("MAIN").symbols(Lists.<Board>newArrayList())
                .id(IdGenerator.gen()).build();
        setBoard(board);
    }

    @Override
    public String toString() {
        return ToStringHelper.toJson(board);
    }

    /**
     * Returns the chain of boards from the root down to the board with this id, both ends
     * included; the list is empty when no board in the tree has that id.
     */
    public LinkedList<Board> find(long id) {
        LinkedList<Board> path = Lists.newLinkedList();
        find(path, board, id);
        return path;
    }

    /**
     * Depth first: the matching board appends itself, and each ancestor is put at the front on the
     * way back. Example: root 1 holds folder 2, which holds symbol 3; searching for 3 gives [1, 2,
     * 3]. tryFind stops at the first child whose subtree matches, so only one branch adds to path.
     */
    protected boolean find(final LinkedList<Board> path, Board pos, final long id) {
        if (id == pos.getId()) {
            path.add(pos);
            return true;
        }

        Optional<Board> find = Iterables.tryFind(pos.getSymbols(), new Predicate<Board>() {
            @Override
            public boolean apply(Board input) {
                return find(path, input, id);
            }
        });
        if (find.isPresent()) {
            path.addFirst(pos);
            return true;
        }
        return find.isPresent();
    }

    public void setBoard(Board board) {
        setBoard(board, true);
    }

    public void setBoard(Board board, boolean notify) {
        this.board = board;
        if (notify) {
            notifyChanged();
        }
    }

    protected void notifyChanged() {
        throw new RuntimeException("not implemented");
    }

    protected void notifyRecordingsCleared() {
        bus.post(new RecordingsCleared());
    }

    public class RecordingsCleared {
    }

    /**
     * Checks only the root's direct children, not nested boards.
     */
    public boolean containsId(final long newId) {
        return Iterables.tryFind(getBoard().getSymbols(), new Predicate<Board>() {
            @Override
            public boolean apply(Board input) {
                return newId == input.getId();
            }
        }).isPresent();
    }

    /**
     * SneakyThrows lets file read errors escape without a throws clause. With no file a new empty
     * board is used; either way setBoard notifies listeners.
     */
    @SneakyThrows
    protected void reload() {
        log("reload content");
        File file = getPersistentFile();

        log("loadBoard from " + file);
        if (!file.exists()) {
            createNew();
        } else {
            setBoard(Board.deserialize(FileUtils.readFileToString(file, ENCODING)));
        }
    }

    protected File getPersistentFile() {
        throw new RuntimeException("not implamanted");
    }

    @SneakyThrows
    public void save(String thiz) {
        FileUtils.write(getPersistentFile(), thiz, ENCODING);
        syncManager.markDataChanged();
    }

    /**
     * Same as save here; the generated subclass runs it on a background thread.
     */
    @SneakyThrows
    public void saveBkg(String thiz) {
        FileUtils.write(getPersistentFile(), thiz, ENCODING);
        syncManager.markDataChanged();
    }

    @Subscribe
    public void onEvent(ProfileManager.ProfileChanged event){
        reload();
    }

    protected void log(String message) {
        Timber.i("BASEBMAN " + message);
    }
}
