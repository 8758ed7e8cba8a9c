/*
 * Shows a popup list of words from a grammar response, placed at a given point and kept inside the
 * root view. Tapping a word either hands it to the target fragment and closes the popup, or, when
 * the response names a next level, asks the grammar manager for that level. Replies arrive on the
 * event bus and replace the list only when their tag matches. When scanning is enabled and the
 * response has no next level, a handler re-posts runnable to step the highlight through the words,
 * optionally speaking each one, and waits while speech is running.
 */
package pl.telraria.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import carbon.widget.LinearLayout;
import carbon.widget.RelativeLayout;
import carbon.widget.TextView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.manager.GrammarManager;
import pl.telraria.manager.GrammarManagerProvider;
import pl.telraria.manager.ManagerProvider;
import pl.telraria.manager.SettingsManager;
import pl.telraria.manager.SynthManager;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

public class GrammarResultFragment extends BaseFragment {
    protected GrammarManager.GrammarResultResponse response;
    @Bean(GrammarManagerProvider.class)
    protected ManagerProvider grammarManager;
    @Bean
    protected Strings strings;
    @Bean
    protected ToastUtils toastUtils;
    @Bean
    protected SynthManager synthManager;
    @Bean
    protected SettingsManager settingsManager;

    protected LinearLayout list;
    protected ViewGroup container;

    /**
     * Index of the highlighted word; -1 means no word is highlighted yet.
     */
    protected int selectedPosition;
    /**
     * The tag is built from the Class object, so every instance of this fragment uses the same
     * tag.
     */
    private final String GRAMMAR_TAG = GrammarResultFragment.class + "_grammar_tag";
    protected long lastSelectionTime;

    protected int locationX;
    protected int locationY;
    @DimensionPixelSizeRes(R.dimen.grammar_popup_width)
    protected int popupWidth;

    /**
     * Created without a Looper argument, so it posts to the thread that constructs the fragment.
     */
    final Handler handler = new Handler();
    final long MIN_DELAY = 100; // 100ms minimum

    /**
     * One scan tick: move the highlight, then schedule the next tick. maybeStartScanIfNeeded skips
     * scheduling while speech runs, and the SayStatusChanged handler resumes it.
     */
    protected Runnable runnable = () -> {
        slog("runner");
        selectNextItem();
        maybeStartScanIfNeeded();
    };

    protected void setup() {
        Timber.i("L2 response passed " + response);

        getView().setOnClickListener(view -> removeSelf());

        processScanOnNewData();
    }

    public void update() {
        if (getView() == null) return;

        // Every row is rebuilt on each call so that the selected flag matches selectedPosition;
        // with -1, no row is selected.
        list.removeAllViews();
        int cnt = 0;
        for (GrammarManager.Word word : response.getWords()) {
            Timber.i("gr result " + word.getWord());
            View view = LayoutInflater.from(list.getContext()).inflate(R.layout.grammar_result_item, list, false);
            view.setOnClickListener(clicked-> wordClicked(word));
            ((TextView) view.findViewById(carbon.R.id.text)).setText(strings.transform(word.getWord(), settingsManager.getBoardSettings().getTextMod(), false));
            list.addView(view);
            view.setSelected((cnt++) == selectedPosition);
        }
    }

    private void reposition() {
        // The container stays hidden at the fixed popup width at 0,0 until relocate has measured
        // its real size.
        container.setVisibility(View.INVISIBLE);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        container.setLayoutParams(layoutParams);
        // Posting delays relocate until after the layout pass, when the container's width and
        // height are known.
        list.post(() -> relocate());
    }

    private void relocate() {
        // The view-binding subclass clears list when the view is destroyed, so a relocate posted
        // before that does nothing.
        if (list == null) return;

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(container.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        Timber.i("grammar wh: " + container.getWidth() + " " + container.getHeight());
        // Shifts the popup left by however far it runs past the right edge. For example, root
        // width 1000, container width 300 and locationX 800 give -100, so locationX becomes 700.
        // The shifted value is stored in the field.
        int extraHeight = getView().getWidth() - container.getWidth() - locationX;
        if (extraHeight < 0) {
            locationX = locationX + extraHeight;
        }
        extraHeight = getView().getHeight() - container.getHeight() - locationY;
        if (extraHeight < 0) {
            locationY = locationY + extraHeight;
        }
        layoutParams.leftMargin = locationX;
        layoutParams.topMargin = locationY;
        container.setLayoutParams(layoutParams);
        container.setVisibility(View.VISIBLE);
    }

    private void wordClicked(GrammarManager.Word word) {
        // A null next level means this is the final step, so the word goes to the target fragment;
        // otherwise the next level is requested and its reply arrives through onEvent.
        if (response.getNextLevel() == null) {
            getParent().addGrammarWord(word.getWord());
            removeSelf();
        } else {
            grammarManager.getGrammarManager().find(GRAMMAR_TAG, word, response.getNextLevel(), response.getGrammar());
        }
    }

    @Override
    protected void removeSelf() {
        if (getActivity() == null) return;

        // Removes the popup at once and allows state loss, so removal works even after the
        // activity has saved its state.
        getFragmentManager().
                beginTransaction()
                .remove(this)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
        reposition();
        maybeStartScanIfNeeded();
    }

    @Subscribe
    public void onEvent(SynthManager.SayStatusChanged sayStatusChanged) {
        maybeStartScanIfNeeded();
    }

    @Subscribe
    public void onEvent(MainActivity.MenuOpened menuOpened) {
        removeSelf();
    }

    @Subscribe
    public void onEvent(GrammarManager.GrammarResultResponse response) {
        // Other requesters' replies use the same event type; only those carrying this fragment's
        // tag are kept.
        if (!GRAMMAR_TAG.equals(response.getRequestTag())) return;

        Timber.i("L2 response arrived1 " + response);
        this.response = response;

        // The selection is reset before update, so the new list draws with no row highlighted.
        processScanOnNewData();

        update();
        reposition();
    }

    private void processScanOnNewData() {
        // A lastSelectionTime of 0 makes the first delay fall to MIN_DELAY, so the first word is
        // highlighted almost at once.
        selectedPosition = -1;
        lastSelectionTime = 0;

        slog("response received");
        maybeStartScanIfNeeded();
    }

    protected void selectNextItem() {
        if (selectedPosition < 0) {
            selectedPosition = 0;
            slog("first run, selected " + selectedPosition);
        }
        else {
            // After the last word, the highlight wraps back to 0.
            if (++selectedPosition >= response.getWords().size()) {
                selectedPosition = 0;
                slog("last run, selected " + selectedPosition);
            }
        }

        slog("current item " + selectedPosition);

        lastSelectionTime = System.currentTimeMillis();
        update();

        if (settingsManager.getGrammarSettings().isVoiceScanEnabled()) {
            slog("voice scan, saying..");
            synthManager.say(response.getWords().get(selectedPosition).getWord(), false);
        }
        else
            slog("no voice scan, not saying");
    }

    private void slog(String msg) {
        Timber.i("SCANLOG " + msg);
    }

    protected long getMinTimeToSelectNextItem() {
        // Computes the time left until one scan tempo has passed since the last selection, with
        // MIN_DELAY as the floor. With a tempo of 1000 and the last selection 300 ms ago, this
        // gives 700; 950 ms ago gives 50, which is raised to 100.
        long ret = lastSelectionTime - System.currentTimeMillis() + settingsManager.getGrammarSettings().getScanTempo();
        if (ret <= MIN_DELAY) ret = MIN_DELAY;
        return ret;
    }

    private void maybeStartScanIfNeeded() {
        slog("maybe start scan");
        if (!settingsManager.getGrammarSettings().isScanEnabled()) {
            slog("scan not enabled, quit");
            return;
        }

        if (synthManager.isSaying()) {
            slog("voice working, quit");
            return;
        }

        // A response that leads to a further level is not scanned.
        if (response.getNextLevel() != null) {
            return;
        }

        long time = getMinTimeToSelectNextItem();
        slog("time to fire " + time);

        // Any pending tick is removed first, so at most one runnable is ever queued.
        cancelScanCallback();
        handler.postDelayed(runnable, time);
    }

    private GrammarClickListener getParent() {
        // Throws ClassCastException when the target fragment does not implement
        // GrammarClickListener.
        return (GrammarClickListener) getTargetFragment();
    }

    @Override
    public void onPause() {
        slog("remove scan callback");
        cancelScanCallback();
        super.onPause();
    }

    private void cancelScanCallback() {
        handler.removeCallbacks(runnable);
    }

    public interface GrammarClickListener {
        void addGrammarWord(String word);
    }
}
