/*
 * Declares native spell-check entry points; the JNI library loads once, when the class
 * initializes.
 */
package pl.telraria.grammar;

class Hunspell {

    static {
        System.loadLibrary("hunspell-jni");
    }

    public native void create(String affPath, String dicPath);

    public native int spell(String word);

    public native String[] getSuggestions(String word);

}
