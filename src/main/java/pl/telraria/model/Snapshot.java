/*
 * Immutable pair of board strings compared by value, with equals and hashCode built from the same
 * two fields so equal snapshots hash alike.
 */
package pl.telraria.model;

import timber.log.Timber;

public class Snapshot {

    private String board;
    private String fixedBoard;

    public Snapshot(final String board, final String fixedBoard) {
        this.board = board;
        this.fixedBoard = fixedBoard;
    }

    public String getBoard() {
        return board;
    }

    public String getFixedBoard() {
        return fixedBoard;
    }

    @Override
    public boolean equals(final Object obj) {

        // Logs both comparison results on each call; an object that is not a Snapshot falls
        // through to identity equality, which is false.
        if (obj instanceof Snapshot) {
            Snapshot s = (Snapshot) obj;
            Timber.i("snapshot, eq1 " + board.equals(s.getBoard()) + " eq2 " + fixedBoard.equals(s.getFixedBoard()));
            return board.equals(s.getBoard()) && fixedBoard.equals(s.getFixedBoard());
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Combines the hashes as 31*board + fixedBoard, null counting as 0; hashes 5 and 2 give
        // 157.
        int result = board == null ? 0 : board.hashCode();
        return 31 * result + (fixedBoard == null ? 0 : fixedBoard.hashCode());
    }

}
