/*
 * Shows the history statistics for a number of days passed in the launch intent, as a row list
 * with an optional day index, and exports them to a PDF. onCreate binds the views, loads stats
 * once from HistoryManager and hands them to the adapter, which reads each row by moving the stats
 * object to that position. With two or more days, a clickable day index jumps the list to where
 * each day starts. The export button checks storage permission, loads the stats again and starts
 * PDF generation, whose listener drives the progress view, the back-key lock and finishing the
 * activity.
 */
package pl.telraria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sw926.imagefileselector.PermissionsHelper;

import java.io.File;
import java.io.IOException;

import pl.telraria.app.R;
import pl.telraria.manager.HistoryManager;
import pl.telraria.manager.HistoryManager_;

public class StatsActivity
    extends FragmentActivity
{

    /**
     * Intent extra key for the day count; a missing extra falls back to one day.
     */
    private final static String DAYS = "days";
    /**
     * Bundle key for the first visible list row, saved on rotation and restored in onCreate.
     */
    private final static String FIRST_ROW = "first_row";
    LinearLayout index;

    public static void show(Context ctx, int days) {
        Intent intent = new Intent(ctx, StatsActivity.class);
        intent.putExtra(DAYS, days);
        ctx.startActivity(intent);
    }

    HistoryManager historyManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyManager = HistoryManager_.getInstance_(this);
        setContentView(R.layout.stats_view);
        list = findViewById(R.id.list);
        exportButton = findViewById(R.id.exportButton);
        text = findViewById(carbon.R.id.text);
        index = findViewById(R.id.index);
        progress = findViewById(R.id.progress);
        pdfDest = findViewById(R.id.pdfDest);
        noData = findViewById(R.id.noData);
        progress.setVisibility(View.GONE);
        final int days = getIntent().getIntExtra(DAYS, 1);
        final HistoryManager.Stats stats = historyManager.getStats(days);
        // With no rows, export stays disabled and the no-data view is shown instead.
        exportButton.setEnabled((stats.getCount() > 0));
        noData.setVisibility((stats.getCount() > 0 ? View.GONE : View.VISIBLE));
        HistoryAdapter adapter = new HistoryAdapter(stats);
        list.setAdapter(adapter);
        // A single day needs no index, so the index strip is hidden.
        if (days < 2) {
            index.setVisibility(View.GONE);
        } else {
            // counted sums the row counts of the sources seen so far, so thisPos is the list row
            // where the current source starts from the end. Example: 10 rows in sources of 3, 4
            // and 3 give positions 7, 3 and 0. Each view is added at index 0, so the strip shows
            // them in reverse: 0, 3, 7.
            int counted = 0;
            for (final HistoryManager.Source source: stats.getSources()) {
                final TextView view =(TextView) getLayoutInflater().inflate(R.layout.index_item, index, false);
                view.setText(source.day);
                counted += source.count;
                final int thisPos = stats.getCount()- counted;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.setSelection(thisPos);
                    }
                });
                index.addView(view, 0);
            }
        }
        if (savedInstanceState != null) {
            int firstRow = savedInstanceState.getInt(FIRST_ROW);
            // The saved first row is scrolled back into view after the adapter is set.
            list.smoothScrollToPosition(firstRow);
        }
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without permission the click only requests it and returns, so a second tap is
                // needed to export.
                if (!PermissionsHelper.isHavePermission(StatsActivity.this)) {
                    PermissionsHelper.checkAndRequestPermission(StatsActivity.this, PERM_REQ_CODE);
                    return;
                }
                // Disabled to block a second generation; only failed() turns it back on, since
                // success finishes the activity.
                v.setEnabled(false);
                final HistoryManager.Stats stats1 = historyManager.getStats(days);
                historyManager.genPdf(stats1, new HistoryManager.PdfGeneratorListener() {
                    @Override
                    public void success(File pdf) {
                        progress.setVisibility(View.GONE);
                        // The activity finishes before the viewer opens, so the progress view is
                        // never shown again.
                        finish();
                        historyManager.openPdf(StatsActivity.this, pdf);
                    }

                    @Override
                    public void started() {
                        progress.setVisibility(View.VISIBLE);
                        pdfDest.setText(getString(R.string.file_will_be_saved_in) + historyManager.getPdfFolder());
                    }

                    @Override
                    public void failed() {
                        v.setEnabled(true);
                        progress.setVisibility(View.GONE);
                        Toast.makeText(StatsActivity.this, R.string.file_not_generated, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Request code passed along with the storage permission request.
     */
    private static final int PERM_REQ_CODE = 345;

    ListView list;
    Button exportButton;
    View progress;
    TextView pdfDest;
    TextView text;
    View noData;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while the progress view is visible, so the screen cannot be left
        // mid-generation.
        if ((keyCode==KeyEvent.KEYCODE_BACK&&progress.getVisibility() == View.VISIBLE)) return true;
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FIRST_ROW, list.getFirstVisiblePosition());
    }

    /**
     * Row count comes from the stats; getItem and getItemId return placeholders, since rows are
     * read straight from the stats in getView.
     */
    class HistoryAdapter extends BaseAdapter
    {



        private class Holder
        {
            TextView t1;
            TextView t2;
            String day;
        }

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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A new row view and holder are made only when no recycled view is passed; recycled
            // views reuse their tagged holder.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.stats_view_row, parent, false);
                Holder holder = new Holder();
                holder.t1 = v.findViewById(R.id.text1);
                holder.t2 = v.findViewById(carbon.R.id.text2);
                v.setTag(holder);
            }
            Holder holder = (Holder) v.getTag();
            // Rows alternate: odd positions white, even ones light grey (0xffeeeeee).
            if (position % 2 != 0) v.setBackgroundColor(Color.WHITE);
            else v.setBackgroundColor(0xffeeeeee);
            try {
                // getRow moves the shared stats object to this position and fills its day,
                // dateString and value fields, which must be read right after the call, before
                // another row is loaded.
                source.getRow(position);
                holder.day = source.day;
                // The header takes the day of the first row that renders while it is still empty,
                // and is not changed afterwards.
                if (text.getText().length() == 0) {
                    text.setText(holder.day);
                }
                holder.t1.setText("" + source.dateString);
                holder.t2.setText("" + source.value);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                holder.t1.setText(getString(R.string.wrong_data) + position);
                holder.t2.setText(holder.t1.getText());
            }
            return v;
        }
    }

}
