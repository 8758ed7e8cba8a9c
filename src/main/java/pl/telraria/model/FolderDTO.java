package pl.telraria.model;

import java.util.List;

import lombok.Getter;

/**
 * A folder of a packet, as the server sends it. Its symbols carry only their ids; either list may
 * be null.
 */
@Getter
public class FolderDTO {

    private long id;

    private String name;

    private String image;

    private List<SymbolDTO> symbols;

    private List<FolderDTO> folders;
}
