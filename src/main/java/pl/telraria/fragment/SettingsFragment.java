/*
 * Hosts the settings screen: a RecyclerView list of setting groups, a profile spinner, a version
 * label and a content area for the chosen group's page. SettingsGroupAdapter reports clicks
 * through itemClicked, which sends ordinary groups to showPage and GM groups to showGreenMenuPage.
 * On the big layout, pages are child fragments in this fragment's containers; on the small layout,
 * the main activity pushes them. lastPage lets a SettingsChanged event rebuild the shown page, and
 * isSelected reads the child fragment tags back so the adapter can highlight the active row. setup
 * must run after the view fields are bound.
 */
package pl.telraria.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import junit.framework.Assert;

import lombok.SneakyThrows;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.SettingsGroupAdapter;
import pl.telraria.adapter.SettingsProfilesNamesArrayAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.Spinner;

public class SettingsFragment extends BaseFragment implements SettingsGroupAdapter.SettingsListener {

    /**
     * Tags under which child pages are added: one for the single page of ordinary groups, and one
     * each for the upper and lower panes that GM pages use. isSelected and the show methods find
     * pages again only by these tags.
     */
    private static final String TAG_SETTINGS_PAGE = String.valueOf(SettingsFragment.class) + "_content_page";
    private static final String TAG_SETTINGS_PAGE_TOP = String.valueOf(SettingsFragment.class) + "_content_page_top";
    private static final String TAG_SETTINGS_PAGE_BOTTOM = String.valueOf(SettingsFragment.class) + "_content_page_bottom";

    protected RecyclerView recyclerView;

    protected FrameLayout testContainer;

    protected FrameLayout settingsContainer;

    protected FrameLayout gmSettingsContainerTop;

    protected FrameLayout gmSettingsContainerBottom;

    protected Toolbar toolbar;

    protected TextView version;

    protected Spinner spinner;

    protected SettingsGroupAdapter adapter;

    protected ToastUtils toastUtils;

    protected SettingsProfilesNamesArrayAdapter namesAdapter;

    protected SettingsManager settingsManager;

    /**
     * Counts taps on the version label toward green mode; onResume resets it, and so does reaching
     * the tenth tap.
     */
    private int versionClickCounter = 0;

    /**
     * Group shown last, starting at Scan; updateCurrentPage rebuilds this one after settings
     * change.
     */
    private SettingsGroupAdapter.ItemType lastPage = SettingsGroupAdapter.ItemType.Scan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isBig picks the two-pane layout, whose containers the big-layout branches of the show
        // methods fill.
        if(isBig()) {
            return inflater.inflate(R.layout.settings_big, container, false);
        } else {
            return inflater.inflate(R.layout.settings, container, false);
        }

    }

    private void update() {
        adapter.update();
    }

    /**
     * Sets up the profile spinner, a vertical list with dividers, back navigation and the version
     * label, then opens the Scan page before the adapter is attached to the list.
     */
    protected void setup() {
        updateProfilesSpinner();

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration divider = new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL
        );
        recyclerView.addItemDecoration(divider);

        // The back arrow goes through the activity's back dispatcher, so registered back callbacks
        // and fragment back-stack popping apply just as for the system back key.
        toolbar.setNavigationOnClickListener(view -> {
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
        });

        version.setText(getAppVersion());

        version.setOnClickListener(view -> {
            versionClickCounter++;
            checkVersionClickCounter();
        });

        // Must be set before the list binds rows, because the adapter asks this fragment through
        // isSelected and reports clicks through itemClicked.
        adapter.setSettingsListener(this);
        showPage(SettingsGroupAdapter.ItemType.Scan);

        recyclerView.setAdapter(adapter);
    }

    /**
     * The listener is cleared while elements, adapter and selection are applied and is attached
     * only afterwards. Restoring the saved index therefore does not reach
     * setCurrentSettingsProfile through this listener; only later picks by the user do.
     */
    private void updateProfilesSpinner() {
        spinner.setOnItemSelectedListener((Spinner.OnSpinnerItemSelectedListener) null);
        namesAdapter.setSpinner(spinner);
        namesAdapter.setElements(settingsManager.getSettingsProfilesNames());
        spinner.setAdapter(namesAdapter);
        spinner.setSelection(settingsManager.getSelectedProfileIndex());
        spinner.setOnItemSelectedListener(new Spinner.OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settingsManager.setCurrentSettingsProfile(position);
            }
        });
    }

    @Subscribe
    public void onEvent(SettingsManager.NamesChanged event) {
        namesAdapter.setElements(settingsManager.getSettingsProfilesNames());
    }

    @SneakyThrows
    private String getAppVersion() {
        String version = "";
        PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
        version += getString(R.string.app_version, pInfo.versionName, pInfo.versionCode);
        return version;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.setGreenMode(false);
        versionClickCounter = 0;
        update();
    }

    /**
     * Any GM panes are removed first and synchronously, so a GM page never stays beside an
     * ordinary page. On the big layout the new page goes into settings_continer under
     * TAG_SETTINGS_PAGE; on the small layout the activity pushes it. createFragment fails for
     * types without a case.
     */
    protected void showPage(SettingsGroupAdapter.ItemType itemType) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        var top = childFragmentManager.findFragmentByTag(TAG_SETTINGS_PAGE_TOP);
        var bottom = childFragmentManager.findFragmentByTag(TAG_SETTINGS_PAGE_BOTTOM);
        if (top != null) {
            childFragmentManager.beginTransaction().remove(top).commitNowAllowingStateLoss();
        }
        if (bottom != null) {
            childFragmentManager.beginTransaction().remove(bottom).commitNowAllowingStateLoss();
        }

        lastPage = itemType;
        BaseFragment fr = createFragment(itemType);
        if (isBig()) {
            ensureFragment(R.id.settings_continer, fr, TAG_SETTINGS_PAGE);
        } else {
            getMainActivity().addNewFragment(fr, TAG_SETTINGS_PAGE, true);
        }

        // Posted so that the rows rebind on a later pass of the main loop and re-query isSelected
        // against the changed tags.
        recyclerView.post(() -> adapter.notifyDataSetChanged());
    }

    /**
     * On the big layout the ordinary page is removed at once, then one transaction fills the
     * panes. Grammar takes both top and bottom; Info and Speech take only the bottom and drop any
     * old top pane. On the small layout a single GMSettingsSmallFragment gets the type and the
     * activity pushes it.
     */
    protected void showGreenMenuPage(SettingsGroupAdapter.ItemType itemType) {
        lastPage = itemType;
        if (isBig()) {
            Fragment oldFragment = getChildFragmentManager().findFragmentByTag(TAG_SETTINGS_PAGE);

            var childFragmentManager = getChildFragmentManager();
            // The transaction is begun here but committed only after the switch, so all pane
            // changes apply together in one commit.
            var transaction = childFragmentManager.beginTransaction();
            if(oldFragment != null) {
                childFragmentManager.beginTransaction().remove(oldFragment).commitNowAllowingStateLoss();
            }
            switch (itemType) {
                case GM_Grammar -> {
                    var top = GMGrammarTopFragment_.builder().build();
                    var bottom = GMGrammarBottomFragment_.builder().build();
                    transaction.replace(R.id.gm_settings_continer_top, top, TAG_SETTINGS_PAGE_TOP);
                    transaction.replace(R.id.gm_settings_continer_bottom, bottom, TAG_SETTINGS_PAGE_BOTTOM);
                }
                case GM_Info -> {
                    var fr = GMInfoFragment_.builder().build();
                    var top = childFragmentManager.findFragmentByTag(TAG_SETTINGS_PAGE_TOP);
                    transaction.replace(R.id.gm_settings_continer_bottom, fr, TAG_SETTINGS_PAGE_BOTTOM);
                    if(top != null){
                        transaction.remove(top);
                    }
                }
                case GM_Speech -> {
                    var GMSettingsSpeechFragment = GMSpeechFragment_.builder().build();

                    var top = childFragmentManager.findFragmentByTag(TAG_SETTINGS_PAGE_TOP);
                    transaction.replace(R.id.gm_settings_continer_bottom, GMSettingsSpeechFragment, TAG_SETTINGS_PAGE_BOTTOM);
                    if(top != null){
                        transaction.remove(top);
                    }
                }
            }
            // commitNowAllowingStateLoss runs immediately and does not throw if state was already
            // saved; in that case the change may be lost on restore.
            transaction.commitNowAllowingStateLoss();
        } else {
            var fragment = GMSettingsSmallFragment_.builder().type(itemType).build();
            getMainActivity().addNewFragment(fragment, TAG_SETTINGS_PAGE, true);
        }

        recyclerView.post(() -> adapter.notifyDataSetChanged());
    }

    /**
     * Returns null for Info and Speech, which have no top pane. Any non-green type goes to
     * Assert.fail().
     */
    private Fragment createTopGMFragment(SettingsGroupAdapter.ItemType itemType) {
        switch (itemType) {
            case GM_Grammar:
                return GMGrammarTopFragment_.builder().build();
            case GM_Info:
            case GM_Speech:
                break;
            default:
                Assert.fail();
        }
        return null;
    }

    /**
     * Mirrors the bottom-pane choice of showGreenMenuPage. Assert.fail throws
     * AssertionFailedError, so the trailing return is not reached for non-GM types.
     */
    private Fragment createBottomGMFragment(SettingsGroupAdapter.ItemType itemType) {
        switch (itemType) {
            case GM_Grammar:
                return GMGrammarBottomFragment_.builder().build();
            case GM_Info:
                return GMInfoFragment_.builder().build();
            case GM_Speech:
                return GMSpeechFragment_.builder().build();
            default:
                Assert.fail();
        }
        return null;
    }

    /**
     * Maps each ordinary group to its page and gives the page the group's localized title. GM
     * types, and any type without a case, throw AssertionFailedError through Assert.fail.
     */
    private BaseFragment createFragment(SettingsGroupAdapter.ItemType itemType) {
        switch (itemType) {
            case Scan:
                return ScanSettingsFragment_.builder().title(getString(R.string.settings_scan)).build();
            case Speech:
                return SpeechSettingsFragment_.builder().title(getString(R.string.settings_speech)).build();
            case Dialog:
                return DialogSettingsFragment_.builder().title(getString(R.string.settings_dialog)).build();
            case Board:
                return BoardSettingsFragment_.builder().title(getString(R.string.settings_board)).build();

            case Stats:
                return StatsSettingsFragment_.builder().title(getString(R.string.settings_stats)).build();

            case Security:
                return SecuritySettingsFragment_.builder().title(getString(R.string.settings_security)).build();
            case Keyboard:
                return KeyboardSettingsFragment_.builder().title(getString(R.string.settings_keyboard)).build();

            case Grammar:
                return GrammarSettingsFragment_.builder().title(getString(R.string.settings_grammar)).build();

            case About:
                return AboutSettingsFragment_.builder().title(getString(R.string.settings_about)).build();

            default:
                Assert.fail();
                return null;
        }
    }

    @Subscribe()
    public void onEvent(SettingsManager.SettingsChanged e) {
        updateCurrentPage();
    }

    /**
     * The current page is removed synchronously. Only the big layout then re-creates lastPage with
     * fresh settings; on the small layout only the removal runs.
     */
    private void updateCurrentPage() {
        Fragment currentPageFragment = getChildFragmentManager().findFragmentByTag(TAG_SETTINGS_PAGE);
        if (currentPageFragment != null) {
            getChildFragmentManager().beginTransaction().remove(currentPageFragment).commitNowAllowingStateLoss();
        }

        if (isBig()) {
            showPage(lastPage);
        }
    }

    @Override
    public boolean isSelected(SettingsGroupAdapter.ItemType itemType) {
        Fragment currentPageFragment = getChildFragmentManager().findFragmentByTag(TAG_SETTINGS_PAGE);

        switch (itemType) {
            case GM_Grammar: {
                return getChildFragmentManager().findFragmentByTag(TAG_SETTINGS_PAGE_TOP) instanceof GMGrammarTopFragment;
            }
            case GM_Info: {
                return getChildFragmentManager().findFragmentByTag(TAG_SETTINGS_PAGE_BOTTOM) instanceof GMInfoFragment;
            }
            case GM_Speech: {
                return getChildFragmentManager().findFragmentByTag(TAG_SETTINGS_PAGE_BOTTOM) instanceof GMSpeechFragment;
            }
            case Scan: {
                return currentPageFragment instanceof ScanSettingsFragment;
            }
            case Speech: {
                return currentPageFragment instanceof SpeechSettingsFragment;
            }
            case Dialog: {
                return currentPageFragment instanceof DialogSettingsFragment;
            }
            case Board: {
                return currentPageFragment instanceof BoardSettingsFragment;
            }

            case Stats: {
                return currentPageFragment instanceof StatsSettingsFragment;
            }

            case Security: {
                return currentPageFragment instanceof SecuritySettingsFragment;
            }
            case Keyboard: {
                return currentPageFragment instanceof KeyboardSettingsFragment;
            }

            case Grammar: {
                return currentPageFragment instanceof GrammarSettingsFragment;
            }

            case About: {
                return currentPageFragment instanceof AboutSettingsFragment;
            }

            default:
                return false;

        }
    }

    @Override
    public void itemClicked(SettingsGroupAdapter.ItemType itemType) {

        switch (itemType) {
            case GM_Grammar, GM_Info, GM_Speech -> {
                showGreenMenuPage(itemType);
            }

            default -> {
                showPage(itemType);
            }

        }

    }

    /**
     * Example: taps 7, 8 and 9 show how many remain (3, 2, 1). Tap 10 turns green mode on, resets
     * the count and refreshes the list, so the next tap starts again at 1. Taps 1 to 6 show
     * nothing.
     */
    private void checkVersionClickCounter() {
        if (versionClickCounter == 10) {
            toastUtils.displayShort("Włączono tryb zaawansowany");
            adapter.setGreenMode(true);
            versionClickCounter = 0;
            update();
        } else if (versionClickCounter >= 7 && versionClickCounter < 10) {
            toastUtils.displayShort("Pozostało do włączenia trybu zaawansowanego: " + (10 - versionClickCounter));
        }
    }
}
