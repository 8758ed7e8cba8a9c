/*
 * A symbol that also holds lists of child folders and symbols, so folders can nest. The Lombok
 * builder passes every shared symbol field to the Symbol constructor and stores the two lists by
 * reference.
 */
package pl.telraria.model;

import java.util.List;

import lombok.Builder;

public class Folder extends Symbol {

    private List folders;
    private List symbols;

    public void setFolders(List folders) {
        this.folders = folders;
    }

    public List getFolders() {
        return folders;
    }

    public List getSymbols() {
        return symbols;
    }

    /**
     * The folders parameter is typed List<Folder>, but both fields and the symbols parameter are
     * raw Lists, so element types are not checked when stored or read back.
     */
    @Builder
    Folder(long id, String title, String image, String spokenName, String tags, boolean folder, Integer textColor,
           Integer backgroundColor, Float textScale, List<Folder> folders, List symbols, Boolean textAsIs, Boolean onlyText,
           Integer grammar) {
        super(id, title, image, spokenName, tags, folder, textColor, backgroundColor, textScale, textAsIs, onlyText, grammar);
        this.folders = folders;
        this.symbols = symbols;
    }

    // Filled in by Lombok; extends SymbolBuilder so it can be used wherever a symbol builder is expected.
    public static class FolderBuilder extends Symbol.SymbolBuilder {
    }
}
