/*
 * An empty class with no fields or methods.
 */
package pl.telraria.utils;

public class DummyEvent {
}
