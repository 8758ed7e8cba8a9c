/*
 * Creates a new SpellChecker_ on every getInstance_ call. The constructor looks up the
 * TextServicesManager from the given context and opens a session through setup(). rebind closes
 * the current session and repeats the same steps with a new context.
 */
package pl.telraria.manager;

import android.content.Context;
import android.view.textservice.TextServicesManager;

public final class SpellChecker_
    extends SpellChecker
{

    private Context context_;
    private Object rootFragment_;

    private SpellChecker_(Context context) {
        context_ = context;
        init_();
    }

    private SpellChecker_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SpellChecker_ getInstance_(Context context) {
        return new SpellChecker_(context);
    }

    public static SpellChecker_ getInstance_(Context context, Object rootFragment) {
        return new SpellChecker_(context, rootFragment);
    }

    private void init_() {
        // textServicesManager must be assigned before setup(), which opens the session on it.
        textServicesManager = ((TextServicesManager) context_.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE));
        setup();
    }

    /**
     * Switches to the new context and opens a fresh session through setup(). The previous mScs is
     * closed and replaced.
     */
    public void rebind(Context context) {
        if (mScs != null) {
            mScs.close();
        }
        context_ = context;
        init_();
    }

}
