/*
 * Immutable packet summary built with Lombok, in which only title can be changed afterward.
 */
package pl.telraria.model;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
public class PacketInfo {

    @Setter
    private String title;

    private String image;

    private String name;

    private boolean available;
}
