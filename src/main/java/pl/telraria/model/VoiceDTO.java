/*
 * Describes a voice by title, name, driver and a list of file names, with all values fixed at
 * construction.
 */
package pl.telraria.model;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Getter;

public class VoiceDTO {
    @Getter private String title;
    @Getter private String name;
    @Getter private String driver;
    private List<String> files;
    public VoiceDTO(String title, String name, String driver, List<String> files) {
        this.title = title;
        this.name = name;
        this.driver = driver;
        this.files = files;
    }

    /**
     * A null list gives a fresh empty list, so adding to it is not kept; otherwise the stored list
     * itself is returned.
     */
    public List<String> getFiles() {
        return files == null ? Lists.<String>newArrayList() : files;
    }
}
