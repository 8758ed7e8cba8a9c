/*
 * Read-only view of a packet: ids, names, version, symbol index and folder, with a JSON toString.
 */
package pl.telraria.model;

import java.util.List;

import pl.telraria.utils.ToStringHelper;

public class PacketDTO {

    private long id;

    private String name;

    private String title;

    private long version;

    private List<SymbolDTO> symbolsIndex;

    private FolderDTO folder;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public long getVersion() {
        return version;
    }

    public List<SymbolDTO> getSymbolsIndex() {
        return symbolsIndex;
    }

    public FolderDTO getFolder() {
        return folder;
    }

    @Override
    public String toString() {
        // Serializes this object with ToStringHelper.toJson, so every field appears in the output.
        return ToStringHelper.toJson(this);
    }

    /**
     * A null index counts as zero symbols instead of throwing.
     */
    public int countSymbols() {
        return symbolsIndex == null ? 0 : symbolsIndex.size();
    }
}
