/*
 * Read-only record of an image: its id, file and hash sum, with a Lombok-generated toString.
 */
package pl.telraria.model;

import lombok.ToString;

@ToString
public class Image {

    private long id;
    private String file;
    private String hashSum;

    public long getId() {
        return id;
    }

    public String getFile() {
        return file;
    }

    public String getHashSum() {
        return hashSum;
    }
}
