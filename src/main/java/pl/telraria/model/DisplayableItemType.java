/*
 * Kinds of item that a DisplayableModel reports through getItemType.
 */
package pl.telraria.model;

public enum DisplayableItemType {
    BoardSymbol,
    DialogSymbol,
    DialogKeyboard,
    HomeButton,
    BackButton,
    AddButton,
    AddFixedButton
}
