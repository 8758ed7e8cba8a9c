package pl.telraria.grammar;

/**
 * Builds a noun form tag: "subst", then the parts joined with ':' in call order. The gender is
 * left out, so the pattern matches the tag of every gender and the lemma picks its own.
 */
public class Rzeczownik {

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Each builder holds one growing tag and is not reset, so use a fresh one from b() per
         * tag.
         */
        StringBuilder result = new StringBuilder("subst");

        public Builder pojedyncza() {
            add("sg");
            return this;
        }

        public Builder mnoga() {
            add("pl");
            return this;
        }

        public Builder mianownik() {
            add("nom");
            return this;
        }

        public Builder dopelniacz() {
            add("gen");
            return this;
        }

        public Builder celownik() {
            add("dat");
            return this;
        }

        public Builder biernik() {
            add("acc");
            return this;
        }

        public Builder narzednik() {
            add("inst");
            return this;
        }

        public Builder miejscownik() {
            add("loc");
            return this;
        }

        public Builder wolacz() {
            add("voc");
            return this;
        }

        /**
         * b().mnoga().mianownik() gives "subst:pl:nom".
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
