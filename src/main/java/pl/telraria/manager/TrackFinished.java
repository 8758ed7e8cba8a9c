/*
 * Event object carrying a single boolean flag, exposed through isAt.
 */
package pl.telraria.manager;

public class TrackFinished {
    final protected boolean at;

    public TrackFinished(boolean at) {
        this.at = at;
    }

    public boolean isAt() {
        return at;
    }
}
