/*
 * Creates the four special board buttons (home, back, add and fixed add) from string and drawable
 * resources and hands them out through getters. The buttons are built in createSpecialSymbols,
 * which needs context and imageLoaderBridge already set. Before it runs, the getters return null.
 */
package pl.telraria.adapter;

import android.content.Context;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import pl.telraria.app.R;
import pl.telraria.model.AddButton;
import pl.telraria.model.AddFixedButton;
import pl.telraria.model.BackButton;
import pl.telraria.model.HomeButton;
import pl.telraria.utils.ImageLoaderBridge;

@EBean
public class SpecialButtonFactory {

    @Bean
    protected ImageLoaderBridge imageLoaderBridge;

    private HomeButton homeSymbol;
    private BackButton backSymbol;
    private AddButton addSymbol;
    private AddFixedButton addFixedSymbol;

    /**
     * Not injected by annotation here; it must be assigned before createSpecialSymbols runs.
     */
    protected Context context;

    public HomeButton getHomeSymbol() {
        return homeSymbol;
    }

    public BackButton getBackSymbol() {
        return backSymbol;
    }

    public AddButton getAddSymbol() {
        return addSymbol;
    }

    public AddFixedButton getAddFixedSymbol() {
        return addFixedSymbol;
    }

    @AfterInject
    protected void createSpecialSymbols() {


        homeSymbol = new HomeButton(context.getString(R.string.factory_button_main),
                imageLoaderBridge.resourceUri(R.drawable.ic_home_128));
        backSymbol = new BackButton(context.getString(R.string.factory_button_back),
                imageLoaderBridge.resourceUri(R.drawable.ic_back_128));
        addSymbol = new AddButton(context.getString(R.string.factory_button_add),
                imageLoaderBridge.resourceUri(R.drawable.ic_add_128));
        // The add and fixed add buttons share the same label and icon and differ only in their
        // type.
        addFixedSymbol = new AddFixedButton(context.getString(R.string.factory_button_add),
                imageLoaderBridge.resourceUri(R.drawable.ic_add_128));
    }

}
