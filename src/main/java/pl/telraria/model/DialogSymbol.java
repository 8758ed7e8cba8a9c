/*
 * Represents a Symbol tagged as a dialog item, built either through its own hand-written builder
 * or by copying from another Symbol. The from method gives the copy a fresh id and keeps only its
 * look and name: title, spoken name, image and colors. All constructor arguments go straight to
 * Symbol, and only the reported item type differs.
 */
package pl.telraria.model;

import pl.telraria.utils.IdGenerator;

public class DialogSymbol extends Symbol {

    /**
     * Package-private, so code outside this package creates instances through the builder or from.
     */
    DialogSymbol(final long id, final String title, final String image,
                                final String spokenName, final String tags, final boolean folder,
                                final Integer textColor, final Integer backgroundColor,
                                final Float textScale, final Boolean textAsIs,
                                final Boolean onlyText, final Integer grammar) {
        super(id, title, image, spokenName, tags, folder, textColor, backgroundColor,
                textScale, textAsIs, onlyText, grammar);
    }

    @Override
    public DisplayableItemType getItemType() {
        return DisplayableItemType.DialogSymbol;
    }

    public static DialogSymbolBuilder builder() {
        return new DialogSymbolBuilder();
    }

    /**
     * Keeps its own copy of every constructor argument, and each setter returns
     * DialogSymbolBuilder so chained calls keep the subtype. Unset fields keep Java defaults: id
     * 0, folder false, and null for the rest.
     */
    public static class DialogSymbolBuilder extends SymbolBuilder {
        private long id;
        private String title;
        private String image;
        private String spokenName;
        private String tags;
        private boolean folder;
        private Integer textColor;

        private Integer backgroundColor;
        private Float textScale;
        private Boolean textAsIs;
        private Boolean onlyText;

        private Integer grammar;

        DialogSymbolBuilder() {

        }

        public DialogSymbolBuilder id(final long id) {
            this.id = id;
            return this;
        }

        public DialogSymbolBuilder title(final String title) {
            this.title = title;
            return this;
        }

        public DialogSymbolBuilder image(final String image) {
            this.image = image;
            return this;
        }

        public DialogSymbolBuilder spokenName(final String spokenName) {
            this.spokenName = spokenName;
            return this;
        }

        public DialogSymbolBuilder tags(final String tags) {
            this.tags = tags;
            return this;
        }

        public DialogSymbolBuilder folder(final boolean folder) {
            this.folder = folder;
            return this;
        }

        public DialogSymbolBuilder textColor(final Integer textColor) {
            this.textColor = textColor;
            return this;
        }

        public DialogSymbolBuilder backgroundColor(final Integer backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public DialogSymbolBuilder textScale(final Float textScale) {
            this.textScale = textScale;
            return this;
        }

        public DialogSymbolBuilder textAsIs(final Boolean textAsIs) {
            this.textAsIs = textAsIs;
            return this;
        }

        public DialogSymbolBuilder onlyText(final Boolean onlyText) {
            this.onlyText = onlyText;
            return this;
        }

        public DialogSymbolBuilder grammar(final Integer grammar) {
            this.grammar = grammar;
            return this;
        }

        /**
         * Creates a new symbol from the current values on each call, so one builder can produce
         * several symbols.
         */
        public DialogSymbol build() {
            return new DialogSymbol(id, title, image, spokenName, tags, folder,
                    textColor, backgroundColor, textScale, textAsIs, onlyText, grammar);
        }

        /**
         * Lists every builder field, with unset references printed as null.
         */
        public String toString() {
            return "DialogSymbol.DialogSymbolBuilder(id=" + this.id + ", title=" + this.title + ", image=" + this.image + ", spokenName=" + this.spokenName + ", tags=" + this.tags + ", folder=" + this.folder + ", textColor=" + this.textColor + ", backgroundColor=" + this.backgroundColor + ", textScale=" + this.textScale + ", textAsIs=" + this.textAsIs + ", onlyText=" + this.onlyText + ", grammar=" + this.grammar + ")";
        }
    }

    /**
     * Only the title, spoken name, image and colors carry over. Tags, folder, text scale,
     * textAsIs, onlyText and grammar stay unset. The id comes from IdGenerator.gen() rather than
     * from the source symbol, and the spoken name is taken from getReadableName.
     */
    public static DialogSymbol from(Symbol symbol) {
        return DialogSymbol.builder()
                .id(IdGenerator.gen())
                .title(symbol.getTitle())
                .spokenName(symbol.getReadableName())
                .image(symbol.getImage())
                .textColor(symbol.getTextColor())
                .backgroundColor(symbol.getBackgroundColor())
                .build();
    }

}
