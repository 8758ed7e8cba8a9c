/*
 * Runs one case per row of layouts(), pairing a layout name with a space-separated list of view
 * ids. The parameterized runner builds a LayoutsTest for each row through the two-argument
 * constructor. The single test inflates that layout under the app theme into a parent and looks up
 * every listed id inside it. Names are resolved at run time through id(), so a missing layout or
 * id fails with its type and name rather than at compile time.
 */
package pl.telraria.app;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import pl.telraria.AppStart;

/**
 * Each layout of the jobs' screens inflates and holds every id that its code looks up: the `_`
 * classes' lookups and the containers their fragments are put into.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * The name pattern takes the first column, so each case is reported by its layout name. The
     * first element of a row is the layout resource name, and the second is the ids to find.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> layouts() {
        // A row with an empty id string, such as fragment_get_voices, only checks that the layout
        // inflates: its split gives one empty name, which the loop skips. Variants such as
        // settings and settings_big, or about and about_big, are given the same id list, so both
        // are held to the same lookups.
        return Arrays.asList(new Object[][]{
                {"main", "drawer_layout main_container content dialog_frame navigation_dawer_container progressExportPDF pdf_cancel"},
                {"register", "add_device checkboxLicense error loading textView3 pin"},
                {"fragment_license", "addDevice checkboxLicense error errorHint licCheckTxt pin playIdTxt spinnerLoading textView3"},
                {"first_sync", "error_text loading retry stats"},
                {"getting_voices", "abort error_text loading longDownload retry stats text"},
                {"fragment_get_voices", ""},
                {"board", "content_cover dummy_cover grammarmenu_cover fixed_symbols_left fixed_symbols_right anchor dialog board navigation board_search_frame"},
                {"fragment_editor_board", ""},
                {"recycler_match", "recycler_view"},
                {"navigation", "recycler_view search_in_board"},
                {"fixed_symbols", "scan_cover board"},
                {"symbol", "background_view bottom_frame bottom_text rec_ind top_frame top_text button checkbox image"},
                {"dialog_symbol", "background_view bottom_frame bottom_text rec_ind top_frame top_text button image"},
                {"grammar_results", "container list"},
                {"dialog_frag", "add_keyboard container delete delete_container delete_scan_cover dialog_scan_cover horizontal_container keyboard_container keyboard_scan_cover progress recycler_view share share_container snackbar_wrapper speech_indicator top_bar_scan_cover"},
                {"share_view_frag", "flow send toolbar"},
                {"share_view_frag_big", "flow send toolbar"},
                {"keyboard", "autocomplete_view keyboard_container"},
                {"keyboard_key", "key_scan_cover image text"},
                {"autocomplete_fragment", "recycler_view"},
                {"board_search", "query query_frame result_frame search_in_board_close"},
                {"editor_toolbox", "copy cut edit hide_many horizontal_container redo remove_many select select_all undo"},
                {"symbol_editor_dialog", "add_to_dialog background_color cancel change_image dont_say_name font_scale font_scale_text grammar_0 grammar_1 grammar_2 grammar_3 grammar_4 grammar_5 grammar_group is_folder more_options more_options_box only_text play_recorded_audio read_as record_audio select symbol_container text_as_is text_color toolbar title"},
                {"group_editor_dialog", "background_color cancel font_scale font_scale_text select symbol_container text_color toolbar"},
                {"new_symbol_configurator", "toolbar options"},
                {"new_symbol_options", "counter new_symbol new_folder new_folder_dialog add_many add_empty"},
                {"image_picker", "crop from_camera from_file from_internet from_packet loading select select_buttons toolbar image"},
                {"image_search", "clear_query downloading loading query recycler_view toolbar"},
                {"browser", "toolbar board navigation"},
                {"symbol_search", "board clear_query loading query toolbar time"},
                {"audio_recorder", "compose_view permission_wall select toolbar image"},
                {"color_picker", "cancel flow select toolbar"},
                {"settings", "gm_settings_continer_bottom gm_settings_continer_top recycler_view settings_continer spinner test_container toolbar version"},
                {"settings_big", "gm_settings_continer_bottom gm_settings_continer_top recycler_view settings_continer spinner test_container toolbar version"},
                {"sub_settings", "recycler_view toolbar"},
                {"keyboard_settings", "enabled layout_container toolbar info"},
                {"fragment_pin", "back button0 button1 button2 button3 button4 button5 button6 button7 button8 button9 cancel edit ok repeat toolbar"},
                {"sync_fragment", "buttons error override placeholder poll"},
                {"sub_expired", "error expirationDate licenseNumber renew"},
                {"stats", "clear_button export_button index list noData pdfDest progress scale_1 scale_2 scale_3 toolbar info text"},
                {"stats_view", "list exportButton text index progress pdfDest noData"},
                {"profile_picker", "recycler_view toolbar"},
                {"profiles_item", "active name"},
                {"about", "barCode date expiration license seeHistory seeLicenses textView4 textView5 toolbar udi info"},
                {"about_big", "barCode date expiration license seeHistory seeLicenses textView4 textView5 toolbar udi info"},
                {"txt_viewer", "textView"},
                {"pdf_viewer", "pdfv"},
                {"gm_settings_small", "toolbar gm_settings_continer_top gm_settings_continer_bottom"},
                {"gm_gramm_top", "analyzeWord fullTest grammarWord reset whatCanBeDone"},
                {"gm_bottom", "output"},
                {"gm_speech", "etPitch etTempo listViewVoices radioGroup sbPitch sbTempo speechButton tvToSay tvVoiceLoaded"},
                {"contacts_fragment", "recycler_view toolbar"},
                {"simple_help_frag", "ok toolbar text"},
                {"error_view", "error_text"},
                {"small_header", "text"},
        });
    }

    /**
     * Layout resource name for this case, resolved through id with the type "layout".
     */
    private final String layout;
    /**
     * Space-separated view id names; splitting "list text" gives two lookups.
     */
    private final String ids;

    public LayoutsTest(String layout, String ids) {
        this.layout = layout;
        this.ids = ids;
    }

    @Test
    public void inflatesWithTheIdsItsCodeLooksUp() {
        // The theme wrapper lets attributes that the layouts take from AppTheme resolve during
        // inflation.
        Context context = new ContextThemeWrapper(AppStart.app(), R.style.AppTheme);
        // Attached to a parent, as the app inflates them, so that <merge> layouts inflate too.
        FrameLayout parent = new FrameLayout(context);
        LayoutInflater.from(context).inflate(id("layout", layout), parent, true);
        // Each name is searched from the parent rather than the inflated root, because a merge
        // layout adds its children straight to the parent.
        for (String name : ids.split(" ")) {
            // Skips the single empty name that splitting an empty string gives, and any empty name
            // left by a doubled space.
            if (!name.isEmpty()) {
                View view = parent.findViewById(id("id", name));
                // The message names the layout and the id, so a failing case reads, for example,
                // "stats has no index".
                assertNotNull(layout + " has no " + name, view);
            }
        }
    }

    /**
     * Resolves a resource name of the given type in the app's package. getIdentifier gives 0 when
     * no such resource exists, and 0 is turned into null so that assertNotNull fails with, for
     * example, "id pdfv".
     */
    private static int id(String type, String name) {
        int id = AppStart.app().getResources().getIdentifier(name, type, AppStart.app().getPackageName());
        assertNotNull(type + " " + name, id == 0 ? null : id);
        return id;
    }
}
