/*
 * Exports a board and its folders to a single PDF in the public Downloads directory, one page per
 * destination. enterPDFCreationMode reads the persisted board, queues the board id followed by its
 * folder ids, and opens a new PdfDocument. The caller then takes ids with popNext, lays out a view
 * for each one and passes it to createPage. While ids remain, createPage posts PageAdded so the
 * next view can be drawn; once the queue is empty, a background task writes the file. The result
 * is checked on the main thread and reported on the bus as Success or Failed, then the session is
 * reset by exitPDFCreationMode, which also cancels a pending write.
 */
package pl.telraria.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.io.FileUtils;

import pl.telraria.app.R;
import pl.telraria.model.Board;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.GlobalExecutor;

import timber.log.Timber;

public class ExportManager {

    public static final String ENCODING = "utf-8";

    /**
     * Holds the board id first, then the folder ids in board order; exitPDFCreationMode does not
     * clear it.
     */
    private List<Long> destinationList;
    private ArrayDeque<Long> destinationQueue;

    protected Context context;
    protected EventBus bus;
    protected GlobalExecutor executor;
    protected BoardManager boardManager;

    private boolean creationMode = false;
    private PdfDocument document;
    private int width;
    private int height;
    private Exception pdfExportException;
    private Future task;
    private Handler resultHandler;
    private String pdfDocumentName;
    /**
     * Written on the worker thread and read by exitPDFCreationMode to remove it from
     * resultHandler, hence volatile.
     */
    private volatile Runnable finishingRunnable;
    /**
     * Set when exitPDFCreationMode cancels an unfinished write; the worker checks it before
     * posting its result.
     */
    private volatile boolean canceled = false;

    public boolean isCreationMode() {
        return creationMode;
    }

    public void setCreationMode(boolean creationMode) {
        this.creationMode = creationMode;
    }

    public List<Long> getDestinationList() {
        return destinationList;
    }

    protected void setup() {
        // Results are delivered on the main thread, whichever thread runs the write.
        resultHandler = new Handler(Looper.getMainLooper());
    }

    private void extractBoardFolderIds() {
        File brdFile = boardManager.getPersistentFile();
        if (!brdFile.exists()) {
            return;
        }
        String data = null;
        try {
            data = FileUtils.readFileToString(brdFile, ENCODING);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Board board = Board.deserialize(data);
        // If the file is missing or the board does not deserialize, neither the list nor the queue
        // is rebuilt.
        if (board != null) {
            List<Long> foldersIds = board.getFoldersIds();
            // Example: board id 1 with folders 5 and 9 gives the list [1, 5, 9], sized exactly for
            // the board id plus its folders.
            destinationList = new ArrayList<>(foldersIds.size() + 1);
            destinationList.add(board.getId());
            destinationList.addAll(board.getFoldersIds());
            fillDestinationQueue();
        }
    }

    public void fillDestinationQueue() {
        // The queue is a copy, so popping from it leaves destinationList intact for another pass.
        destinationQueue = new ArrayDeque<>(getDestinationList());
    }

    public void enterPDFCreationMode() {
        creationMode = true;
        // Clears a previous cancellation so it cannot suppress this session's result.
        canceled = false;
        extractBoardFolderIds();
        document = new PdfDocument();
    }

    public void exitPDFCreationMode() {
        creationMode = false;
        destinationQueue = null;
        // Only an unfinished write is interrupted; marking canceled also stops the worker from
        // posting a result if it gets past the interrupt.
        if (task != null && !task.isDone()) {
            task.cancel(true);
            canceled = true;
        }
        if (resultHandler != null) {
            resultHandler.removeCallbacks(finishingRunnable);
        }
        // Dropping the document also makes an already posted finishingRunnable return early,
        // because it compares against the document it wrote.
        document = null;
        pdfExportException = null;
    }

    public void enterPDFCreationMode(int w, int h) {
        width = w;
        height = h;
        enterPDFCreationMode();
    }

    public void createPage(View view) {
        if (document == null || view == null) {
            return;
        }
        // Page numbers count from zero: the first call gives page 0, the next page 1.
        final int pageNumber = document.getPages().size();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, pageNumber).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        view.draw(canvas);
        document.finishPage(page);
        Timber.d(page.toString());
        // The queue is checked after drawing, so the page for the last popped id is added before
        // finishing. With ids [1, 5, 9], ids remain after the pages for 1 and 5 and PageAdded is
        // posted; after 9 the queue is empty and the file is written, giving three pages.
        if (!destinationQueue.isEmpty()) {
            // new Handler() binds to the calling thread's looper, so createPage must run on a
            // thread that has one; posting delays PageAdded until after this call returns.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(new PageAdded());
                }
            });
        } else {
           finishDocument();
        }
    }

    private void finishDocument() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
        Calendar now = Calendar.getInstance();
        String date = sdf.format(now.getTime());
        // The suffix is the current time as 14 digits (day, month, year, hour, minute, second), so
        // exports made in different seconds get different names.
        pdfDocumentName = "pdf_mowik_export" + date + ".pdf";
        // Keeping a local reference lets the write go on even if exitPDFCreationMode clears the
        // field in the meantime.
        final PdfDocument doc = document;
        task = executor.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Handles a cancel that arrives before the task starts; Thread.interrupted
                    // also clears the flag.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    try {
                        OutputStream os = null;
                        try {
                            os = getOutputStream();
                            doc.writeTo(os);
                        } finally {
                            // The document is closed whether or not the write succeeds; the stream
                            // is closed only if it was opened.
                            doc.close();
                            if (os != null) {
                                os.close();
                            }
                        }
                    } catch (IOException e) {
                        // Failures to open or write the file are stored for validate rather than
                        // thrown.
                        pdfExportException = e;
                    } finally {
                        if (!canceled) {
                            finishingRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the result when the session was exited, or a new one
                                    // was started, before this ran.
                                    if (document != doc) {
                                        return;
                                    }
                                    validate();
                                    creationMode = false;
                                    canceled = false;
                                }
                            };
                            resultHandler.post(finishingRunnable);
                        }
                    }
                } catch (RejectedExecutionException e) {
                    Timber.d("Executor rejected execution");
                } catch (InterruptedException e) {
                    Timber.d("Finishing PDF board document interrupted");
                    if (doc != null) {
                        doc.close();
                    }
                }
            }
        });
    }

    private void validate() {
        File file = new File(getPdfFolder(), pdfDocumentName);
        // Success needs a non-empty file and no stored exception. Otherwise an IOException maps to
        // the device message, any other exception to the unknown message, and a missing or empty
        // file with no exception to the corrupted-file message.
        if (file.exists() && file.length() > 0 && pdfExportException == null) {
            bus.post(new Success(context.getResources().getString(R.string.pdf_board_export_success), file.getAbsolutePath()));
        } else {
            if (pdfExportException != null) {
                if (pdfExportException instanceof IOException) {
                    bus.post(new Failed(context.getResources().getString(R.string.pdf_board_export_error_device)));
                } else {
                    bus.post(new Failed(context.getResources().getString(R.string.pdf_board_export_error_unknown)));

                }
            } else {
                bus.post(new Failed(context.getResources().getString(R.string.pdf_board_export_error_file_corrupted)));
            }
        }
        exitPDFCreationMode();
    }

    private OutputStream getOutputStream() throws FileNotFoundException {
        File dir = new File(getPdfFolder());
        // mkdirs creates the directory if it is absent; its result is not checked, so a failure
        // only shows up when the stream is opened.
        dir.mkdirs();
        File file = new File(dir, pdfDocumentName);
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        }
    }

    public Long popNext() {
        // Returns null when no session is active or every id has already been taken.
        return destinationQueue != null ? destinationQueue.pollFirst() : null;
    }


    public void setScreenDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private void log(String msg) {
        Timber.i("PDFGEN " + msg);
    }


    public String getPdfFolder() {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return root.getAbsolutePath();
    }

    public static class PageAdded {}

    public static class Failed {
        String error;
        public Failed(String error) {
            this.error = error;
        }

        public String getError() {
            return error;
        }
    }

    public static class Success {
        String successText;
        String path;

        public Success(String successText, String path) {
            this.successText = successText;
            this.path = path;
        }

        public String getSuccessText() {
            return successText;
        }

        public String getPath() {
            return path;
        }
    }
}
