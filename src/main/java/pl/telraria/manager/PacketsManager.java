/*
 * Downloads every packet the server lists and stores each one on disk in order: first the packet's
 * index file, then each symbol image it names, then a confirmation marker file. Once every packet
 * has finished, it records the set of packet names in preferences. getPackets sets the working
 * flag and starts getPacketsBkg. A run ends through onSuccess or onDownloadError, which clear the
 * flag and post Changed, while DownloadStats events report per-symbol progress. Queries such as
 * hasAllPackets compare those stored names with the packets StorageManager reports as available.
 */
package pl.telraria.manager;

import android.net.Uri;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import pl.telraria.app.App;
import pl.telraria.model.PacketDTO;
import pl.telraria.model.PacketInfo;
import pl.telraria.model.PacketResponse;
import pl.telraria.model.SymbolDTO;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToStringHelper;

import retrofit.client.Response;

import timber.log.Timber;

public class PacketsManager {

	protected App context;

	protected PreferencesManager_ preferencesManager;

	protected RestClient restClient;


	protected EventBus bus;

	protected ErrorManager errorManager;

	protected Strings strings;

	protected StorageManager storageManager;

	/**
	 * Error text for the last failed run; reset to null when a new run starts.
	 */
	private String error;
	/**
	 * True from getPackets until onSuccess or onDownloadError, and used to refuse a second
	 * overlapping run.
	 */
	private boolean working;

	public boolean isWorking() {
		return working;
	}

	public void getPackets() {
		// Callers that may overlap a running download use maybeDownloadPackets, which returns
		// instead of reaching this throw.
		if(working){
			throw new RuntimeException();
		}
		working = true;
		error = null;
		// Posted before the download begins, so listeners see working as true and the cleared
		// error.
		notifyChanged();
		getPacketsBkg();
	}

	protected void getPacketsBkg() {
		try {
			List<PacketResponse> packetResponses = restClient.getApi().getPackets();
			for (PacketResponse packet : packetResponses) {
				log("packet " + packet.toString());
				log("ver resp" + restClient.getApi().getPacketVersion(packet.getName()));

				// The index is written to disk first and then parsed back from that file, so
				// getPacket later reads the same copy.
				Response packetResponse = restClient.getApi().getPacketBodyAsString(packet.getName());
				File file = storageManager.getCommonPacketFile(packet.getName());
				storageManager.saveToFile(file, packetResponse);
				PacketDTO packetDTO = readPacketIndex(file);
				log("PacketDTO.symbol " + packetDTO.countSymbols());
				int total = packetDTO.getSymbolsIndex().size();
				int i = 0;
				for (SymbolDTO symbol : packetDTO.getSymbolsIndex()) {
					i++;
					log("download "  + symbol.getImage());
					// Image requests use the URI authority of the symbol's image, while the local
					// file is looked up by the full image string.
					String imageHash = getImageHash(symbol.getImage());
					File imageFile = storageManager.getCommonPacketImageFile(symbol.getImage());
					// Images already on disk are not fetched again, but they still count toward
					// progress.
					if (!imageFile.exists()) {
						// up to 3 attempts, retrying only on network errors
						int counter = 3;
						// When all three attempts fail, the loop exits with no file written and
						// processing moves on to the next symbol.
						while (counter > 0) {
							try {
								storageManager.saveToFile(imageFile, restClient.getApi().getPacketImage(imageHash));
								break;
							} catch (ApiException e) {
								if (e.getType() == ApiException.Type.Network) {
									counter--;
									sleep(2000);
								} else {
									// Any other error type ends the whole run through the outer
									// catch.
									throw e;
								}
							}
						}
					}
					log("done!");
					// Example: an index with 3 symbols posts 1/3, 2/3 and 3/3, in that order.
					updateStats(i, total);
				}
				File confirmFile = storageManager.getCommonPacketConfirmFile(packet.getName());
				// The marker is made only after every symbol was handled. A plain RuntimeException
				// thrown here is neither of the caught types, so it propagates out of this method.
				if (!confirmFile.exists() && !confirmFile.createNewFile()) {
					throw new RuntimeException("cant create confirmation file");
				}
				onPacketReady(packet.getName());
			}
			// Names are saved only after every packet has finished, so a failure part way through
			// leaves the previously stored set unchanged.
			Set<String> packetNames = Sets.newHashSet();
			for (PacketResponse packet : packetResponses) {
				packetNames.add(packet.getName());
			}
			onSuccess(packetNames);
		} catch (ApiException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
			onDownloadError(e);
		} catch (IOException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
			// I/O failures are wrapped as an Unknown ApiException so that both failure paths share
			// onDownloadError.
			onDownloadError(new ApiException(ApiException.Type.Unknown, e));
		}
	}

	protected void onDownloadError(ApiException e) {
		this.error = errorManager.getErrorText(e);
		working = false;
		notifyChanged();
		log("on error");
	}

	public String getError() {
		return error;
	}

	/**
	 * An interrupt is only printed; the wait is cut short and the retry goes ahead.
	 */
	private void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected void updateStats(int i, int total) {
		bus.post(new DownloadStats(i, total));
	}

	private PacketDTO readPacketIndex(File symbolsdirs) throws IOException {
		Gson gson = ToStringHelper.getGson();
		return gson.fromJson(FileUtils.readFileToString(symbolsdirs), PacketDTO.class);
	}

	private String getImageHash(String image) {
		return Uri.parse(image).getAuthority();
	}

	private File getImageFile(String hash) {
		return new File(context.getFilesDir(), hash);
	}

	public List<PacketInfo> getAllPackets() {
		return storageManager.getAllPackets();
	}

	public List<PacketInfo> getAvailablePackets() {
		// Keeps only the entries whose isAvailable returns true.
		return Lists.newArrayList(Iterables.filter(getAllPackets(), PacketInfo::isAvailable));
	}

	public PacketDTO getPacket(String name) {
		try {
			return readPacketIndex(storageManager.getCommonPacketFile(name));
		} catch (IOException e) {
			// Read failures become unchecked, so callers get no IOException to handle.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Example: required {a, b} and available {a, b, c} gives true. An empty required set gives
	 * false even though containsAll would pass, so nothing counts as complete before a first
	 * successful download or after clearPackets.
	 */
	public boolean hasAllPackets() {
		Set<String> required = preferencesManager.packetNames().getOr(Sets.newHashSet());
		List<PacketInfo> all = getAvailablePackets();
		Set<String> availableNames = Sets.newHashSet();
		for (PacketInfo pi : all) {
			availableNames.add(pi.getName());
		}
		log("HASALL required " +  ToStringHelper.toJson(required));
		log("HASALL availableNames " +  ToStringHelper.toJson(availableNames));
		boolean result = availableNames.containsAll(required);
		log("HASALL result " +  result);
		return (result && !required.isEmpty());
	}

	public void maybeDownloadPackets() {
		if(isWorking()){
			return;
		}
		getPackets();
	}

	/**
	 * Called after each packet's confirmation file exists; it does nothing here.
	 */
	protected void onPacketReady(String name) {
	}

	protected void onSuccess(Set<String> packetNames) {
		// The stored set replaces the previous one rather than merging with it.
		preferencesManager.packetNames().put(packetNames);
		working = false;
		notifyChanged();
		log("on success");
	}

	private void log(String s) {
		Timber.i("PACMAN " + s);
	}

	private void notifyChanged() {
		bus.post(new Changed());
	}

	/**
	 * Only the stored names are removed; downloaded files stay on disk. This is skipped while a
	 * download runs.
	 */
	public void clearPackets() {
		if(isWorking()){
			return;
		}
		preferencesManager.packetNames().remove();
		notifyChanged();
	}

	public class Changed {
	}

	public class DownloadStats {
		private int downloaded;
		/**
		 * Symbol count of the current packet's index, not a total across all packets; downloaded
		 * counts from 1 up to this value.
		 */
		private int all;

		public DownloadStats(int downloaded, int all) {
			super();
			this.downloaded = downloaded;
			this.all = all;
		}

		public int getAll() {
			return all;
		}

		public int getDownloaded() {
			return downloaded;
		}
	}
}
