/*
 * A Symbol that also carries the id of the folder it sits in. It is built through a builder
 * subclass that returns PacketSymbolBuilder from every setter, so chained calls can reach
 * folderId. It can also be converted from a plain Symbol and sorted by title.
 */
package pl.telraria.model;

import java.util.Comparator;

import pl.telraria.utils.CloneUtil;

/**
 * Symbol belonging to a packet, optionally placed in a folder.
 */
public class PacketSymbol extends Symbol implements DisplayableModel {

    /**
     * Null when the symbol is not placed in a folder.
     */
    private Long folderId;

    /**
     * folderId is passed in tenth position but kept locally, because the Symbol constructor takes
     * textAsIs, onlyText and grammar right after textScale.
     */
    PacketSymbol(long id, String title, String image, String spokenName, String tags, boolean folder, Integer textColor, Integer backgroundColor, Float textScale, Long folderId, Boolean textAsIs, Boolean onlyText, Integer grammar) {
        super(id, title, image, spokenName, tags, folder, textColor, backgroundColor, textScale, textAsIs, onlyText, grammar);
        this.folderId = folderId;
    }

    /**
     * Hides any static builder() on Symbol, so PacketSymbol.builder() yields the subtype builder.
     */
    public static PacketSymbolBuilder builder() {
        return new PacketSymbolBuilder();
    }

    public Long getFolderId() {
        return this.folderId;
    }

    /**
     * Produces a PacketSymbol from any Symbol through CloneUtil.clone, with PacketSymbol as the
     * target class.
     */
    public static PacketSymbol from(Symbol symbol) {
        return CloneUtil.clone(symbol, PacketSymbol.class);
    }

    public static final Comparator<PacketSymbol> SymbolNameComparator = new Comparator<PacketSymbol>() {
        @Override
        public int compare(PacketSymbol lhs, PacketSymbol rhs) {
            // Compares titles ignoring case, so "apple" sorts before "Banana". If either symbol or
            // title is null the two count as equal (0).
            return (lhs != null && rhs != null && lhs.getTitle() != null && rhs.getTitle() != null) ? lhs.getTitle().compareToIgnoreCase(rhs.getTitle()) : 0;
        }
    };

    /**
     * Keeps its own copy of every field instead of relying on the parent builder's state, and
     * build() reads only these copies. Each override narrows the return type so a chain such as
     * title(...).folderId(...) compiles.
     */
    public static class PacketSymbolBuilder extends Symbol.SymbolBuilder {
        private long id;
        private String title;
        private String image;
        private String spokenName;
        private String tags;
        private boolean folder;
        private Integer textColor;
        private Integer backgroundColor;
        private Float textScale;
        private Long folderId;
        private Boolean textAsIs;
        private Boolean onlyText;
        private Integer grammar;

        /**
         * Package-private, so code outside the package gets an instance through
         * PacketSymbol.builder().
         */
        PacketSymbolBuilder() {
        }

        @Override
        public PacketSymbolBuilder id(long id) {
            this.id = id;
            return this;
        }

        @Override
        public PacketSymbolBuilder title(String title) {
            this.title = title;
            return this;
        }

        @Override
        public PacketSymbolBuilder image(String image) {
            this.image = image;
            return this;
        }

        @Override
        public PacketSymbolBuilder spokenName(String spokenName) {
            this.spokenName = spokenName;
            return this;
        }

        @Override
        public PacketSymbolBuilder tags(String tags) {
            this.tags = tags;
            return this;
        }

        @Override
        public PacketSymbolBuilder folder(boolean folder) {
            this.folder = folder;
            return this;
        }

        @Override
        public PacketSymbolBuilder textColor(Integer textColor) {
            this.textColor = textColor;
            return this;
        }

        @Override
        public PacketSymbolBuilder backgroundColor(Integer backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        @Override
        public PacketSymbolBuilder textScale(Float textScale) {
            this.textScale = textScale;
            return this;
        }

        public PacketSymbolBuilder folderId(Long folderId) {
            this.folderId = folderId;
            return this;
        }

        @Override
        public PacketSymbolBuilder textAsIs(Boolean textAsIs) {
            this.textAsIs = textAsIs;
            return this;
        }

        @Override
        public PacketSymbolBuilder onlyText(Boolean onlyText) {
            this.onlyText = onlyText;
            return this;
        }

        @Override
        public PacketSymbolBuilder grammar(Integer grammar) {
            this.grammar = grammar;
            return this;
        }

        @Override
        public PacketSymbol build() {
            return new PacketSymbol(id, title, image, spokenName, tags, folder, textColor, backgroundColor, textScale, folderId, textAsIs, onlyText, grammar);
        }

        @Override
        public String toString() {
            return "PacketSymbol.PacketSymbolBuilder(id=" + id + ", title=" + title + ", image=" + image
                    + ", spokenName=" + spokenName + ", tags=" + tags + ", folder=" + folder + ", textColor="
                    + textColor + ", backgroundColor=" + backgroundColor + ", textScale=" + textScale + ", folderId="
                    + folderId + ", textAsIs=" + textAsIs + ", onlyText=" + onlyText + ", grammar=" + grammar + ")";
        }
    }
}
