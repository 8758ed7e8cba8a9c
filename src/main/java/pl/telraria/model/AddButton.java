/*
 * A symbol tile that gets a new id from IdGenerator when created, keeps only its title and image,
 * and reports its item type as AddButton.
 */
package pl.telraria.model;

import pl.telraria.utils.IdGenerator;

/**
 * Dodaj nowy
 */
public class AddButton extends Symbol {

    public AddButton(String title, String image) {
        super(IdGenerator.gen(), title, image, null, null, false, null, null, null, null, null, null);
    }

    @Override
    public DisplayableItemType getItemType() {
        return DisplayableItemType.AddButton;
    }
}
