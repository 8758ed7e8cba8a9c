package pl.telraria.model;

import lombok.Getter;

/**
 * A symbol of a packet index, as the server sends it.
 */
@Getter
public class SymbolDTO {

    private long id;

    private String title;

    private String image;

    private String spokenName;

    private String tags;
}
