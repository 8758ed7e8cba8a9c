/*
 * Keeps the active profile's contacts in memory, loading them through PersistentData and reloading
 * them when ProfileChanged arrives. setup registers on the bus and sets this object as the
 * persister callback before the first restore. The list is filled only in onDataReady, not by
 * restore itself, and every change to it posts DataChanged.
 */
package pl.telraria.manager;

import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.model.Contact;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.PersistentData;

import timber.log.Timber;

public class ContactsManager implements PersistentData.PersisterCallback<ArrayList<Contact>> {

	private static final String ENC = "UTF8";

	protected EventBus bus;
	protected ProfileManager profileManager;
	protected PersistentData<ArrayList<Contact>> data;
	
	final ArrayList<Contact> contacts = Lists.newArrayList();

	protected void setup(){
		log("setup, profile "+profileManager.getProfileName());
		// Registration and callback must come before restore so the loaded data and later profile
		// events reach this object.
		bus.register(this);
		data.setCallback(this);
		restore();
	}

	@Subscribe
	public void onEvent(ProfileManager.ProfileChanged event){
		storeAndClear();
		restore();
	}

	private void storeAndClear(){
		log("store and clear");
		data.storeAndClear(contacts);
		contacts.clear();
		notifyChanged();
	}

	private void store(){
		log("store");
		data.store(contacts);
	}

	private void restore(){
		log("restore");
		// With no active profile nothing is loaded and the list stays empty after a switch.
		if(profileManager.getProfileName()==null)
			return;
		data.restore(profileManager.getContactsFile(), new TypeToken<ArrayList<Contact>>(){});
	}

	/**
	 * Listeners are notified before the empty list is saved.
	 */
	public void drop(){
		contacts.clear();
		notifyChanged();
		store();
	}

	private void log(String s){
		Timber.d("CONMAN "+s);
	}

	public int countContacts(){
		return contacts.size();
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0 to countContacts()-1.
	 */
	public Contact getContact(int position){
		return contacts.get(position);
	}

	private void notifyChanged(){
		bus.post(new DataChanged());
	}

	@Override
	public void onDataReady(ArrayList<Contact> data) {
		log("on data: "+data);
		contacts.clear();
		contacts.addAll(data);
		notifyChanged();
	}

	@Override
	public void onRestoreFailed(Exception e) {
		log("restore failed "+e);
	}

	public class DataChanged{

	}
}
