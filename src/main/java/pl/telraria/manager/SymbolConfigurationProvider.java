/*
 * Reads the board's display settings fresh from settingsManager.getBoardSettings() on every call,
 * so nothing is cached here. These cover text mode and placement, image and text visibility, font
 * size, background colour, padding, column counts, home and back button placement and visibility,
 * and touch reaction. setup() registers on the bus. Each BoardSettingsChanged event is posted
 * again as this class's own Changed event, so listeners know to read the values again.
 */
package pl.telraria.manager;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.model.BoardSettings;
import pl.telraria.utils.EventBus;

public class SymbolConfigurationProvider
{

    protected SettingsManager settingsManager;
    protected EventBus bus;

    public BoardSettings.TextMod getTextMod()
    {
        return settingsManager.getBoardSettings().getTextMod();
    }

    public boolean isTextOnTop()
    {
        return settingsManager.getBoardSettings().getTextAboveSymbol();
    }

    public boolean isImageVisible()
    {
        return settingsManager.getBoardSettings().getShowSymbolImage();
    }

    public boolean isTextVisible()
    {
        return settingsManager.getBoardSettings().getShowSymbolText();
    }

    public float getTextSize()
    {
        return settingsManager.getBoardSettings().getFontSize();
    }

    public int getBackgroundColor()
    {
        return settingsManager.getBoardSettings().getBackgroundColor();
    }

    public float getButtonsPadding() {
        return settingsManager.getBoardSettings().getButtonsPadding();
    }

    /**
     * Column count used in landscape; getColumnsPort gives the portrait count.
     */
    public int getColumnsLand() {
        return settingsManager.getBoardSettings().getBoardColumnsLand();
    }

    public int getColumnsPort() {
        return settingsManager.getBoardSettings().getBoardColumnsPort();
    }

    public boolean isHomeButtonAtEnd() {
        return settingsManager.getBoardSettings().getHomeButtonAtEnd();
    }

    public boolean isBackButtonAtEnd() {
        return settingsManager.getBoardSettings().getBackButtonAtEnd();
    }

    public boolean isHomeButtonVisible() {
        return settingsManager.getBoardSettings().getHomeButtonVisible();
    }

    public boolean isBackButtonVisible() {
        return settingsManager.getBoardSettings().getBackButtonVisible();
    }

    public boolean shouldReactOnTouch() {
        return settingsManager.getBoardSettings().shouldReactOnTouch();
    }

    /**
     * bus must be set before this runs; SymbolConfigurationProvider_.init_ sets it first.
     */
    protected void setup()
    {
        bus.register(this);
    }

    /**
     * An inner, non-static class, so each event holds a reference to this provider.
     */
    public class Changed {}

    private void notifyChanged()
    {
        bus.post(new Changed());
    }

    @Subscribe
    public void onEvent(SettingsManager.BoardSettingsChanged event)
    {
        notifyChanged();
    }
}
