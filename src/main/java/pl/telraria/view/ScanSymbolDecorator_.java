/*
 * ScanSymbolDecorator whose static factories load scan_selected_symbol into the inherited drawable
 * from the given context.
 */
package pl.telraria.view;

import android.content.Context;

import androidx.core.content.ContextCompat;

import pl.telraria.app.R;

public final class ScanSymbolDecorator_ extends ScanSymbolDecorator {
    private Context context;
    private Object rootFragment;

    private ScanSymbolDecorator_(Context context) {
        this.context = context;
        init_();
    }

    private ScanSymbolDecorator_(Context context, Object rootFragment) {
        this.context = context;
        this.rootFragment = rootFragment;
        init_();
    }

    public static ScanSymbolDecorator_ getInstance_(Context context) {
        return new ScanSymbolDecorator_(context);
    }

    public static ScanSymbolDecorator_ getInstance_(Context context, Object rootFragment) {
        return new ScanSymbolDecorator_(context, rootFragment);
    }

    private void init_() {
        drawable = ContextCompat.getDrawable(context, R.drawable.scan_selected_symbol);
    }

    /**
     * Replaces the context and reloads the drawable from its resources; the listener is untouched
     * and still needs setListener.
     */
    public void rebind(Context context) {
        this.context = context;
        init_();
    }
}
