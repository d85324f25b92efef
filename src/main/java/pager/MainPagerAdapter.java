package pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host of the main screen: every tab fragment is added once to the container, and showing a
 * page attaches its fragment and detaches the others, so each tab keeps its state and builds its
 * view (and its toolbar as the action bar) again when shown. After a recreation
 * the fragments the system restored (found by tag) are replaced by the ones the activity holds.
 */
public class MainPagerAdapter {

    private static final String TAG_PREFIX = "main_page_";

    private final FragmentManager fragmentManager;
    private final int containerViewId;
    private List<Fragment> fragments = new ArrayList<>();
    private int currentIndex = -1;

    public MainPagerAdapter(FragmentManager fragmentManager, int containerViewId) {
        this.fragmentManager = fragmentManager;
        this.containerViewId = containerViewId;
    }

    public void setFragments(ArrayList fragments) {
        this.fragments = new ArrayList<Fragment>(fragments);
    }

    /** Adds the pages and shows the one at index. */
    public void init(int index, Bundle savedInstanceState) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            // A page the system restored gives way to the one the activity holds and calls.
            Fragment restored = fragmentManager.findFragmentByTag(TAG_PREFIX + i);
            if (restored != null && restored != fragments.get(i)) {
                transaction.remove(restored);
            }
            if (!fragments.get(i).isAdded()) {
                transaction.add(containerViewId, fragments.get(i), TAG_PREFIX + i);
            }
        }
        showPage(transaction, index);
    }

    /** Runs the page changes still pending, so the page shown is up to date. */
    public void commit() {
        fragmentManager.executePendingTransactions();
    }

    public void showPage(int index) {
        showPage(fragmentManager.beginTransaction(), index);
    }

    private void showPage(FragmentTransaction transaction, int index) {
        if (index < 0 || index >= fragments.size()) return;
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) transaction.attach(fragments.get(i));
            else transaction.detach(fragments.get(i));
        }
        transaction.commitAllowingStateLoss();
        currentIndex = index;
    }

    public Fragment getCurrentFragment() {
        return currentIndex < 0 ? null : fragments.get(currentIndex);
    }
}
