/*
 * Manages the fixed-symbols board, which is stored in the current profile's fixed-symbols file and
 * announced through Changed events on the bus. clearRecordings reads that file, clears the board's
 * recordings, saves and reloads it, then notifies listeners.
 */
package pl.telraria.manager;

import java.io.File;

import org.apache.commons.io.FileUtils;

import pl.telraria.model.Board;

import timber.log.Timber;

public class FixedSymbolsManager extends BaseBoardManager {

    protected ProfileManager profileManager;

    public void clearRecordings() {
        try {
            File brdFile = getPersistentFile();
            // There is nothing to clear when the file does not exist yet.
            if (!brdFile.exists()) {
                return;
            }
            String data = FileUtils.readFileToString(brdFile, "UTF-8");
            Board board = Board.deserialize(data);
            Board.clearRecordings(board);
            save(board.serialize());
            reload();
            notifyRecordingsCleared();
        } catch (Throwable throwable) {
            // The original exception propagates unwrapped; writing throw lets the compiler see
            // that the block ends here.
            throw rethrow(throwable);
        }
    }

    @Override
    protected void notifyChanged() {
        bus.post(new Changed());
    }

    @Override
    protected File getPersistentFile() {
        return profileManager.getFixedSymbolsFile();
    }

    @Override
    protected void log(String msg) {
        Timber.i("FXBRDMAN " + msg);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public class Changed {

    }
}
