/*
 * Contract for views that take a scan cover as a drawable resource id.
 */
package pl.telraria.view;

public interface Scannable {
     void setScanCover(Integer drawableId);
}
