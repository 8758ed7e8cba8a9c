/*
 * Drives a native Hunspell instance for Polish. setup copies the Polish.aff.txt and Polish.dic.txt
 * assets to the files directory, then creates the native checker from those paths. spell and
 * suggest work only after setup, because hunspell is null before it. suggest returns the native
 * suggestions as a list, cut to a limit.
 */
package pl.telraria.grammar;

import android.content.Context;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class HunspellBridge {


    protected Context context;

    private Hunspell hunspell;

    private void log(String message) {
        Timber.i("GrammarNaziHun " + message);
    }


    // copies the asset into the app's files directory once and returns its path
    private String loadFile(String name) {
        // Slashes become underscores so nested asset paths map to one flat file. For example,
        // "a/b.txt" is stored as "a_b.txt".
        File file = new File(context.getFilesDir(), name.replace("/", "_"));
        // An existing file is reused as it is, and the asset is not read again.
        if (!file.exists()) {
            InputStream is = null;
            FileOutputStream outs = null;
            try {
                is = context.getAssets().open(name);
                outs = new FileOutputStream(file);
                IOUtils.copy(is, outs);
            } catch (Exception e) {
                e.printStackTrace();
                // The output stream is closed before the delete, so a partial copy is removed and
                // the next call copies again. The path is returned either way.
                IOUtils.closeQuietly(outs);
                file.delete();
            } finally {
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(outs);
            }
        }
        return file.getAbsolutePath();
    }

    protected void setup() {

        log("PL ----- polish synth");


        String affFile = loadFile("Polish.aff.txt");
        String dicFile = loadFile("Polish.dic.txt");
        log("PL aff " + affFile);
        log("PL dict " + dicFile);

        hunspell = new Hunspell();
        log("PL ----- create....");

        hunspell.create(affFile, dicFile);
    }

    public List<String> suggest(String newText) {
        return suggest(newText, -1);
    }

    public int spell(String word){
        return hunspell.spell(word);
    }

    public List<String> suggest(final String searchQuery, final int maxResult) {
        long t1 = System.currentTimeMillis();
        List<String> suggestions = Lists.newArrayList();

        // Zero or a negative value means no limit. suggest(q) passes -1, which becomes
        // Integer.MAX_VALUE, while suggest(q, 3) with five suggestions keeps the first three.
        int maxR = maxResult > 0 ? maxResult : Integer.MAX_VALUE;

        log("search: " + searchQuery);

        String[] sugges = hunspell.getSuggestions(searchQuery);
        // A null native result yields an empty list.
        if (sugges != null) {
            for (String sugg : sugges) {
                log("result: " + sugg);
            }

            List<String> limited = Lists.newArrayList(
                    Iterables.limit(Lists.newArrayList(sugges), maxR));
            suggestions.addAll(limited);
        }

        log("hunspell job finished in  " + (System.currentTimeMillis() - t1) + "ms");

        return suggestions;
    }

}
