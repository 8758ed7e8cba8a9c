package junit.framework;

/** JUnit's Assert under the name the app's code calls. */
public class Asserts extends Assert {
}
