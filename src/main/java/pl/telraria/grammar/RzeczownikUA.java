/*
 * b() returns a new builder, each method appends its part and returns that same builder for
 * chaining, and toString() gives the text built so far. Parts are not checked, so calling two case
 * methods gives a tag holding both cases.
 */
package pl.telraria.grammar;

/**
 * Builds a Ukrainian noun form tag: "noun", then the parts joined with ':' in call order. Without
 * mnoga() the number is left open.
 */
public class RzeczownikUA {

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        /**
         * The tag only grows, since calls append and nothing removes a part; toString() does not
         * reset it.
         */
        StringBuilder result = new StringBuilder("noun");

        public Builder mnoga() {
            add("p");
            return this;
        }

        public Builder mianownik() {
            add("v_naz");
            return this;
        }

        public Builder dopelniacz() {
            add("v_rod");
            return this;
        }

        public Builder celownik() {
            add("v_dav");
            return this;
        }

        public Builder biernik() {
            add("v_zna");
            return this;
        }

        public Builder narzednik() {
            add("v_oru");
            return this;
        }

        public Builder miejscownik() {
            add("v_mis");
            return this;
        }

        public Builder wolacz() {
            add("v_kly");
            return this;
        }

        /**
         * b().mnoga().mianownik() gives "noun:p:v_naz".
         */
        private void add(String value) {
            // Parts keep call order, so b().dopelniacz().mnoga() gives "noun:v_rod:p".
            result.append(':').append(value);
        }

        @Override
        public String toString() {
            return result.toString();
        }
    }

}
