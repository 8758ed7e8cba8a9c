/*
 * Builds a colon-joined tag string: b() returns an empty Builder, each method appends one fixed
 * tag, and toString returns the result.
 */
package pl.telraria.grammar;

public class Czasownik {

    public static Builder b() {
        return new Builder();
    }

    /**
     * The class is package-private, as are its tag methods, so only code in pl.telraria.grammar
     * can build these strings.
     */
    static class Builder {

        /**
         * Tags stay in call order and repeats are kept. A Builder with no calls yields the empty
         * string.
         */
        StringBuilder result = new StringBuilder();

        Builder on() {
            add("m1.m2.m3");
            return this;
        }

        Builder ona() {
            add("f");
            return this;
        }

        Builder ono() {
            add("n1.n2");
            return this;
        }

        Builder osoba1() {
            add("pri");
            return this;
        }

        Builder osoba2() {
            add("sec");
            return this;
        }

        Builder osoba3() {
            add("ter");
            return this;
        }

        Builder terazniejszy() {
            add("fin");
            return this;
        }

        Builder przeszly() {
            add("praet");
            return this;
        }

        Builder pojedyncza() {
            add("sg");
            return this;
        }

        Builder mnoga() {
            add("pl");
            return this;
        }

        Builder niedokonany() {
            add("imperf");
            return this;
        }

        Builder dokonany() {
            add("perf");
            return this;

        }

        private void add(String value) {
            // The separator goes only between tags. For example,
            // b().osoba3().pojedyncza().przeszly() gives "ter:sg:praet", and on() adds "m1.m2.m3"
            // as a single tag.
            if (result.length() > 0) {
                result.append(':');
            }
            result.append(value);
        }

        @Override
        public String toString() {
            return result.toString();
        }

    }
}
