/*
 * A displayable keyboard entry wrapping a piece of text. Its id is taken from IdGenerator once,
 * when the object is created, and never changes. The text also serves as its readable name.
 */
package pl.telraria.model;

import junit.framework.Assert;

import pl.telraria.utils.IdGenerator;

public class KeyboardItem implements DisplayableModel {

    private final long id = IdGenerator.gen();
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        // The id is final, so any call here throws through JUnit's Assert.fail instead of changing
        // it.
        Assert.fail();
    }

    public String getText() {
        return text;
    }

    @Override
    public DisplayableItemType getItemType() {
        return DisplayableItemType.DialogKeyboard;
    }

    @Override
    public String getReadableName() {
        return text;
    }
}
