/*
 * Common contract for displayable items: a settable id, a readable name and an item kind.
 */
package pl.telraria.model;

public interface DisplayableModel {
    long getId();

    void setId(long id);

    String getReadableName();

    DisplayableItemType getItemType();
}
