/*
 * Shared base for the app's fragments. It registers with the app event bus while resumed and
 * records the UI state for crash reports. It finds callbacks on itself, its parent fragment or its
 * activity, and swaps child or sibling fragments by tag. The shown subclasses set
 * eventBus4BaseFragment and tablet before onCreate, and onResume uses the bus without a null
 * check. By default the fragment reports that it cannot go back.
 */
package pl.telraria.fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import junit.framework.Assert;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.utils.DummyEvent;
import pl.telraria.utils.EventBus;

public abstract class BaseFragment extends Fragment {

    protected EventBus eventBus4BaseFragment;
    protected boolean tablet;

    protected boolean isBig() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    protected EventBus getBus() {
        return eventBus4BaseFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires a MainActivity host; the crash key holds that activity's current UI state.
        FirebaseCrashlytics.getInstance().setCustomKey("uistate", getMainActivity().getCurrentUiState().toString());
        getBus().register(this);
    }

    @Override
    public void onPause() {
        getBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onEvent(final DummyEvent event) {
    }

    /**
     * Like tryFindParent, but throws IllegalArgumentException naming this class and the wanted
     * type when nothing matches.
     */
    protected <T> T findParent(Class clazz) {
        T parent = tryFindParent(clazz);
        if (parent == null) {
            throw new IllegalArgumentException("Some parent of " + getClass() + " must implement " + clazz);
        }
        return parent;
    }

    /**
     * Checks this fragment, then its direct parent fragment, then the activity; grandparent
     * fragments are not searched. getActivity() must be non-null when the search reaches it.
     */
    protected <T> T tryFindParent(Class clazz) {
        if (clazz.isAssignableFrom(getClass())) {
            return (T) this;
        }
        if (getParentFragment() != null && clazz.isAssignableFrom(getParentFragment().getClass())) {
            return (T) getParentFragment();
        }
        if (clazz.isAssignableFrom(getActivity().getClass())) {
            return (T) getActivity();
        }
        return null;
    }

    private boolean firstRun;

    public boolean isFirstRun() {
        return firstRun;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True on a fresh creation, false when restoring from saved state.
        firstRun = savedInstanceState == null;
    }

    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    protected void replaceFragment(int containerId, final Fragment newFragment, String tag) {
        replaceFragment(containerId, newFragment, tag, false, true);
    }

    protected Fragment ensureFragment(int containerId, final BaseFragment newFragment, String tag) {
        return replaceFragment(containerId, newFragment, tag, false, false);
    }

    /**
     * An existing fragment under this tag with the same class is kept and returned unless
     * forceReplace is set, and newFragment is then discarded. Otherwise newFragment replaces the
     * container's content and is returned. commitNowAllowingStateLoss applies the change
     * synchronously, even after state has been saved.
     */
    protected Fragment replaceFragment(int containerId, final Fragment newFragment, String tag, boolean addToBackStack, boolean forceReplace) {
        final Fragment existingFragment = getChildFragmentManager().findFragmentByTag(tag);
        if (existingFragment != null && existingFragment.getClass().equals(newFragment.getClass()) && !forceReplace) {
            // nothing to do
        } else {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(containerId, newFragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commitNowAllowingStateLoss();
            return newFragment;
        }
        return existingFragment;
    }

    protected Fragment ensureMainFragment(int containerId, final BaseFragment newFragment, String tag) {
        return replaceMainFragment(containerId, newFragment, tag, false, false);
    }

    /**
     * Same as replaceFragment, but on the manager that holds this fragment instead of its child
     * manager.
     */
    protected Fragment replaceMainFragment(int containerId, final Fragment newFragment, String tag, boolean addToBackStack, boolean forceReplace) {
        final Fragment existingFragment = getFragmentManager().findFragmentByTag(tag);
        if (existingFragment != null && existingFragment.getClass().equals(newFragment.getClass()) && !forceReplace) {
            // nothing to do
        } else {
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(containerId, newFragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commitNowAllowingStateLoss();
            return newFragment;
        }
        return existingFragment;
    }

    public boolean isLandscape() {
        return getMainActivity().isLandscape();
    }

    /**
     * Throws AssertionFailedError; fragments that support going back override this.
     */
    public void goBack() {
        Assert.fail();
    }

    /**
     * Does nothing while detached or without a manager. Otherwise it removes this fragment and
     * pops the back stack, which also pops the entry that show added.
     */
    protected void removeSelf() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        fragmentManager.popBackStack();
    }

    public class RequestPendablesForBaseFragment {
    }

    protected void requestPendeables() {
        getBus().post(new RequestPendablesForBaseFragment());
    }

    public boolean isTablet() {
        return tablet;
    }

    public boolean canGoBack() {
        return false;
    }
}
