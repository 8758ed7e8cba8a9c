/*
 * Keeps a per-day log of sentences as fixed-width records on internal storage and turns a span of
 * those days into a PDF table. add appends one 1000-byte record, made of a timestamp and
 * space-padded text, to a file named after the current day, and reuses one open stream until the
 * day changes. getStats picks the day files inside the requested span and counts their records
 * from the file sizes. genPdf then reads those records back through Stats.getRow on a background
 * task, writes them to Downloads and reports through PdfGeneratorListener. reset drops the open
 * stream after a write failure and before the history folder is deleted.
 */
package pl.telraria.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import timber.log.Timber;

@EBean(scope = EBean.Scope.Singleton)
public class HistoryManager {

    public static final String ENCODING = "utf-8";
    /**
     * Every record is exactly this many bytes, so record counts come from file length and rows are
     * found by seeking.
     */
    static final int RECORD_SIZE = 1000;

    static final String timeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Record timestamps are ASCII, so the 23-character pattern also takes exactly 23 bytes at the
     * start of each record.
     */
    static final SimpleDateFormat df = new SimpleDateFormat(timeFormat);
    /**
     * Day file names use this pattern; because it is zero-padded, names sort lexically in date
     * order, which getStats relies on.
     */
    static final SimpleDateFormat xdf = new SimpleDateFormat("yyyy-MM-dd");
    static final SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    static final int TIME_FORMAT_LENGTH = timeFormat.length();
    /**
     * Bytes left for the text: 1000 minus the 23-byte timestamp, the separating space and the
     * trailing newline, giving 975.
     */
    static final int RECORD_SPACE = 1000 - TIME_FORMAT_LENGTH - 2;

    @RootContext
    protected Context context;

    /**
     * Last sentence that was written successfully; a repeat of it, ignoring case, is not logged
     * again.
     */
    String lastSentence;

    /**
     * Append stream for the day named in currentStreamName; it stays open between writes and is
     * closed when the day changes or on reset.
     */
    FileOutputStream currentStream;
    String currentStreamName;
    Random random = new Random();
    /**
     * Reference to the running PDF task, cleared when the task finishes or is cancelled.
     */
    AsyncTask<Void, Void, File> pdfTask;

    public HistoryManager() {
    }

    public void add(String sentence) {

        // Empty input and an immediate repeat of the previous sentence, compared ignoring case,
        // write nothing.
        if (sentence == null || sentence.length() == 0) {
            return;
        }
        if (sentence.equalsIgnoreCase(lastSentence)) {
            return;
        }

        try {
            addImpl(sentence);
            // Updated only after a successful write, so a sentence whose write failed is not
            // treated as a repeat next time.
            lastSentence = sentence;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // After a failure the stream is dropped and lastSentence cleared, so the next add
            // reopens the day file from scratch.
            reset();
        }
    }

    private void reset() {

        lastSentence = null;

        IOUtils.closeQuietly(currentStream);
        currentStream = null;
        currentStreamName = null;
    }


    public void removeAll() {

        try {

            // Closes the open day stream first so no handle stays on a file that is about to be
            // deleted.
            reset();

            FileUtils.deleteDirectory(new File(getHistoryFolder()));

        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public Stats getStats(int days) {

        final Date dateTo = new Date();
        // The 86400000L literal widens days to long, so large spans do not overflow; days = 7
        // gives a start exactly seven days before now.
        Date DateFrom = new Date(dateTo.getTime() - days * 86400000L);

        final String firstFile = xdf.format(dateTo);
        final String lastFile = xdf.format(DateFrom);

        final File dirX = new File(getHistoryFolder());
        final String[] names = dirX.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // Keeps names after the start day and up to today's name, by string order; with
                // days = 1 only today's file passes, because the start day is excluded by the
                // strict comparison.
                boolean result = s.compareTo(lastFile) > 0 && s.compareTo(firstFile) <= 0;

                Timber.i("test file: " +  s + " - " + result);

                return result;
            }
        });

        Stats stats = new Stats();
        stats.days = days;
        stats.dateTo = firstFile;

        if (names != null) {

            // Sorting oldest first fixes the order of sources, which the offset search in getRow
            // assumes.
            Arrays.sort(names);

            for (String name : names) {
                File file = new File(dirX, name);
                // The int cast applies to the length before the division; a 3000-byte file counts
                // as 3 records.
                stats.add(file, (int) file.length() / RECORD_SIZE);
            }
        }
        return stats;
    }


    private void addImpl(String lastSentence) throws UnsupportedEncodingException, IOException {

        final Date date = new Date();

        Timber.i("");

        StringBuilder sb = new StringBuilder();
        sb.append(df.format(date)).append(' ');

        // The UTF-8 byte length decides whether the text fits, since multi-byte letters make it
        // larger than the character count.
        int lenBytes = lastSentence.getBytes(ENCODING).length;
        if (lenBytes > RECORD_SPACE) {
            // Cuts to 960 characters first, then drops one code point at a time until the UTF-8
            // bytes fit; offsetByCodePoints keeps surrogate pairs whole.
            lastSentence = lastSentence.substring(0, RECORD_SPACE - 15);
            lenBytes = lastSentence.getBytes("UTF-8").length;
            while (lenBytes > RECORD_SPACE) {
                lastSentence = lastSentence.substring(0, lastSentence.offsetByCodePoints(lastSentence.length(), -1));
                lenBytes = lastSentence.getBytes(ENCODING).length;
            }
        }
        // Padding counts characters, so the width is reduced by the extra bytes: a 6-character
        // text of 10 UTF-8 bytes gets width 975 - 4 = 971, that is 965 spaces, and fills exactly
        // 975 bytes; with timestamp, space and newline the record is 1000 bytes.
        sb.append(String.format("%-" + (RECORD_SPACE - (lenBytes - lastSentence.length())) + "s", lastSentence)).append('\n');

        // The file name is the day of this record, so the first write after midnight switches to a
        // new file.
        FileOutputStream fos = getOutputStream(xdf.format(date));

        byte[] bytes = sb.toString().getBytes(ENCODING);
        Timber.i("-- Bytes: " + bytes.length);

        fos.write(bytes);
        // Forces the record to disk before returning, so a crash right after add does not lose it.
        fos.getFD().sync();
    }

    private FileOutputStream getOutputStream(String streamName) throws IOException {

        // A new stream is opened only when the day name differs, and the previous day's stream is
        // closed first.
        if (!streamName.equals(this.currentStreamName)) {
            if (currentStream != null) {
                currentStream.close();
            }

            File dir = new File(getHistoryFolder());
            if (!dir.exists()) {
                // Creates the history folder on first use, including after removeAll has deleted
                // it.
                dir.mkdirs();
            }

            File file = new File(dir, streamName);
            Timber.i("New history file: " + file.getAbsolutePath());
            // Opens in append mode, so reopening a day's file extends it instead of truncating it.
            currentStream = new FileOutputStream(file, true);
            currentStreamName = streamName;
        }

        final File file = new File(getHistoryFolder(), currentStreamName);
        Timber.i("HistSize: " + file.length());

        return currentStream;
    }

    private String getHistoryFolder() {

        // All day files live in one fixed subfolder of the app's internal files directory.
        final File path = new File(context.getFilesDir(), "history01");

        final String absolutePath = path.getAbsolutePath();
        return absolutePath;
    }

    public void genPdf(final Stats stats, final PdfGeneratorListener listener) {

        // started runs on the main thread before the work, and success or failed run there
        // afterwards; a null file from the background step counts as failure.
        pdfTask = new AsyncTask<Void, Void, File>() {

            @Override
            protected void onPreExecute() {
                listener.started();
            }

            @Override
            protected void onCancelled() {
                pdfTask = null;
                listener.failed();
            }

            @Override
            protected void onPostExecute(File file) {
                pdfTask = null;
                if (file != null) {
                    listener.success(file);
                } else {
                    listener.failed();
                }
            }

            @Override
            protected File doInBackground(Void... params) {
                try {
                    return genPdfImpl(stats);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return null;
            }
        };
        pdfTask.execute();
    }

    private File genPdfImpl(Stats stats) throws DocumentException, IOException {

        final File folder = new File(getPdfFolder());
        log("stats " + stats);
        folder.mkdirs();
        // The millisecond suffix keeps repeated exports of the same span from overwriting each
        // other.
        final File pdfFile = new File(folder, "Statystyki_" + stats.dateTo +
                "_" + stats.days + "_" + System.currentTimeMillis() + ".pdf");
        log("write pdf to " + pdfFile);

        Document document = new Document();
        // The writer sends the document's content into the new file; the document must be opened
        // before the table is added.
        PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
        document.open();

        final PdfPTable table = createFirstTable(stats);
        document.add(table);

        document.addTitle("Statystki MÓWika");
        document.close();

        return pdfFile;
    }

    private void log(String m) {
        Timber.i("PDFGEN " + m);
    }

    public String getPdfFolder() {
        // PDFs go to the shared public Downloads folder so other apps can open them.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public void openPdf(Context context, File file) {

        final Intent chooserIntent;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a view intent for the file with the PDF MIME type and wraps it in a chooser, so
        // the user picks the viewer app.
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        chooserIntent = Intent.createChooser(intent, "Otwórz plik");

        try {
            context.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * One day file in a stats span, with its record count and a short day label.
     */
    public class Source {
        public File file;
        public int count;
        public String day;

        public Source(File file, int count, String day) {
            this.file = file;
            this.count = count;
            this.day = day;
        }
    }

    /**
     * Result of getStats and also a read cursor over its records: getRow fills dateString, value,
     * bytes and day for one record, and callers read those fields before the next call.
     */
    public class Stats {
        public int days;
        public String dateTo;
        public String dateString;
        public String value;
        public byte[] bytes;
        public String day;

        private List<Source> sources = new ArrayList<>();
        private int count;

        public Stats() {

        }

        public void add(File file, int count) {
            Timber.i("Adding file: " + file.getAbsolutePath() + ", " + count);

            // Drops the first five characters of a yyyy-MM-dd name, which leaves MM-dd, shown as
            // MM.dd.
            String d = file.getName().substring(5).replace('-', '.');
            this.count += count;
            sources.add(new Source(file, count, d));
        }

        public int getCount() {
            return count;
        }

        public void getRow(int aRow) throws IOException {
            // Rows are numbered newest first: with sources of 3 and 2 records, row 0 maps to 4,
            // which falls in the second source starting at offset 3 and gives the second record of
            // that file.
            int row = count - aRow - 1;

            int offset = 0;

            File file = null;
            for (int i = 0, sourcesSize = sources.size(); i < sourcesSize; i++) {
                Source source = sources.get(i);
                if (row >= offset && row < (offset + source.count)) {
                    file = source.file;
                    day = file.getName();
                    break;
                }
                offset += source.count;
            }

            // offset is where the matching source starts here, because the loop breaks before
            // adding that source's count.
            int row2 = row - offset;

            byte[] bytes = new byte[RECORD_SIZE];
            String rec;
            FileInputStream inputStream = null;
            try {

                try {
                    inputStream = new FileInputStream(file);

                    if (row2 > 0) {
                        // Seeks straight to the record, because every record is RECORD_SIZE bytes.
                        inputStream.skip(row2 * RECORD_SIZE);
                    }
                    inputStream.read(bytes, 0, RECORD_SIZE);

                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Rethrows after reporting so the caller can skip this row; the stream is
                    // still closed in finally.
                    throw e;
                }
                rec = new String(bytes, ENCODING);
                this.bytes = bytes;

            } finally {
                IOUtils.closeQuietly(inputStream);
            }

            // Takes the first 19 characters, which is the timestamp without its milliseconds.
            this.dateString = rec.substring(0, TIME_FORMAT_LENGTH - 4);
            // Strips the timestamp, the separator and the end of the record, and trim removes the
            // space padding.
            value = rec.substring(TIME_FORMAT_LENGTH+1, rec.length() -2).trim();
        }

        public List<Source> getSources() {
            return sources;
        }
    }

    public interface PdfGeneratorListener {
        void started();

        void success(File file);

        void failed();
    }

    public PdfPTable createFirstTable(Stats stats) throws DocumentException, IOException {

        // Embeds a Unicode font with Identity-H encoding so accented and other non-ASCII
        // characters can be drawn.
        BaseFont bf = BaseFont.createFont("assets/arialuni.ttf", BaseFont.IDENTITY_H, true);
        final Font font = new Font(bf, 13);

        // Two columns, with the text column twice as wide as the date column.
        PdfPTable table = new PdfPTable(new float[]{1, 2});

        final int count = stats.getCount();
        // Rows that fail to read are skipped, so the table can have fewer rows than getCount.
        for (int i = 0; i < count; i++) {
            try {
                stats.getRow(i);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                continue;
            }
            table.addCell(new PdfPCell(new Phrase(stats.dateString, font)));
            table.addCell(new PdfPCell(new Phrase(stats.value, font)));
        }
        return table;
    }
}
