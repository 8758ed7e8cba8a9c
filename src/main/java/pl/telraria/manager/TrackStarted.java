/*
 * Event object with no data; its type alone is the signal.
 */
package pl.telraria.manager;

public class TrackStarted {
    public TrackStarted() {
    }
}
