/*
 * Describes a voice by title, name, driver and files. Only the available and supported flags can
 * change after building, and a null files list reads as empty.
 */
package pl.telraria.model;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@ToString
@Builder
public class VoiceInfo {
    @Getter private String title;
    @Getter private String name;

    @Getter @Setter private boolean available;
    @Getter @Setter private boolean supported;
    @Getter private String driver;
    private List<String> files;

    /**
     * A null list gives a new empty list each call, so changes to it are lost.
     */
    public List<String> getFiles() {
        return files == null ? Lists.<String>newArrayList() : files;
    }
}
