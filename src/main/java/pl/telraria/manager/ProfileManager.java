/*
 * Keeps the user's owned and connected profile lists both in memory and as JSON in preferences. It
 * maps the chosen profile to its own directory under the app's files, where settings, contacts,
 * boards and other per-profile files live. setup must run first to create the base directory and
 * reload stored owned profiles, and a current profile must be set before any per-profile file
 * getter is used. Loading from the server and restoring boards report back through bus posts:
 * ContentChanged, HasProfiles, ProfileChanged and the two restore result classes.
 */
package pl.telraria.manager;

import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import junit.framework.Assert;

import pl.telraria.app.App;
import pl.telraria.model.ProfileDTO;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToStringHelper;

import timber.log.Timber;

public class ProfileManager {

	protected App app;
	
	/**
	 * Appended to every per-profile file name. Changing it makes the getters point at new names,
	 * so files already written are no longer found.
	 */
	private static final String POSTFIX = "4"; 

	protected EventBus bus;

	protected PreferencesManager_ preferencesManager;

	protected RestClient restClient;

	protected AppStateController appStateController;

	private File profileStorage;
	/**
	 * The pro/<profileName> directory of the current profile; null until setCurrentProfile runs.
	 */
	private File currentProfileStorage;
	private String profileName;

	protected File getProfileStorage() {
		return profileStorage;
	}

	protected File getCurrentProfileStorage() {
		return currentProfileStorage;
	}

	final List<ProfileDTO> profiles = Lists.newArrayList();
	final List<ProfileDTO> connectedProfiles = Lists.newArrayList();


	protected void setup() {
		log("manager start");
		profileStorage  = new File(app.getFilesDir(), "pro");
		profileStorage.mkdirs();
		// The junit Assert throws AssertionFailedError if the directory still does not exist after
		// mkdirs.
		Assert.assertTrue("profileStorage.mkdirs", profileStorage.exists());
		profiles.clear();
		// Only owned profiles are restored here; connectedProfiles stays empty until
		// saveProfileList fills it.
		if(preferencesManager.profiles().exists()){
			log("profiles stored: " + preferencesManager.profiles().get());
			String profilesJson = preferencesManager.profiles().get();
			ProfileDTO[] storedArray = new Gson().fromJson(profilesJson, ProfileDTO[].class);
			profiles.addAll(Lists.newArrayList(storedArray));
		}else{
			log("no stored profiles");
		}
	}

	private void log(String s) {
		Timber.i("PROFMAN " + s);
	}


	private void setCurrentProfileStorage() {
		currentProfileStorage  = new File(getProfileStorage(), getProfileName());
		currentProfileStorage.mkdirs();
		Assert.assertTrue("currentProfileStorage.mkdirs", currentProfileStorage.exists());
	}

	public File getSettingsFile() {
		// Example: with profile "42" this is pro/42/settings4.json under the app's files
		// directory.
		return new File(getCurrentProfileStorage(), "settings" + POSTFIX + ".json");
	}

	public File getContactsFile() {
		return new File(getCurrentProfileStorage(), "contacts" + POSTFIX + ".json");
	}

	public File getUserDictFile() {
		return new File(getCurrentProfileStorage(), "userAucDict" + POSTFIX + ".json");
	}

	public File getBannedWordsFile() {
		return new File(getCurrentProfileStorage(), "userBanWrds" + POSTFIX + ".json");
	}

	public File getBoardFile() {
		return new File(getCurrentProfileStorage(), "board" + POSTFIX + ".json");
	}

	public File getSyncTimestampFile() {
		return new File(getCurrentProfileStorage(), "tstamp" + POSTFIX);
	}

	public File getSyncOriginTimestampFile() {
		return new File(getCurrentProfileStorage(), "origin" + POSTFIX);
	}

	public File getFixedSymbolsFile() {
		return new File(getCurrentProfileStorage(), "fixed_board" + POSTFIX + ".json");
	}

	/**
	 * Returns a directory path only; neither this getter nor getAudioDir creates the directory.
	 */
	public File getImagesFile() {
		return new File(getCurrentProfileStorage(), "images");
	}

	public File getAudioDir() {
		return new File(getCurrentProfileStorage(), "audio");
	}

	public String getProfileName() {
		return profileName;
	}



	/**
	 * Returns the live list, so changes made by callers alter this manager's state.
	 */
	public List<ProfileDTO> getProfiles() {
		return profiles;
	}

	public List<ProfileDTO> getConnectedProfiles() {
		return connectedProfiles;
	}

	public void saveProfileList(List<ProfileDTO> profiles, List<ProfileDTO> connected){
		// Preferences are written before the in-memory lists change, and ContentChanged is posted
		// last.
		preferencesManager.profiles().put(ToStringHelper.getGson().toJson(profiles));
		preferencesManager.connectedProfiles().put(ToStringHelper.getGson().toJson(connected));
		this.profiles.clear();
		this.profiles.addAll(profiles);
		this.connectedProfiles.clear();
		this.connectedProfiles.addAll(connected);
		notifyContentChanged();
	}
	
	/**
	 * Owned profiles win over connected ones. Example: owned ids [] and connected ids [7, 9]
	 * selects "7". With both lists empty the name becomes null and no ProfileChanged is posted.
	 */
	public void setDefaultProfile(){
		if(profiles.isEmpty()){
			if(connectedProfiles.isEmpty()){
				profileName = null;
				log("No default profile!");
				return;
			}else{
				setCurrentProfile("" + connectedProfiles.get(0).getId());
			}
		}else{
			setCurrentProfile("" +profiles.get(0).getId());
		}
		log("Default Profile set to " + profileName);
	}

	public File getImageFile(String hash) {
		return new File(getImagesFile(), hash);
	}

	public void ping() {
		setDefaultProfile();
	}

	public boolean hasAnyProfile() {
		return countProfiles() > 0;
	}

	private boolean loadingProfiles;

	public boolean isLoadingProfiles() {
		return loadingProfiles;
	}

	/**
	 * Ignored while a load is in progress; the flag clears in onSuccess or onError.
	 */
	public void loadProfiles(){
		if(isLoadingProfiles()){
			return;
		}
		loadingProfiles = true;
		loadProfilesBkg();
	}

	protected void loadProfilesBkg() {
		try {
			// Both requests must succeed; if either throws an ApiException, nothing is saved.
			onSuccess(restClient.getApi().getProfiles(), restClient.getApi().getConnectedProfiles());
		} catch (ApiException e) {
			onError(e);
		}

	}

	/**
	 * Only clears the flag; the existing lists stay as they were.
	 */
	protected void onError(ApiException e) {
		loadingProfiles = false;
	}

	protected void onSuccess(List<ProfileDTO> profiles, List<ProfileDTO> connected) {
		loadingProfiles = false;
		// Read before saving so that HasProfiles is posted only on a move from zero to some
		// profiles. For example, 0 before and 2 after posts it, while 1 before does not.
		boolean hadProfiles = hasAnyProfile(); 
		saveProfileList(profiles, connected);
		if(!hadProfiles && hasAnyProfile()){
			notifyHasProfiles();
		}
	}

	/**
	 * Skipped while profiles load. It sends the current profile name, which may be null if no
	 * default was set.
	 */
	public void restoreBoardsForProfile() {
		if(isLoadingProfiles()){
			return;
		}
		restoreBoardsBkg(getProfileName());
	}

	protected void restoreBoardsBkg(String profileName) {
		try {
			restClient.getApi().restoreBoards(profileName);
			onRestoreSuccess();
		} catch (Exception e) {
			onRestoreError(e);
		}
	}

	protected void onRestoreError(Exception e) {
		Timber.d("Boards restoration error: " + e.getMessage());
		bus.post(new RestoreBoardError());
	}

	protected void onRestoreSuccess() {
		Timber.d("Default boards restored in the remote server");
		bus.post(new RestoreBoardSuccess());
	}

	private class ProfileData {
		private String hash;
		private String name;
	}

	public int countProfiles() {
		// Counts owned and connected profiles together.
		return profiles.size() + connectedProfiles.size();
	}

	public void setCurrentProfile(long id) {
		setCurrentProfile("" + id);
	}


	private void notifyHasProfiles() {
		bus.post(new HasProfiles());
	}
	
	private void notifyProfileChanged() {
		bus.post(new ProfileChanged());
	}

	public void setCurrentProfile(String profileName) {
		// A null name fails here before any state changes.
		Assert.assertNotNull(profileName);
		this.profileName = profileName;
		// The directory is made before ProfileChanged is posted, so listeners can use the file
		// getters at once.
		setCurrentProfileStorage();
		notifyProfileChanged();
	}

	public class HasProfiles {

	}

	public class ProfileChanged {

	}

	public class RestoreBoardError {}

	public class RestoreBoardSuccess {}

	private void notifyContentChanged() {
		bus.post(new ContentChanged());
	}

	public class ContentChanged {
		
	}
}
