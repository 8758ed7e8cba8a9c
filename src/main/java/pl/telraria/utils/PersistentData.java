/*
 * Saves and loads one value of type T as JSON in an AtomicFile. restore binds the file and reports
 * through the callback, with onDataReady or onRestoreFailed, so setCallback must come first. store
 * rewrites the bound file. storeAndClear writes and then unbinds, which lets restore be called
 * again.
 */
package pl.telraria.utils;

import androidx.core.util.AtomicFile;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import junit.framework.Assert;

import org.apache.commons.io.IOUtils;

import pl.telraria.model.Contact;

import timber.log.Timber;

public class PersistentData<T> {
    /**
     * "UTF8" is a charset alias Java accepts for UTF-8.
     */
    private static final String ENC = "UTF8";

    private PersisterCallback<T> callback;

    private AtomicFile atomicFile;

    public PersistentData() {

    }

    public void restore(File atomicFile, final TypeToken token) {
        log("restore " + atomicFile.getAbsolutePath());

        long start = System.currentTimeMillis();

        // A second restore on the same object fails this assertion unless storeAndClear has
        // cleared the file first.
        Assert.assertNull(this.atomicFile);
        // The file is bound before the existence check, so after a missing-file failure store can
        // still create it.
        this.atomicFile = new AtomicFile(atomicFile);
        if (!atomicFile.exists()) {
            onFailed(new FileNotFoundException(atomicFile.getAbsolutePath()));
            return;
        }

        new TypeToken<List<Contact>>() {
        }.getType();

        try {
            // Bytes are decoded as UTF-8. On IOException Crashlytics is told and onRestoreFailed
            // is reported.
            String inputStr = new String(this.atomicFile.readFully(), ENC);
            // Gson builds the result with the token's type; an empty file yields null, which is
            // passed to onDataReady.
            T data = new Gson().fromJson(inputStr, token.getType());

            long duration = System.currentTimeMillis() - start;

            log("restore time: " + duration + "ms");
            onDataReady(data);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            onFailed(e);
        }
    }

    private void onDataReady(T data) {
        callback.onDataReady(data);
    }

    private void onFailed(Exception e) {
        callback.onRestoreFailed(e);
    }

    private void log(String m) {
        Timber.d("PERSDA " + m);
    }

    public void setCallback(final PersisterCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Needs a prior restore, because atomicFile is set only there.
     */
    public void store(T data) {
        log("store: " + atomicFile.getBaseFile().getAbsolutePath());

        writeAtomic(atomicFile, new Gson().toJson(data));
    }

    /**
     * startWrite opens a fresh stream and finishWrite commits it; on IOException the error goes to
     * Crashlytics and the caller is not told.
     */
    private void writeAtomic(AtomicFile file, String newData) {
        FileOutputStream fos = null;
        try {
            fos = file.startWrite();
            IOUtils.write(newData, fos, ENC);
            file.finishWrite(fos);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Does nothing when no file is bound, so a second call is a no-op.
     */
    public void storeAndClear(T data) {
        if (atomicFile == null) {
            return;
        }
        log("store and clear: " + atomicFile.getBaseFile().getAbsolutePath());
        writeAtomic(atomicFile, new Gson().toJson(data));

        atomicFile = null;
    }

    public interface PersisterCallback<T> {
        void onDataReady(T data);

        void onRestoreFailed(Exception e);
    }
}
