/*
 * Builds and caches per-packet views of the symbol packets that PacketsManager supplies: a flat
 * symbol list, an index from symbol id to symbol, and a folder tree keyed by folder id. Each cache
 * fills the first time a packet is requested. The symbol index must exist before folders are
 * built, because folder contents are looked up through it. getPacketSymbols with a folder id
 * returns that folder's subfolders followed by its symbols, each group sorted by name. A
 * PacketsManager.Changed event empties the caches, so the next request reloads from
 * PacketsManager.
 */
package pl.telraria.manager;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.model.Folder;
import pl.telraria.model.FolderDTO;
import pl.telraria.model.PacketDTO;
import pl.telraria.model.PacketInfo;
import pl.telraria.model.PacketSymbol;
import pl.telraria.model.Symbol;
import pl.telraria.model.SymbolDTO;
import pl.telraria.utils.EventBus;

import timber.log.Timber;

public class AvailablePacketsManager {

	/**
	 * The packet's top folder is stored under this key, whatever id its DTO carries, and a null
	 * folder id in lookups means this folder.
	 */
	public static final long ROOT_FOLDER_ID = -9l;

	protected PacketsManager packetsManager;

	protected EventBus bus;

	/**
	 * Per packet name: every symbol of the packet's index, in index order, with a trailing
	 * bracketed part stripped from each title.
	 */
	private final Map<String, List<PacketSymbol>> packetSymbols = Maps.newHashMap();
	private final Map<String, Map<Long, List<PacketSymbol>>> packetFolderSymbol = Maps.newHashMap();
	/**
	 * Per packet name: symbol id to the same PacketSymbol objects held in packetSymbols; folders
	 * take their symbols from here.
	 */
	private final Map<String, Map<Long, PacketSymbol>> packetIdSymbol = Maps.newHashMap();
	/**
	 * Per packet name: folder id to its built Folder, covering the root and every nested folder.
	 */
	private final Map<String, Map<Long, Folder>> packetFolders = Maps.newHashMap();
	int i = 0;

	protected void setup() {
		// Registering lets onEvent receive PacketsManager.Changed; the subclass's init_ calls this
		// only after the fields are injected.
		bus.register(this);
	}

	private void clearState() {
		packetSymbols.clear();
		packetIdSymbol.clear();
		packetFolders.clear();
	}

	/**
	 * Recursively maps each folder id that has a symbol list to newly built PacketSymbols,
	 * descending into subfolders depth first; titles are copied as given.
	 */
	private void scanFolders(FolderDTO input, Map map) {
		if (input.getSymbols() != null) {
			map.put(input.getId(), Lists.newArrayList(Iterables.transform(input.getSymbols(), new Function<SymbolDTO, PacketSymbol>() {
				@Override
				public PacketSymbol apply(SymbolDTO symbol) {
					return PacketSymbol.builder().id(symbol.getId()).image(symbol.getImage()).spokenName(symbol.getSpokenName()).tags(symbol.getTags()).title(symbol.getTitle()).build();
				}
			})));
		}
		if (input.getFolders() != null) {
			for (FolderDTO subfolder : input.getFolders()) {
				scanFolders(subfolder, map);
			}
		}
	}

	public List<PacketInfo> getPackets() {
		return packetsManager.getAvailablePackets();
	}

	/**
	 * Guava's Iterables.find throws NoSuchElementException when no available packet has this name.
	 */
	public PacketInfo getPacket(final String packetName) {
		return Iterables.find(getPackets(), new Predicate<PacketInfo>() {
			@Override
			public boolean apply(PacketInfo input) {
				return packetName.equals(input.getName());
			}
		});
	}

	/**
	 * The first call for a packet builds both the list and the id index; later calls return the
	 * cached list until a Changed event clears it.
	 */
	public List<PacketSymbol> getPacketSymbols(final String packetName) {
		if (!packetSymbols.containsKey(packetName)) {
			cacheSymbols(packetName);
		}
		return packetSymbols.get(packetName);
	}

	/**
	 * Folders come first, then symbols, each group sorted on its own. The symbols are sorted in
	 * place inside the cached Folder, so the cached order changes too. Example: subfolders Zoo and
	 * Animals with symbols Dog and Cat give Animals, Zoo, Cat, Dog.
	 */
	public List getPacketSymbols(final String packetName, final Long folderId) {
		long start = System.currentTimeMillis();
		Timber.i("get folders and symbols for " + packetName + "/" + folderId);
		List result = Lists.newArrayList();
		result.addAll(getPacketFolders(packetName, folderId));
		Collections.sort(result, Symbol.SymbolNameComparator);

		// This lookup relies on getPacketFolders, called above, having built the packet's folder
		// map.
		List symbols = packetFolders.get(packetName).get(folderId == null ? ROOT_FOLDER_ID : folderId).getSymbols();
		Collections.sort(symbols, Symbol.SymbolNameComparator);

		result.addAll(symbols);
		Timber.i("get folders and symbols for " + packetName + "/" + folderId + " time " + (System.currentTimeMillis() - start) + " ms");
		return result;
	}

	private List<Folder> getPacketFolders(final String packetName, Long folderId) {
		if (folderId == null) {
			folderId = ROOT_FOLDER_ID;
		}
		// The symbol index is filled before folders are built, since cacheFolders resolves each
		// folder's symbols by id through packetIdSymbol.
		if (!packetFolders.containsKey(packetName)) {
			getPacketSymbols(packetName);
			cacheFolders(packetName);
		}
		Timber.i("FOLDER SCAN get " + folderId);
		return packetFolders.get(packetName).get(folderId).getFolders();
	}

	/**
	 * Maps every symbol in the packet's index once and fills the id map inside the transform.
	 * Lists.newArrayList walks Guava's lazy view, so the map is complete before it is stored.
	 */
	private void cacheSymbols(final String packetName) {
		final long s = System.currentTimeMillis();
		final PacketDTO packet = packetsManager.getPacket(packetName);
		final Map map = Maps.newHashMap();
		final ArrayList<PacketSymbol> symbols = Lists.newArrayList(Iterables.transform(packet.getSymbolsIndex(), new Function<SymbolDTO, PacketSymbol>() {
			@Override
			public PacketSymbol apply(SymbolDTO input) {
				PacketSymbol obj = PacketSymbol.builder().id(input.getId()).image(input.getImage()).spokenName(input.getSpokenName()).tags(input.getTags()).title(removeBrackets(input.getTitle())).build();
				map.put(obj.getId(), obj);
				return obj;
			}
		}));
		packetIdSymbol.put(packetName, map);
		packetSymbols.put(packetName, symbols);
		Timber.i("packet symbols index " + packetName + "/" + (System.currentTimeMillis() - s) + "ms");
	}

	/**
	 * Cuts a trailing parenthesised part, so "Cat (animal)" becomes "Cat". A title that does not
	 * end in ")" is returned unchanged, and null stays null.
	 */
	private String removeBrackets(String title) {
		if(title == null){
			return null;
		}
		if(title.endsWith(")")){
			return title.split("\\(")[0].trim();
		}
		return title;
	}

	/**
	 * Builds the whole folder tree from the packet's top folder, which gets ROOT_FOLDER_ID, and
	 * replaces any map already stored for the packet.
	 */
	private void cacheFolders(final String packetName) {
		final long s = System.currentTimeMillis();
		final PacketDTO packet = packetsManager.getPacket(packetName);
		Map<Long, Folder> folderMap = Maps.newHashMap();
		Timber.i("cacheFolders packetName=" + packetName + ", packet.getFolder()=" + packet.getFolder());
		cacheFolder(packetName, packet.getFolder(), ROOT_FOLDER_ID, folderMap);
		packetFolders.put(packetName, folderMap);
		Timber.i("packet folder index " + packetName + "/" + (System.currentTimeMillis() - s) + "ms");
	}

	/**
	 * Builds the Folder for input and, recursively, for every subfolder in DTO order. Children are
	 * put into nestedMap before their parent, and of two folders sharing an id only the last one
	 * put remains. A missing subfolder list becomes an empty list, so readers of getFolders need
	 * no null check.
	 */
	private Folder cacheFolder(final String packetName, final FolderDTO input, final long folderId, Map<Long, Folder> nestedMap) {
		final Folder target = Folder.builder().id(folderId).title(input.getName()).image(input.getImage()).folder(true).symbols(expandFolderSymbols(packetName, input.getSymbols())).build();
		if (input.getFolders() != null) {
			Timber.i("FOLDER SCAN of " + folderId);
			final List<Folder> subfolders = Lists.newArrayList();
			for (FolderDTO subfolder : input.getFolders()) {
				Timber.i("FOLDER SCAN of " + folderId + " " + subfolder.getName());
				subfolders.add(cacheFolder(packetName, subfolder, subfolder.getId(), nestedMap));
			}
			target.setFolders(subfolders);
		} else {
			target.setFolders(Lists.<Folder>newArrayList());
		}
		Timber.i("FOLDER SCAN put " + folderId + " " + target.getFolders().size());

		nestedMap.put(folderId, target);
		return target;
	}

	/**
	 * Resolves each folder symbol by id to the shared PacketSymbol from the packet index, so
	 * folder entries carry the stripped titles. The result is sorted by name, and it is empty when
	 * the folder has no symbol list.
	 */
	private List expandFolderSymbols(String packetName, List<SymbolDTO> symbols) {
		if (symbols == null) {
			return Lists.newArrayList();
		}
		List<PacketSymbol> resultSymbols = Lists.newArrayList();
		for (SymbolDTO folderSymbol : symbols) {
			resultSymbols.add(packetIdSymbol.get(packetName).get(folderSymbol.getId()));
		}
		Collections.sort(resultSymbols, PacketSymbol.SymbolNameComparator);
		return resultSymbols;
	}


	@Subscribe
	public void onEvent(PacketsManager.Changed event) {
		clearState();
	}
}
