/*
 * A symbol with a freshly generated id and only a title and image, which reports itself as the
 * home button item type.
 */
package pl.telraria.model;

import pl.telraria.utils.IdGenerator;

public class HomeButton extends Symbol {

    public HomeButton(String title, String image) {
        super(IdGenerator.gen(), title, image, null, null, false, null, null, null, null, null, null);
    }

    @Override
    public DisplayableItemType getItemType() {
        return DisplayableItemType.HomeButton;
    }
}
