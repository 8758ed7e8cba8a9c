package pl.telraria.fragment;

import com.google.common.collect.Lists;

import junit.framework.Assert;

import pl.telraria.app.R;
import pl.telraria.view.Toolbar;

/**
 * First step of adding to a board: a symbol, a folder (plain or added to the sentence bar), many
 * symbols from the library, or a number of empty places. The options are a SimpleViewFragment
 * whose button clicks come back to onClicked; the choice goes, with the tag, to the parent
 * NewSymbolConfiguratorListener. With noBoardAllowed the folder options are hidden.
 */
public class NewSymbolConfigurator extends BaseDialogFragment implements SimpleViewFragment.SimpleViewClickListener {

    private static final String OPTIONS_TAG = NewSymbolConfigurator.class.getName() + "_options";

    protected Toolbar toolbar;

    protected String tag;
    protected boolean noBoardAllowed;

    public interface NewSymbolConfiguratorListener {
        void onNewSymbolPreconfigured(String tag, boolean isBoard, boolean addToDialog);

        void onAddManySymbols(String tag);

        void onAddEmptySymbol(String tag, int count);
    }

    protected void setup() {
        Assert.assertNotNull(tag);
        toolbar.setTitle(R.string.new_symbol);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        ensureFragment(R.id.options, SimpleViewFragment_.builder()
                .layoutId(R.layout.new_symbol_options)
                .excludeIds(noBoardAllowed ? Lists.newArrayList(R.id.new_folder, R.id.new_folder_dialog) : null)
                .min(1)
                .max(50)
                .initial(1)
                .build(), OPTIONS_TAG);
    }

    protected NewSymbolConfiguratorListener getParent() {
        return findParent(NewSymbolConfiguratorListener.class);
    }

    /**
     * current is the number of empty places on the counter.
     */
    @Override
    public void onClicked(int id, Integer current) {
        // The listener is looked up before dismiss() and told after it.
        NewSymbolConfiguratorListener parent = getParent();
        dismiss();
        switch (id) {
            case R.id.new_symbol:
                parent.onNewSymbolPreconfigured(tag, false, false);
                break;
            case R.id.new_folder:
                parent.onNewSymbolPreconfigured(tag, true, false);
                break;
            case R.id.new_folder_dialog:
                parent.onNewSymbolPreconfigured(tag, true, true);
                break;
            case R.id.add_many:
                parent.onAddManySymbols(tag);
                break;
            case R.id.add_empty:
                parent.onAddEmptySymbol(tag, current);
                break;
            default:
                Assert.fail("unsupported option " + id);
        }
    }
}
