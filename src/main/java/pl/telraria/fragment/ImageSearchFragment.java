/*
 * Runs an image search dialog over SearchImagesManager, which holds the results and does the
 * searching, paging and downloading. setup wires the manager, grid and adapter, and the adapter
 * then reads titles, URLs and the count back through the ImagesProvider methods at the end of the
 * class. Event bus messages from the manager drive the screen: StateChanged saves the searches
 * left and toggles the spinners, ContentChanged refreshes the grid, and OnFileSaved completes a
 * pending pick. selectedIndex and selectedTitle carry a click over to those handlers.
 */
package pl.telraria.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.ImagesAdapter;
import pl.telraria.app.R;
import pl.telraria.decorator.ItemSpaceGrid;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.SearchImagesManager;
import pl.telraria.manager.SearchImagesManager_;
import pl.telraria.model.SearchImageResultItem;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Toolbar;

/**
 * Dialog searching images on the internet through SearchImagesManager, which pages the results as
 * the grid reaches its end. A clicked image is downloaded and saved; the saved file goes, with its
 * index and title, to the target fragment's OnImageSelectedListener. The daily search limit is kept
 * in preferences between runs.
 */
public class ImageSearchFragment extends BaseDialogFragment implements ImagesAdapter.ImagesProvider {

    protected View clearQuery;
    protected EditText query;
    protected View loading;
    protected View downloading;
    protected Toolbar toolbar;
    protected RecyclerView recyclerView;

    protected PreferencesManager_ preferencesManager;
    protected AndroidUtils androidUtils;
    protected ImagesAdapter adapter;
    protected ItemSpaceGrid itemSpaceGrid;
    protected ToastUtils toastUtils;

    protected SearchImagesManager searchImagesManager;

    /**
     * The clicked image while its download runs; null when none is awaited.
     */
    private Integer selectedIndex;
    private String selectedTitle;

    public interface OnImageSelectedListener {
        void onImageSelected(int index, String url, String name);
    }

    protected void setup() {
        searchImagesManager = SearchImagesManager_.getInstance_(getActivity());
        // A stored count of searches left wins; the per-day resource value is used only when
        // preferences hold none, so the limit carries across restarts.
        searchImagesManager.setSearchesLimit(preferencesManager.searchesLeftPersistent()
                .getOr(getResources().getInteger(R.integer.searches_limit_per_day)));
        toolbar.setTitle(R.string.image_search_title);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        adapter.setProvider(this);
        // Four columns on tablets, three on phones.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), tablet ? 4 : 3));
        itemSpaceGrid.configure(recyclerView);
        recyclerView.setAdapter(adapter);
        clearQuery.setVisibility(View.GONE);
        query.requestFocus();
        AndroidUtils.showKeyboard(query);
        // The manager may already be loading or hold results, so the spinners and grid are drawn
        // from its state at once.
        update();
    }

    protected void query() {
        // getQuery trims, so a field of only spaces still hides the clear button.
        clearQuery.setVisibility(TextUtils.isEmpty(getQuery()) ? View.GONE : View.VISIBLE);
        searchImagesManager.postReload(getQuery());
    }

    protected boolean onEditorActionsOnHelloTextView(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action runs a search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            // Returning true consumes the search action; any other action returns false and keeps
            // the editor's default handling.
            return true;
        }
        return false;
    }

    private void search() {
        // While searching is locked the user only gets a toast; the keyboard stays up and no
        // request is made.
        if (searchImagesManager.isSearchingLocked()) {
            toastUtils.displayLong(getString(R.string.image_search_locked));
            return;
        }
        androidUtils.hideKeyboard(query);
        searchImagesManager.search(getQuery());
    }

    protected void clearQuery() {
        query.setText(null);
        AndroidUtils.showKeyboard(query);
    }

    private String getQuery() {
        // Surrounding whitespace is dropped, e.g. "  cats " becomes "cats".
        return query.getText().toString().trim();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes posted while paused were missed.
        update();
    }

    @Override
    public void onDestroyView() {
        androidUtils.hideKeyboard(query);
        super.onDestroyView();
    }

    protected void update() {
        updateState();
        adapter.notifyDataSetChanged();
    }

    private void updateState() {
        loading.setVisibility(searchImagesManager.isLoading() ? View.VISIBLE : View.GONE);
        downloading.setVisibility(searchImagesManager.isDownloading() ? View.VISIBLE : View.GONE);
    }

    protected void update(int index, int count) {
        // Marks only appended cells as new, e.g. start 20 and count 10 insert positions 20 to 29,
        // so earlier cells keep their place.
        adapter.notifyItemRangeInserted(index, count);
    }

    @Subscribe
    public void onEvent(SearchImagesManager.StateChanged event) {
        // Written on every state change, so the count left after each search is what the next
        // setup reads.
        preferencesManager.searchesLeftPersistent().put(searchImagesManager.getSearchesLimit());
        if (searchImagesManager.isCustomSearchAPIError()) {
            // The flag is reset after reading, so the error toast shows once per failure and not
            // on each later state change.
            searchImagesManager.setCustomSearchAPIError(false);
            toastUtils.displayShort(getString(R.string.image_search_error));
        }
        // A download error is reported only while a pick is pending; clearing selectedIndex makes
        // a later OnFileSaved for that pick be ignored.
        if (selectedIndex != null && searchImagesManager.hasDownloadError()) {
            selectedIndex = null;
            toastUtils.displayShort(searchImagesManager.getDownloadError());
        }
        updateState();
    }

    @Subscribe
    public void onEvent(SearchImagesManager.ContentChanged event) {
        if (event.hasDetails()) {
            update(event.getStart(), event.getCount());
        } else {
            update();
        }
    }

    @Subscribe
    public void onEvent(SearchImagesManager.OnFileSaved event) {
        // Saves not started by a click here, or already delivered, are ignored.
        if (selectedIndex == null) {
            return;
        }
        int index = selectedIndex;
        selectedIndex = null;
        // The listener is read before dismiss() and told after it.
        OnImageSelectedListener listener = (OnImageSelectedListener) getTargetFragment();
        dismiss();
        // The saved file goes in the url parameter; selectedTitle is not cleared and still holds
        // the clicked item's title.
        listener.onImageSelected(index, event.getFile(), selectedTitle);
    }

    @Override
    public void onImageClicked(int position) {
        SearchImageResultItem item = searchImagesManager.get(position);
        // A second click before the save replaces both index and title, so the last click is the
        // one delivered.
        selectedIndex = position;
        selectedTitle = item.getTitle();
        searchImagesManager.download(item.getUrl());
    }

    @Override
    public String getImageTitle(int position) {
        return searchImagesManager.get(position).getTitle();
    }

    @Override
    public String getImageUrl(int position) {
        return searchImagesManager.get(position).getUrl();
    }

    @Override
    public int getCount() {
        return searchImagesManager.countImages();
    }
}
