package pl.telraria.model;

import lombok.Getter;
import pl.telraria.utils.ToStringHelper;

/**
 * One entry of the server's packet list.
 */
@Getter
public class PacketResponse {

    private String name;

    @Override
    public String toString() {
        return ToStringHelper.toJson(this);
    }
}
