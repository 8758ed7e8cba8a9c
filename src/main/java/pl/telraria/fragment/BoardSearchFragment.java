/*
 * Runs a search over boards and shows the first hit's folder path. setup() clears earlier results
 * and opens the keyboard on the query field; IME Next or Done starts a search, and the manager
 * answers with Changed events. Once loading stops, the query frame is hidden and the result frame
 * shows either a breadcrumb of the first result's path or, when nothing was found, closes itself
 * after three seconds. Tapping the result navigates through the parent BoardSearchListener and
 * removes the fragment after a fade.
 */
package pl.telraria.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import carbon.animation.AnimUtils;
import carbon.widget.LinearLayout;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import pl.telraria.adapter.NavigationAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.BoardSearchManager;
import pl.telraria.model.Board;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class BoardSearchFragment extends BaseFragment {
    protected EditText query;
    protected View queryFrame;
    protected LinearLayout resultFrame;

    protected NavigationAdapter navigationAdapter;
    protected ToastUtils toastUtils;
    protected AndroidUtils androidUtils;

    protected BoardSearchManager boardSearchManager;
    /**
     * Set once the fade-out has started, so later calls to removeSelfSoft skip the 600 ms delay
     * and remove at once.
     */
    boolean removing;

    protected BoardSearchListener getProvider() {
        return findParent(BoardSearchListener.class);
    }

    /**
     * Returns true for Next and Done so the editor action is consumed; other actions return false
     * and keep the default handling.
     */
    protected boolean onEditorActionsOnHelloTextView(TextView textView, int action, KeyEvent event) {

        switch (action) {
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:

                boardSearchManager.searchNow(getQuery());

                return true;
            default:
                return false;

        }

    }

    protected void resultFrame() {
        // Opens the folder that holds the first result; a result at the top level opens home.
        if (!boardSearchManager.getResults().isEmpty()) {
            // The last board in the path is the deepest; for a path of Animals then Dogs,
            // navigation goes to Dogs' id.
            final List<Board> path = boardSearchManager.getResults().get(0).getPath();
            if (path.isEmpty())
                getProvider().navigateHome();
            else
                getProvider().navigateTo(path.get(path.size() - 1).getId());
        }
        removeSelfSoft();
    }

    /**
     * The first call with a result frame fades it out and removes the fragment 600 ms later. A
     * call while that is pending, or with no frame bound, removes at once. The delayed lambda can
     * therefore still run after an earlier removal.
     */
    private void removeSelfSoft() {
        if (!removing && resultFrame != null) {
            removing = true;
            resultFrame.setOutAnimation(AnimUtils.Style.Fade);
            resultFrame.setVisibility(View.GONE);
            resultFrame.postDelayed(() -> {
                removeSelf();
            }, 600);

        } else {
            removeSelf();
        }
    }

    /**
     * The close button works in two steps: a non-empty query is cleared first, and only a press on
     * an empty query removes the fragment.
     */
    protected void searchInBoardClose() {
        if (!TextUtils.isEmpty(getQuery())) {
            query.setText("");
        } else {
            removeSelf();
        }
    }

    private String getQuery() {
        return query.getText().toString();
    }

    /**
     * Runs after the views are bound; clearing first means the manager starts without results from
     * an earlier search.
     */
    protected void setup() {
        boardSearchManager.clear();
        query.requestFocus();

        AndroidUtils.showKeyboard(query);


    }

    /**
     * The keyboard is hidden before super, while query is still bound; the subclass clears that
     * field only after this call returns.
     */
    @Override
    public void onDestroyView() {
        androidUtils.hideKeyboard(query);

        super.onDestroyView();
    }

    /**
     * Only checks for a view; there is nothing else to refresh here.
     */
    public void update() {
        if (getView() == null) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    /**
     * Events that arrive while loading are ignored, so the frames switch only once the manager has
     * finished.
     */
    @Subscribe
    public void onEvent(BoardSearchManager.Changed changed) {
        update();

        if (boardSearchManager.isLoading()) {
            return;
        }

        queryFrame.setVisibility(View.GONE);
        resultFrame.setVisibility(View.VISIBLE);

        Timber.i("BrdSearch results: " + boardSearchManager.getResults().size());

        // An empty result stays on screen for 3000 ms and then goes through the same soft removal
        // as a tap.
        if (boardSearchManager.getResults().isEmpty()) {
            resultFrame.postDelayed(() -> {
                removeSelfSoft();
            }, 3000);
            androidUtils.hideKeyboard(resultFrame);
        } else {
            // Clears the breadcrumb of any earlier result before the new path is added.
            resultFrame.removeAllViews();

            final BoardSearchManager.Result result = boardSearchManager.getResults().get(0);
            int i = 0;

            for (final Board board : result.getPath()) {
                Timber.i(" bs result " + board.getTitle());

                final View view = LayoutInflater.from(resultFrame.getContext()).inflate(R.layout.navigation_item, resultFrame, false);
                ((carbon.widget.TextView) view.findViewById(carbon.R.id.text)).setText(board.getTitle());
                resultFrame.addView(view);

                // i counts entries added so far, so separators go only between entries: a path of
                // three boards gets two separators and none after the last.
                if (++i < result.getPath().size()) {
                    final View separator = LayoutInflater.from(resultFrame.getContext()).inflate(R.layout.navigation_separator, resultFrame, false);
                    resultFrame.addView(separator);
                }

            }

            androidUtils.hideKeyboard(resultFrame);

        }
    }


    /**
     * Implemented by a parent found through findParent; navigateTo takes the id of the deepest
     * board in the first result's path.
     */
    public interface BoardSearchListener {
        void navigateHome();

        void navigateTo(long id);
    }


}
