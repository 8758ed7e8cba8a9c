/*
 * Holds the keyboard's visibility and the set of keys hidden in layout 1, with null-safe
 * accessors. It is parcelable through Parceler.
 */
package pl.telraria.model;

import com.google.common.collect.Sets;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.parceler.Parcel;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Parcel
public class KeyboardSettings {

    protected Boolean visible;

    protected Set<String> layout1HiddenKeys;

    /**
     * A null visible reads as false.
     */
    public boolean isVisible() {
        return visible == null ? false : visible;
    }

    /**
     * Replaces a null set with a stored empty HashSet, so callers can add keys directly to the
     * returned set.
     */
    public Set<String> getLayout1HiddenKeys() {
        if (layout1HiddenKeys == null) {
            layout1HiddenKeys = Sets.newHashSet();
        }
        return layout1HiddenKeys;
    }
}
