/*
 * A symbol tile that gets a new id from IdGenerator when created, keeps only its title and image,
 * and reports its item type as BackButton.
 */
package pl.telraria.model;

import pl.telraria.utils.IdGenerator;

/**
 * Cofnij
 */
public class BackButton extends Symbol {

    public BackButton(String title, String image) {
        super(IdGenerator.gen(), title, image, null, null, false, null, null, null, null, null, null);
    }

    @Override
    public DisplayableItemType getItemType() {
        return DisplayableItemType.BackButton;
    }
}
