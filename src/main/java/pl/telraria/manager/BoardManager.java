/*
 * Board manager whose file comes from the current profile and whose changes are announced as
 * BoardManager.Changed events; it can also strip all voice recordings from the saved board.
 */
package pl.telraria.manager;

import java.io.File;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

import pl.telraria.model.Board;

import timber.log.Timber;

public class BoardManager extends BaseBoardManager {

    protected ProfileManager profileManager;

    @Override
    protected File getPersistentFile() {
        return profileManager.getBoardFile();
    }

    @Override
    protected void log(String message){
        Timber.i("BRDMAN " +message);
    }

    /**
     * Works on the saved file rather than the in-memory board. It strips the recordings, stores
     * the remaining audio count in preferences, saves, then reloads and announces the change. With
     * no file it returns without reloading or posting.
     */
    @SneakyThrows
    public void clearRecordings() {
        File file = getPersistentFile();
        if (!file.exists()) {
            return;
        } else {
            Board board = Board.deserialize(FileUtils.readFileToString(file, ENCODING));
            Board.clearRecordings(board);
            preferencesManager.voiceRecordingsCounter().put(Board.countAudiosDeep(board));
            save(board.serialize());
        }

        reload();
        notifyRecordingsCleared();
    }

    public class Changed {
    }

    @Override
    protected void notifyChanged() {
        bus.post(new Changed());
    }

}
