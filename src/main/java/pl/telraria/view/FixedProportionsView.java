/*
 * Lets callers read and change a view's width-to-height ratio.
 */
package pl.telraria.view;

public interface FixedProportionsView {
    float getRatio();

    void setRatio(float ratio);
}
