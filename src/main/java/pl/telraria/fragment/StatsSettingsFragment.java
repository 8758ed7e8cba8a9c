/*
 * Shows recorded history statistics for a chosen time range as a scrolling list, a day index and
 * an export-to-PDF action. setScale is the hub: it maps the selected scale to a day count, asks
 * HistoryManager for stats, rebuilds the list adapter and day index, and rewires the export
 * button. Export first checks storage permission, then askExportDays generates a PDF whose
 * listener callbacks toggle the progress view and open the result. The view fields must be filled
 * before setup runs, and the callbacks stop touching the UI once progress is null.
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import carbon.animation.AnimUtils;
import carbon.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sw926.imagefileselector.PermissionsHelper;

import java.io.File;
import java.io.IOException;

import pl.telraria.app.R;
import pl.telraria.manager.HistoryManager;
import pl.telraria.manager.SettingsManager;
import pl.telraria.utils.ToastUtils;

public class StatsSettingsFragment extends BaseFragment {
    private static final String FIRST_ROW = "first_row";
    /**
     * Request code passed along with the storage permission request.
     */
    private static final int EXT_STORAGE_PERM_REQUEST = 3746;
    protected HistoryManager historyManager;
    /**
     * Selected range, 1 to 3 in normal use; getDays and updateScaleButtons both read it.
     */
    int scale;
    protected String title;
    protected String infoString;
    protected ListView list;
    protected ImageView exportButton;
    protected TextView text;
    protected LinearLayout index;
    protected View progress;
    protected TextView pdfDest;
    protected View noData;
    protected View scale1;
    protected View scale2;
    protected View scale3;
    protected ImageView info;
    protected Toolbar toolbar;

    protected ToastUtils toastUtils;
    protected SettingsManager settingsManager;

    protected void setup() {
        progress.setVisibility(View.GONE);
        // Starts on the shortest range, which hides the day index.
        setScale(1);
    }

    protected void setScale1() {
        setScale(1);
    }

    protected void setScale2() {
        setScale(2);
    }

    protected void setScale3() {
        setScale(3);
    }

    private void setScale(int scale) {
        // Stored before getDays and updateScaleButtons are called, because both read this field.
        this.scale = scale;
        int days = getDays();

        updateScaleButtons();

        HistoryManager.Stats stats = historyManager.getStats(days);
        // Export is allowed only when the range holds at least one row; the same count decides
        // whether the empty-state view shows.
        exportButton.setEnabled(stats.getCount() > 0);
        noData.setVisibility(stats.getCount() > 0 ? View.GONE : View.VISIBLE);
        HistoryAdapter adapter = new HistoryAdapter(stats);
        list.setAdapter(adapter);

        // Only the one-day range skips the index, since there is a single day to jump to.
        if (days < 2) {
            index.setVisibility(View.GONE);
        } else {
            // Cleared first because setScale runs again on every range change and after clearing
            // history.
            index.removeAllViews();
            index.setVisibility(View.VISIBLE);
            int i = 0;
            for (final HistoryManager.Source source : stats.getSources()) {

                TextView v = (TextView) getActivity().getLayoutInflater().inflate(R.layout.index_item, index, false);
                v.setText(source.day);

                // i is the running total of rows in the sources handled so far, and each label
                // jumps to the total minus that sum; with 10 rows split 3, 4 and 3, the labels
                // target rows 7, 3 and 0.
                i += source.count;
                final int thisPos = stats.getCount() - i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.setSelection(thisPos);
                    }
                });
                // Inserting at position 0 puts each new label before the earlier ones, so the last
                // source's label comes first.
                index.addView(v, 0);
            }
        }

        // Set on every setScale call, replacing the previous listener.
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionsHelper.isHavePermission(getActivity())) {
                    // Without permission the click only requests it and returns; the user must tap
                    // again once it is granted.
                    PermissionsHelper.checkAndRequestPermission(getActivity(), EXT_STORAGE_PERM_REQUEST);
                    return;
                }
                // Disabled to block repeated taps; the started and failed callbacks enable it
                // again.
                view.setEnabled(false);
                askExportDays();
            }
        });
    }

    private void updateScaleButtons() {
        scale1.setSelected(false);
        scale2.setSelected(false);
        scale3.setSelected(false);
        switch (scale) {
            case 1:
                scale1.setSelected(true);
                break;
            case 2:
                scale2.setSelected(true);
                break;
            case 3:
                scale3.setSelected(true);
                break;
        }
    }

    private int getDays() {
        // Scale 1, 2 and 3 give 1, 10 and 30 days; any other value, including the initial 0, gives
        // 90.
        switch (scale) {
            case 1:
                return 1;
            case 2:
                return 10;
            case 3:
                return 30;
        }
        return 90;
    }

    private void askExportDays() {
        // Stats are fetched again for the current range instead of reusing those from setScale.
        HistoryManager.Stats stats = historyManager.getStats(getDays());

        historyManager.genPdf(stats, new HistoryManager.PdfGeneratorListener() {
            @Override
            public void success(File dest) {
                // progress becomes null once the view is destroyed, so a callback that arrives
                // after that does nothing.
                if (progress == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
                historyManager.openPdf(getActivity(), dest);
            }

            @Override
            public void started() {
                if (progress == null) {
                    return;
                }
                exportButton.setEnabled(true);
                progress.setVisibility(View.VISIBLE);
                // Tells the user which folder the PDF will be saved in while it is generated.
                pdfDest.setText(getString(R.string.file_will_be_saved_in) + historyManager.getPdfFolder());
            }

            @Override
            public void failed() {
                if (progress == null) {
                    return;
                }
                exportButton.setEnabled(true);
                progress.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.file_not_generated, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adapter over one Stats object that is read row by row; there are no item objects or stable
     * ids, so getItem and getItemId return fixed placeholders.
     */
    class HistoryAdapter extends BaseAdapter {

        final HistoryManager.Stats source;

        public HistoryAdapter(HistoryManager.Stats source) {
            this.source = source;
        }

        public HistoryManager.Stats getStats() {
            return source;
        }

        @Override
        public int getCount() {
            return source.getCount();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View cell, ViewGroup viewGroup) {
            if (cell == null) {
                // Views are created only for fresh cells; recycled cells reuse the Holder stored
                // in their tag.
                cell = getActivity().getLayoutInflater().inflate(R.layout.stats_view_row, viewGroup, false);
                Holder holder = new Holder();
                holder.t1 = (TextView) cell.findViewById(R.id.text1);
                holder.t2 = (TextView) cell.findViewById(carbon.R.id.text2);
                cell.setTag(holder);
            }
            Holder holder = (Holder) cell.getTag();

            // Alternates white and light grey backgrounds, with even positions grey.
            if (i % 2 != 0) {
                cell.setBackgroundColor(0xffffffff);
            } else {
                cell.setBackgroundColor(0xffeeeeee);
            }
            try {
                // getRow loads row i into the fields of source that are read right after it, so
                // this call must come before those reads.
                source.getRow(i);
                holder.day = source.day;
                // The heading takes the day of the first row drawn while the heading is still
                // empty, and later rows do not overwrite it.
                if (text.getText().length() == 0) {
                    text.setText(holder.day);
                }

                holder.t1.setText("" + source.dateString);
                holder.t2.setText("" + source.value);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                holder.t1.setText(getString(R.string.wrong_data) + i);
                holder.t2.setText(holder.t1.getText());
            }
            return cell;
        }

        private class Holder {
            String day;
            TextView t1;
            TextView t2;
        }
    }

    protected void clearButton() {
        toastUtils.showYesNoDialog(getActivity(), R.string.rem_stats_question, new ToastUtils.OnYesNoClicked() {
            @Override
            public void yes() {
                // After deleting, the current range is applied again to rebuild the list, index
                // and buttons from the now empty history.
                historyManager.removeAll();
                setScale(scale);
            }

            @Override
            public void no() {

            }

            @Override
            public void dismiss() {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list exists only while the view does, so the position is saved only then.
        if (list != null) {
            outState.putInt(FIRST_ROW, list.getFirstVisiblePosition());
        }
    }

    protected void setupToolbar() {
        // With no toolbar, the info button setup below is skipped as well.
        if (toolbar == null) {
            return;
        }
        // Hidden on big layouts or when no title was given; otherwise the navigation icon acts as
        // a back press.
        if (isBig() || title == null) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setTitle(title);
            toolbar.setNavigationOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
        }
        // Animations are turned off so the info button appears at once.
        info.setInAnimation(AnimUtils.Style.None);
        info.setOutAnimation(AnimUtils.Style.None);
        info.setVisibility(View.VISIBLE);
        info.setOnClickListener(view -> getMainActivity().showSimpleHelp(infoString));
    }
}
