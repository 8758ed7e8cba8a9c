/*
 * Creates a new PersistentData for every getInstance_ call, with no sharing between callers. The
 * given context is stored, rebind swaps it, and init_ has no work to do.
 */
package pl.telraria.utils;

import android.content.Context;

public final class PersistentData_<T>
    extends PersistentData<T>
{

    private Context context_;
    private Object rootFragment_;

    private PersistentData_(Context context) {
        context_ = context;
        init_();
    }

    private PersistentData_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static <T> PersistentData_<T> getInstance_(Context context) {
        return new PersistentData_<T>(context);
    }

    public static <T> PersistentData_<T> getInstance_(Context context, Object rootFragment) {
        return new PersistentData_<T>(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
