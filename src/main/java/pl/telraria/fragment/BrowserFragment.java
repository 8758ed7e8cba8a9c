/*
 * Lets the user browse packets of symbols and either return one symbol or collect several and
 * return them as boards. At home, each available packet is shown as a folder symbol whose id is
 * its list index. Opening one starts a folder path whose root has id -9, and each deeper folder
 * adds an entry. The symbols of the last folder on the path are loaded from the packets manager
 * into currentFolderSymbols, which the grid reads through getItem and countItems. The breadcrumb
 * fragment reads the same path through the getPathLevel methods. Results go to the target
 * fragment, which must implement BrowserFragmentListener.
 */
package pl.telraria.fragment;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

import pl.telraria.adapter.UniversalAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.AvailablePacketsManager;
import pl.telraria.model.Board;
import pl.telraria.model.DisplayableModel;
import pl.telraria.model.Folder;
import pl.telraria.model.PacketInfo;
import pl.telraria.model.Symbol;
import pl.telraria.utils.SymbolUtils;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Toolbar;

import timber.log.Timber;

public class BrowserFragment extends BaseFragment implements UniversalAdapter.Provider, BoardNavigationFragment.NavigationProvider, SymbolSearchFragment.OnSymbolSelectedListener {

    protected AvailablePacketsManager packetsManager;
    protected SymbolUtils symbolUtils;
    protected Toolbar toolbar;
    protected ToastUtils toastUtils;
    /**
     * When true, tapping a symbol only toggles its selection, and the add and select-all actions
     * are shown. When false, tapping a symbol returns it at once.
     */
    protected boolean selectable;

    /**
     * Time of the last accepted click, used by symbolClicked to ignore taps that come less than
     * 200 ms apart.
     */
    long lastClickTime ;

    protected String currentPacketName;
    //used when in packet
    final LinkedList<Folder> path = Lists.newLinkedList();

    private MenuItem addMenuItem;
    private MenuItem selectAllMenuItem;

    private BoardNavigationFragment boardNavigationFragment;
    private SymbolGridFragment symbolGridFragment;

    private final static String NAVI_TAG = BrowserFragment.class.getName() + "_navi_tag";
    private final static String BOARD_TAG = BrowserFragment.class.getName() + "_board_tag";

    /**
     * Kept free of duplicates by onCheckChanged; selectAll either fills it or empties it.
     */
    private final List<Symbol> selectedSymbols = Lists.newArrayList();

    /**
     * Wires the toolbar and its three menus, attaches the navigation and grid child fragments, and
     * pads the board above the system bars on API 35 and later. In non-selectable mode it opens
     * symbol search after the toolbar is laid out. Finally it posts a click on a folder with id 0.
     * Because the path is still empty, that click opens the packet at index 0.
     */
    protected void setup() {
        toolbar.setNavigationOnClickListener(v -> {
            if (canGoBack()) {
                goBack();
            } else {
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.add);
        addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        addMenuItem.setVisible(selectable);
        toolbar.inflateMenu(R.menu.select_all);
        selectAllMenuItem = toolbar.getMenu().findItem(R.id.menu_select_all);
        selectAllMenuItem.setVisible(selectable);
        toolbar.inflateMenu(R.menu.search);
        toolbar.setOnMenuItemClickListener(new androidx.appcompat.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_add) {
                    copySelected();
                    return true;
                } else if (itemId == R.id.menu_select_all) {
                    toastUtils.dev("cl");
                    selectAll();
                    return true;
                } else if (itemId == R.id.search) {
                    getMainActivity().showSymbolSearch(BrowserFragment.this, selectable, 1);
                    return true;
                }
                return false;
            }
        });
        boardNavigationFragment = (BoardNavigationFragment) ensureFragment(R.id.navigation, BoardNavigationFragment_.builder().build(), NAVI_TAG);
        symbolGridFragment = (SymbolGridFragment) ensureFragment(R.id.board, SymbolGridFragment_.builder().build(), BOARD_TAG);
        symbolGridFragment.setSelectable(selectable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View view = getView();
            if (view != null) {
                View board = view.findViewById(R.id.board);
                if (board != null) {
                    ViewCompat.setOnApplyWindowInsetsListener(board, (v, insets) -> {
                        v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                        return WindowInsetsCompat.CONSUMED;
                    });
                }
            }
        }
        if(!selectable){
            toolbar.post(() -> getMainActivity().showSymbolSearch(this, selectable, 1));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Symbol symbol = new Symbol();
                symbol.setId(0L);
                symbol.setFolder(true);
                symbolClicked(symbol);
            }
        });
    }

    /**
     * Acts as a toggle: with nothing selected it selects every symbol in the current folder;
     * otherwise it clears the whole selection.
     */
    private void selectAll() {
        if(selectedSymbols.isEmpty()){
            selectedSymbols.addAll(currentFolderSymbols);
        } else {
            selectedSymbols.clear();
        }
        symbolGridFragment.update();
        updateMenuItems();
        toastUtils.dev("sel " + selectedSymbols.size());
    }

    /**
     * Does nothing without a target fragment. Otherwise the listener is fetched before the
     * fragment removes itself, and the selection is converted to boards through symbolUtils and
     * passed on.
     */
    private void copySelected() {
        if(getTargetFragment() != null){
            BrowserFragmentListener parent = getParent();
            removeSelf();
            parent.symbolsSelected(getTargetRequestCode(), symbolUtils.toBoard(selectedSymbols));
        }
    }

    /**
     * From the packet root (path size 1) this returns home. Deeper, it moves to the parent folder;
     * for example, path [root -9, A 5, B 7] calls navigateTo(5) and leaves [root, A].
     */
    @Override
    public void goBack() {
        if(path.size()==1){
            goHome();
        } else {
            navigateTo(path.get(path.size() - 2).getId());
        }
    }

    @Override
    public boolean canGoBack() {
        return isHome() == false;
    }

    private boolean isHome() {
        return path.isEmpty();
    }

    private void goHome(){
        currentPacketName = null;
        path.clear();
        update();
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
        updateMenuItems();
    }

    /**
     * Select-all stays disabled at home, where packets cannot be selected. Add is enabled only
     * while at least one symbol is selected.
     */
    private void updateMenuItems() {
        selectAllMenuItem.setEnabled(!isHome());
        addMenuItem.setEnabled(!selectedSymbols.isEmpty());
    }

    protected void update(){
        boardNavigationFragment.update();
        symbolGridFragment.update();
    }

    /**
     * Symbols of the folder at the end of path; refilled by loadCurrentFolderSymbols. It is not
     * cleared when going home.
     */
    final List currentFolderSymbols = Lists.newArrayList();

    /**
     * At home a fresh list is built on every call, with each packet's id set to its position. For
     * example, the third packet gets id 2, which symbolClicked uses to look the packet up again.
     */
    private List getSymbols(){
        if(isHome()){
            final List list = Lists.newArrayList();
            int index = 0;
            for (PacketInfo info : packetsManager.getPackets()) {
                list.add(Symbol.builder().id(index ).title(info.getTitle()).folder(true).image(info.getImage()).build());
                index++;
            }
            return list;
        }
        return currentFolderSymbols;
    }

    @Override
    public DisplayableModel getItem(int position) {
        return (Symbol) getSymbols().get(position);
    }

    @Override
    public int countItems() {
        return getSymbols().size();
    }

    /**
     * Returns null at home so packets show no check state; inside a packet it reports whether the
     * symbol is selected.
     */
    @Override
    public Boolean isChecked(Symbol item) {
        if(isHome()){
            return null;
        }
        return selectedSymbols.contains(item);
    }

    @Override
    public boolean isItemDraggable(Symbol model) {
        return false;
    }

    /**
     * Adding checks for the symbol first, so a repeated check does not duplicate it in the
     * selection.
     */
    @Override
    public void onCheckChanged(Symbol data, boolean isChecked) {
        log(" symbolsSelected onCheckChanged to " + isChecked + ", size before " + selectedSymbols.size());
        if(isChecked){
            if(!selectedSymbols.contains(data)){
                selectedSymbols.add(data);
            }
        } else {
            selectedSymbols.remove(data);
        }
        log(" symbolsSelected onCheckChanged to " + isChecked + ", size after " + selectedSymbols.size());
        updateMenuItems();
    }

    private void log(String s) {
        Timber.d("BRSFR %s", s);
    }

    @Override
    public void onSearchClicked() {

    }

    @Override
    public RecyclerViewDragDropManager getDragManager() {
        return null;
    }

    @Override
    public void onKeyboardItemBind(long model, EditText keyboard) {

    }

    @Override
    public void onSymbolSelected(int target, Symbol symbol) {
        setResult(symbol);
    }

    @Override
    public void onSymbolsSelected(int target, List<Board> boards) {
        getParent().symbolsSelected(getTargetRequestCode(), boards);
    }

    /**
     * Never reached in normal use, because isItemDraggable always returns false; calling it throws
     * an assertion error.
     */
    @Override
    public void moveItem(int from, int to) {
        Assert.fail();
    }

    @Override
    public void removeItem(int position) {

    }

    @Override
    public void itemClicked(View view, DisplayableModel data) {
        if(data instanceof Symbol){
            symbolClicked((Symbol)data);
        }
    }

    public interface BrowserFragmentListener {
        void symbolSelected(int target, Symbol symbol);
        void symbolsSelected(int target, List<? extends DisplayableModel> symbols);
    }

    @Override
    public void dismiss() {
        removeSelf();
    }

    /**
     * Flow: taps within 200 ms of the last accepted one are ignored. A non-folder symbol is
     * returned only in non-selectable mode. At home, the folder id is used as a packet index, and
     * an out-of-range id falls back to the first packet. Tapping the folder already shown does
     * nothing. Any other folder is pushed onto the path, and its symbols are loaded.
     */
    public void symbolClicked(Symbol symbol) {
        if(System.currentTimeMillis() - lastClickTime < 200L){
            Timber.i("symbol clicked (ignored) " + symbol);
            return;
        }
        Timber.i("symbol clicked " + symbol);
        lastClickTime = System.currentTimeMillis();
        if(symbol.isFolder() == false){
            if(!selectable){
                setResult(symbol);
            }
            return ;
        }
        if(isHome()){
            PacketInfo packet;
            try {
                packet = packetsManager.getPackets().get((int)symbol.getId());
            } catch (IndexOutOfBoundsException e){
                packet = packetsManager.getPackets().get(0);
            }
            gotoPacketRoot(packet);
            updateMenuItems();
            return ;
        }
        if(path.getLast().getId() == symbol.getId()){
            return ;
        }
        path.add(Folder.builder().title(symbol.getTitle()).image(symbol.getImage()).id(symbol.getId()).build());
        try {
            loadCurrentFolderSymbols();
        } catch (NullPointerException e){

        }
        update();
    }

    /**
     * Without a target fragment, the symbol is only shown in a developer toast.
     */
    private void setResult(Symbol symbol) {
        if(getTargetFragment() != null){
            BrowserFragmentListener parent = getParent();
            removeSelf();
            parent.symbolSelected(getTargetRequestCode(), symbol);
        } else {
            toastUtils.dev("clicked " + symbol.getTitle());
        }
    }

    private BrowserFragmentListener getParent() {
        return (BrowserFragmentListener) getTargetFragment();
    }

    /**
     * Requires a non-empty path and a current packet name, because it loads the symbols of the
     * last folder on the path.
     */
    private void loadCurrentFolderSymbols() {
        currentFolderSymbols.clear();
        currentFolderSymbols.addAll(packetsManager.getPacketSymbols(currentPacketName, path.getLast().getId()));
        updateMenuItems();
    }

    /**
     * Resets the path to one root entry with id -9, which navigateTo recognises to reload this
     * root.
     */
    private void gotoPacketRoot(PacketInfo packet){
        currentPacketName = packet.getName();
        path.clear();
        path.add(Folder.builder().title(packet.getTitle()).image(packet.getImage()).id(-9L).build());
        loadCurrentFolderSymbols();
        update();
    }

    @Override
    public void navigateHome() {
        goHome();
    }

    /**
     * Id -9 rebuilds the packet root from currentPacketName. Any other id must already be on the
     * path: the path is cut back to that folder, inclusive. For example, navigating to 5 on [root,
     * 5, 7, 9] leaves [root, 5] and reloads its symbols.
     */
    @Override
    public void navigateTo(final long id) {
        if(id == -9){
            gotoPacketRoot(packetsManager.getPacket(currentPacketName));
            return ;
        }
        if(path.getLast().getId() == id){
            return ;
        }
        toastUtils.dev("navi to " + id);
        int indexOf = Iterables.indexOf(path, new Predicate<Folder>() {
            @Override
            public boolean apply(Folder folder) {
                return id == folder.getId();
            }
        });
        ArrayList<Folder> folders = Lists.newArrayList(path.subList(0, indexOf + 1));
        path.clear();
        path.addAll(folders);
        loadCurrentFolderSymbols();
        update();
    }

    /**
     * The three path-level methods give the breadcrumb fragment the path's length and each entry's
     * id and title, in order from the root.
     */
    @Override
    public int getPathLevelCount() {
        return path.size();
    }

    @Override
    public Long getPathLevelId(int position) {
        return path.get(position).getId();
    }

    @Override
    public String getPathLevelTitle(int position) {
        return path.get(position).getTitle();
    }

    @Override
    public float getBoardAlpha(Board board) {
        return 1;
    }
}
