/*
 * Models a tree of symbols in which each Board may hold a list of child Boards, and a non-null
 * list is what makes it a folder. Instance methods find, insert and remove children by id; only
 * removeByIdDeep recurses into subfolders. The static helpers walk the tree recursively to trim
 * titles and to count or clear audio recordings. Visibility is stored as an Integer code and
 * converted to and from the Visibility enum. Instances come from the Lombok builder or from JSON
 * through the shared Gson in ToStringHelper.
 */
package pl.telraria.model;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import pl.telraria.utils.ToStringHelper;

import timber.log.Timber;

public class Board extends Symbol {

    /**
     * Codes kept in the visibility field; getVisibility turns null and any other number into
     * Visible.
     */
    private static final int VISIBILITY_VISIBLE = 0;
    private static final int VISIBILITY_INVISIBLE = 1;
    private static final int VISIBILITY_GONE = 2;

    /**
     * Children of this board; null means "not a folder", while an empty list still counts as a
     * folder.
     */
    private List<Board> symbols;
    private Boolean alwaysAdd; // znacznik "zawsze dodawaj" dla tej planszy
    private Boolean dontSay; // nie czytaj na głos
    /**
     * Raw visibility code, read through getVisibility and written through setVisibility.
     */
    private Integer visibility;

    public void setSymbols(List<Board> symbols) {
        this.symbols = symbols;
    }

    public void setAlwaysAdd(Boolean alwaysAdd) {
        this.alwaysAdd = alwaysAdd;
    }

    public Boolean getAlwaysAdd() {
        return alwaysAdd;
    }

    public void setDontSay(Boolean dontSay) {
        this.dontSay = dontSay;
    }

    public Boolean getDontSay() {
        return dontSay;
    }

    @Builder
    Board(
            long id,
            String title,
            String image,
            String spokenName,
            String tags,
            boolean folder,
            Integer textColor,
            Integer backgroundColor,
            Float textScale,
            List<Board> symbols,
            Boolean alwaysAdd,
            Visibility visibility,
            Boolean textAsIs,
            Boolean onlyText,
            Integer grammar,
            String audioB64) {
        // The folder argument goes to Symbol, but isFolder here is decided only by whether symbols
        // is non-null.
        super(id, title, image, spokenName, tags, folder, textColor, backgroundColor, textScale, textAsIs, onlyText, grammar, audioB64);
        this.symbols = symbols;
        this.alwaysAdd = alwaysAdd;
        // Converts the enum to its code; a null enum leaves the field null, which reads back as
        // Visible.
        setVisibility(visibility);
    }

    /**
     * Lombok completes this builder with methods for the remaining constructor parameters; the
     * methods written here are used as they stand.
     */
    public static class BoardBuilder extends SymbolBuilder {

        private Boolean alwaysAdd;
        public BoardBuilder alwaysAdd(Boolean alwaysAdd) {
            this.alwaysAdd = alwaysAdd;
            return this;
        }

        private Visibility visibility;
        public BoardBuilder visibility(Visibility visibility) {
            this.visibility = visibility;
            return this;
        }

        private List<Board> symbols;
        public BoardBuilder symbols(List<Board> symbols) {
            this.symbols = symbols;
            return this;
        }

        /**
         * The first call creates a mutable list holding this one board; later calls append to the
         * existing list, including a list given earlier to symbols(...).
         */
        public BoardBuilder symbol(Board symbols) {
            if(this.symbols == null)
                symbols(Lists.newArrayList(symbols));
            else
                this.symbols.add(symbols);
            return this;
        }
    }

    /**
     * Expects this board to be a folder and i to be a valid index into its direct children.
     */
    public Board getSymbol(int i) {
        return symbols.get(i);
    }

    /**
     * Searches only the direct children and returns the position of the first one with this id, or
     * -1; a board that is not a folder always gives -1.
     */
    public int indexOf(final long id) {
        return Iterables.indexOf(getSymbols(), new Predicate<Board>() {
            @Override
            public boolean apply(Board board) {
                return id == board.getId();
            }
        });
    }

    /**
     * Removes only a direct child; returns false when no child has the id.
     */
    public boolean removeById(long id) {
        int i = indexOf(id);
        if (i < 0)
            return false;

        Board removed = getSymbols().remove(i);
        return removed != null;
    }

    public boolean removeByIdDeep(long id) {
        return removeByIdDeep(getSymbols(), id);
    }

    /**
     * Depth-first search that removes the first board with this id and stops there.
     */
    public boolean removeByIdDeep(List<Board> toDelete, long id) {
        for (Board board : toDelete) {
            log("delete symbols - loop " + board.getTitle());
            if (board.getId() == id) {
                // Returning straight after the removal keeps the for-each loop from going on over
                // the list it has just changed.
                if(toDelete.remove(board)) {
                    return true;
                }
            } else {
                // Descends only into folders, whose child lists are non-null.
                if (board.isFolder()) {
                    if (removeByIdDeep(board.getSymbols(), id)) {
                        return true;
                    }
                }
            }
        }
        log("delete symbols - not found " + id + " among " + toDelete.size());
        return false;
    }

    protected void log(String msg) {
        Timber.d("BRDclass %s", msg);
    }


    /**
     * Puts boards just before the direct child whose id is folderId, or at the end. Example: for
     * children [A(1), B(2), C(3)], insert([X], 2) gives [A, X, B, C], and insert([X], 9) gives [A,
     * B, C, X].
     */
    public void insert(List<Board> boards, Long folderId) {
        if(symbols == null)
            symbols = Lists.newArrayList();

        int toIndex = folderId == null
                ? symbols.size() // last
                : indexOf(folderId); // at index

        // An unknown folderId falls back to appending.
        if(toIndex < 0)
            toIndex = symbols.size();

        symbols.addAll(toIndex, boards);
    }

    public void addSymbol(Board s) {
        if(symbols == null)
            symbols = Lists.newArrayList();

        symbols.add(s);
    }

    public int symbolCount() {
        return symbols == null ? 0 : symbols.size();
    }

    /**
     * For a board that is not a folder this returns a new empty list, so changes to it are lost;
     * use addSymbol, insert or setIsFolder to make a folder.
     */
    public List<Board> getSymbols() {
        return this.symbols == null ? Lists.<Board>newArrayList() : symbols;
    }

    /**
     * Unlike getSymbols, this returns null for a board that is not a folder.
     */
    public List<Board> getSymbolsOrNull() {
        return this.symbols;
    }

    /**
     * Passing true keeps any existing children or creates an empty list; passing false drops all
     * children.
     */
    public void setIsFolder(boolean isfolder) {
        if(isfolder) {
            if(symbols == null)
                symbols = Lists.newArrayList();
        }
        else symbols = null;
    }

    @Override
    public boolean isFolder() {
        return symbols != null;
    }

    public boolean isAlwaysAdd() {
        return alwaysAdd == null ? false : alwaysAdd.booleanValue();
    }

    public boolean isDontSay() {
        return dontSay == null ? false : dontSay.booleanValue();
    }

    /**
     * Uzyskanie ID folderów do trzech poziomów zagnieżdżenia
     */
    public List<Long> getFoldersIds() {
        // Returns null when there are no children; otherwise it returns the ids of folders at
        // depths one to three in pre-order. Example: in the chain root→F1→F2→F3→F4, the result is
        // [F1, F2, F3].
        if(symbols == null || symbols.isEmpty())
            return null;

        List<Long> ids = new ArrayList<>();
        for(Symbol parent : symbols) {
            if(parent.isFolder()) {
                ids.add(parent.getId());
                for(Symbol child : ((Board) parent).getSymbols()) {
                    if(child.isFolder()) {
                        ids.add(child.getId());
                        for(Symbol grandChild : ((Board) child).getSymbols()) {
                            if(grandChild.isFolder()) {
                                ids.add(grandChild.getId());
                            }
                        }
                    }
                }
            }
        }
        return ids;
    }

    @Override
    public String toString() {
        return "Board: " + super.toString();
    }

    public Visibility getVisibility() {
        // Checking for null first is needed because comparing the Integer with an int unboxes it
        // and would throw on null.
        if(this.visibility == null || this.visibility == VISIBILITY_VISIBLE)
            return Visibility.Visible;
        else if(this.visibility == VISIBILITY_INVISIBLE)
            return Visibility.Invisible;
        else if(this.visibility == VISIBILITY_GONE)
            return Visibility.Gone;
        else
            return Visibility.Visible;
    }

    public void setVisibility(Visibility visibility) {
        // Visible falls into the default branch and is stored as code 0.
        if(visibility == null)
            this.visibility = null;
        else
            switch (visibility) {
                case Invisible:
                    this.visibility = VISIBILITY_INVISIBLE;
                    break;
                case Gone:
                    this.visibility = VISIBILITY_GONE;
                    break;
                default:
                    this.visibility = VISIBILITY_VISIBLE;
            }
    }

    public static Board deserialize(String json) {
        return ToStringHelper.getGson().fromJson(json, Board.class);
    }

    /**
     * Przetwarza rekurencyjnie listę symboli, i usuwa początkowe i końcowe spacje z tytułów
     */
    public static void trimTitles(Board is) {
        // Trims only the titles of descendants; the title of the board passed in is left
        // unchanged.
        if(is == null)
            return;

        if (is.symbols == null || is.symbols.isEmpty())
            return;

        for (Board o : is.symbols) {
            if(o.getTitle() != null)
                o.setTitle(o.getTitle().trim());
            if(o.symbols != null && !o.symbols.isEmpty())
                trimTitles(o);
        }
    }

    /**
     * Counts only descendants that have audio, not the board passed in; unlike trimTitles, it does
     * not accept a null board.
     */
    public static int countAudiosDeep(Board is) {
        int counter = 0;

        if (is.symbols == null || is.symbols.isEmpty())
            return 0;

        for (Board b : is.symbols) {
            if(b.hasAudio())
                counter++;
            if(b.symbols != null && !b.symbols.isEmpty())
                counter += countAudiosDeep(b);
        }

        return counter;
    }

    /**
     * Clears audioB64 in all symbols
     */
    public static void clearRecordings(Board is) {
        // Changes only descendants; any audio on the board passed in is kept.
        if (is.symbols == null || is.symbols.isEmpty())
            return;

        for (Board b : is.symbols) {
            if(b.hasAudio())
                b.audioB64 = null;

            if(b.symbols != null && !b.symbols.isEmpty())
                clearRecordings(b);
        }
    }

    public enum Visibility {
        Visible,
        Invisible,
        Gone
    }
}
