package pl.telraria.model;

import pl.telraria.utils.ToStringHelper;

/**
 * The server's answer about a packet's version; it is only logged.
 */
public class PacketVersionDTO {

    private long version;

    @Override
    public String toString() {
        return ToStringHelper.toJson(this);
    }
}
