/*
 * Main screen that refreshes the native text-to-speech engine on resume unless one of four picker
 * or configurer fragments is still attached.
 */
package pl.telraria.activity;

import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.EActivity;

import pl.telraria.fragment.EditorBoardFragment;
import pl.telraria.fragment.SymbolEditorDialog;

@EActivity
public class HomeActivity extends MainActivity {
    
    @Override
    protected void onResume() {
        Fragment current = null;
    
        // The tags are checked in order and the first match stops the search; when
        // homeScreenHelper is not active, none are checked and the engine is always updated.
        if (homeScreenHelper.isActive()) {
            current = getSupportFragmentManager().findFragmentByTag(SymbolEditorDialog.IMAGE_PICKER_TAG);
            if (current == null) {
                current = getSupportFragmentManager().findFragmentByTag(EditorBoardFragment.SYMBOL_CONFIGURER_TAG);
                if (current == null) {
                    current = getSupportFragmentManager().findFragmentByTag(EditorBoardFragment.IMAGE_PICKER_TAG);
                    if (current == null) {
                        current = getSupportFragmentManager().findFragmentByTag(EditorBoardFragment.FIXED_IMAGE_PICKER_TAG);
                    }
                }
            }
        }
    
        if (current == null) {
            voicesManager.updateNativeTTSEngine(false, true);
        }
        // The engine update runs before the parent's onResume.
        super.onResume();
    }
    
}
