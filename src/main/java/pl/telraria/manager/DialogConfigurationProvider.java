/*
 * Read-only view of the dialog settings. Every getter fetches the current DialogSettings from
 * SettingsManager on each call, so nothing is cached here. Once setup registers it on the bus, it
 * relays SettingsManager.DialogSettingsChanged as its own Changed event.
 */
package pl.telraria.manager;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.model.DialogSettings;
import pl.telraria.utils.EventBus;

public class DialogConfigurationProvider {

	protected SettingsManager settingsManager;
	protected EventBus bus;
	
	public boolean isImageVisible(){
		return getSettings().getShowSymbolImage();
	}
	
	public boolean isTextVisible(){
		return getSettings().getShowSymbolText();
	}
	
	public float getTextSize(){
		return getSettings().getFontSize();
	}
	
	public int getTextColor(){
		return getSettings().getTextColor();
	}
	
	public int getBackgroundColor(){return getSettings().getBackgroundColor();}
	
	public boolean isKeyboardVisible(){
		return getSettings().getShowKeyboard();
	}
	
	public float getKeyboardScale(){
		return getSettings().getKeyboardSize();
	}
	
	public float getDialogHeightScale(){
		return getSettings().getDialogSize();
	}
	
	public float getDeleteButtonScale(){
		return  getSettings().getDeleteSize();
	}
	
	private DialogSettings getSettings(){
		return settingsManager.getDialogSettings();
	}

	/**
	 * A zero or negative limit means unlimited: for example 0 becomes Integer.MAX_VALUE, while 3
	 * is returned as 3.
	 */
	public int getReadsLimit(){
		int limit = getSettings().getReadLimit();
		if(limit<=0)
			limit = Integer.MAX_VALUE;
		return limit;
	}

	public boolean isShareVisible(){
		return getSettings().getShowShare();
	}
	
	/**
	 * Until this runs, DialogSettingsChanged is not relayed as Changed.
	 */
	protected void setup(){
		bus.register(this);
	}
	
	@Subscribe public void onEvent(SettingsManager.DialogSettingsChanged e){
		notifyChanged();
	}
	
	private void notifyChanged(){
		bus.post(new Changed());
	}
	
	public class Changed{
		
	}

}
