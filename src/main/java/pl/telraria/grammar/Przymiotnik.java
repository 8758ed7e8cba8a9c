package pl.telraria.grammar;

/**
 * Builds an adjective form tag: "adj", then the parts joined with ':' in call order. Cases and
 * genders are ".x" parts (a tag token containing x), since the adjective tags merge them, e.g.
 * "adj:sg:nom.voc:m1.m2.m3:pos"; the call order does not matter.
 */
public class Przymiotnik {

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Each builder holds one growing tag and is not reset, so use a fresh one from b() per
         * tag.
         */
        StringBuilder result = new StringBuilder("adj");

        public Builder pojedyncza() {
            add("sg");
            return this;
        }

        public Builder mnoga() {
            add("pl");
            return this;
        }

        public Builder mianownik() {
            add(".nom");
            return this;
        }

        public Builder dopelniacz() {
            add(".gen");
            return this;
        }

        public Builder celownik() {
            add(".dat");
            return this;
        }

        public Builder biernik() {
            add(".acc");
            return this;
        }

        public Builder narzednik() {
            add(".inst");
            return this;
        }

        public Builder miejscownik() {
            add(".loc");
            return this;
        }

        public Builder wolacz() {
            add(".voc");
            return this;
        }

        /**
         * Masculine personal (m1): "duży", "dużego" in the accusative, "duzi" in the plural.
         */
        public Builder meski() {
            add(".m1");
            return this;
        }

        public Builder zenski() {
            add(".f");
            return this;
        }

        public Builder nijaki() {
            add(".n1");
            return this;
        }

        public Builder stopienRowny() {
            add("pos");
            return this;
        }

        public Builder stopienWyzszy() {
            add("com");
            return this;
        }

        public Builder stopienNajwyzszy() {
            add("sup");
            return this;
        }

        /**
         * b().pojedyncza().mianownik().stopienRowny().meski() gives "adj:sg:.nom:pos:.m1".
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
