/*
 * Holds one integer constant, Version, whose value is 1.
 */
package pl.telraria.contract;

public interface Api {
    int Version = 1;

}
