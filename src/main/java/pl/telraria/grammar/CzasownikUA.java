/*
 * Joins fixed tags with colons: b() gives an empty public Builder, each method call appends one
 * tag, and toString returns the text so far.
 */
package pl.telraria.grammar;

public class CzasownikUA {

    public static Builder b() {
        return new Builder();
    }


    public static class Builder {

        /**
         * Keeps every appended tag in call order, duplicates included. An unused builder renders
         * as the empty string.
         */
        StringBuilder result = new StringBuilder();

        public Builder on() {
            add("m");
            return this;
        }

        public Builder ona() {
            add("f");
            return this;
        }

        public Builder ono() {
            add("n");
            return this;
        }

        public Builder osoba1() {
            add("1");
            return this;
        }

        public Builder osoba2() {
            add("2");
            return this;
        }

        public Builder osoba3() {
            add("3");
            return this;
        }

        public Builder terazniejszy() {
            add("pres");
            return this;
        }

        public Builder przeszly() {
            add("past");
            return this;
        }

        /**
         * Appends "futr", the same tag CzasownikRU uses; the two builders emit identical strings
         * for identical calls.
         */
        public Builder przyszly() {
            add("futr");
            return this;
        }


        public Builder pojedyncza() {
            add("s");
            return this;
        }

        public Builder mnoga() {
            add("p");
            return this;
        }

        public Builder niedokonany() {
            add("imperf");
            return this;
        }

        public Builder dokonany() {
            add("perf");
            return this;

        }

        private void add(String value) {
            // A colon precedes every tag but the first. For example,
            // b().ona().przeszly().pojedyncza() gives "f:past:s".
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
