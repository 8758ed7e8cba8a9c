/*
 * b() starts a fresh builder whose methods each append one part and return the same builder, so
 * calls chain, and toString() reads the text so far. Parts are not checked: mianownik() twice
 * gives "adj:v_naz:v_naz".
 */
package pl.telraria.grammar;

/**
 * Builds a Ukrainian adjective form tag: "adj", then the parts joined with ':' in call order.
 */
public class PrzymiotnikUA {

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Calls on one builder all append to this text and nothing removes a part, so a reused
         * builder keeps growing its tag.
         */
        StringBuilder result = new StringBuilder("adj");

        public Builder mnoga() {
            add("p");
            return this;
        }

        public Builder mianownik() {
            add("v_naz");
            return this;
        }

        public Builder meski() {
            add("m");
            return this;
        }

        public Builder zenski() {
            add("f");
            return this;
        }

        public Builder nijaki() {
            add("n");
            return this;
        }

        /**
         * b().mianownik().zenski() gives "adj:v_naz:f".
         */
        private void add(String value) {
            result.append(':').append(value);
        }

        @Override
        public String toString() {
            return result.toString();
        }
    }

}
