/*
 * Hosts one GM settings screen, where the type argument picks which child pages go into the top
 * and bottom containers and which title the toolbar shows. setup runs after the view is bound and
 * replaces the child pages in a single transaction on the child fragment manager. Only after that
 * does it touch the toolbar, so the pages are placed even when the layout has no toolbar.
 */
package pl.telraria.fragment;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import pl.telraria.adapter.SettingsGroupAdapter;
import pl.telraria.app.R;

@EFragment(R.layout.gm_settings_small)
public class GMSettingsSmallFragment extends BaseFragment {

    /**
     * The same two tags are used for every type, so the page in each container can always be found
     * under one fixed tag.
     */
    private static final String TAG_SETTINGS_PAGE_TOP = SettingsFragment.class + "_content_page_top";
    private static final String TAG_SETTINGS_PAGE_BOTTOM = SettingsFragment.class + "_content_page_bottom";
    @FragmentArg("type")
    public SettingsGroupAdapter.ItemType type;
    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @AfterViews
    public void setup() {
        Fragment page1 = null, page2 = null;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A null type makes this enum switch throw NullPointerException, and any enum value not
        // listed falls to the default, which shows the Grammar pages.
        switch (type) {
            case GM_Grammar:
                page1 = GMGrammarTopFragment_.builder().build();
                page2 = GMGrammarBottomFragment_.builder().build();
                transaction.replace(R.id.gm_settings_continer_top, page1, TAG_SETTINGS_PAGE_TOP);
                transaction.replace(R.id.gm_settings_continer_bottom, page2, TAG_SETTINGS_PAGE_BOTTOM);
                break;
            // Info and Speech fill only the bottom container, so the top container keeps whatever
            // it held before.
            case GM_Info:
                transaction.replace(R.id.gm_settings_continer_bottom, GMInfoFragment_.builder().build(), TAG_SETTINGS_PAGE_BOTTOM);
                break;
            case GM_Speech:
                transaction.replace(R.id.gm_settings_continer_bottom, GMSpeechFragment_.builder().build(), TAG_SETTINGS_PAGE_BOTTOM);
                break;
            default:
                page1 = GMGrammarTopFragment_.builder().build();
                page2 = GMGrammarBottomFragment_.builder().build();
                transaction.replace(R.id.gm_settings_continer_top, page1, TAG_SETTINGS_PAGE_TOP);
                transaction.replace(R.id.gm_settings_continer_bottom, page2, TAG_SETTINGS_PAGE_BOTTOM);
        }
        transaction.commit();

        if (toolbar == null) {
            return;
        }

        switch (type) {
            case GM_Grammar:
                toolbar.setTitle("GM: Gramatyka");
                break;
            case GM_Info:
                toolbar.setTitle("GM: Informacje");
                break;
            case GM_Speech:
                toolbar.setTitle("GM: Wymowa");
                break;
            default:
                toolbar.setTitle("GM: Domyślny tytuł");
                break;
        }
        // The navigation arrow forwards to the activity's back-press dispatcher, so it acts like
        // the system back button.
        toolbar.setNavigationOnClickListener(view -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
    }
}
