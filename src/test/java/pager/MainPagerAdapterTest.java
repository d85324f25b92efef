/*
 * Checks that MainPagerAdapter keeps one page attached in its container and the rest detached, and
 * that a second adapter given a saved state replaces pages left from before. init picks the
 * starting page and commit applies the pending changes, so each state is checked after commit.
 */
package pager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainPagerAdapterTest {
    @Test
    public void showsOnePageAndKeepsTheOthersDetached() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The adapter places pages in the view with id 42, so the container gets that id and
        // becomes the content view.
        container.setId(42);
        activity.setContentView(container);
        Fragment shop = new Fragment(), wallet = new Fragment(), profile = new Fragment();

        MainPagerAdapter adapter = new MainPagerAdapter(activity.getSupportFragmentManager(), 42);
        adapter.setFragments(new ArrayList<>(Arrays.asList(shop, wallet, profile)));
        // Starting at index 1 shows the wallet and detaches the shop and profile pages.
        adapter.init(1, null);
        adapter.commit();
        assertSame(wallet, adapter.getCurrentFragment());
        assertTrue(shop.isDetached() && profile.isDetached());
        assertFalse(wallet.isDetached());

        // showPage(2) detaches the wallet and attaches the profile page once committed.
        adapter.showPage(2);
        adapter.commit();
        assertSame(profile, adapter.getCurrentFragment());
        assertTrue(wallet.isDetached());
        assertFalse(profile.isDetached());

        // A new set of pages (as after a recreation) takes the place of the ones found by tag.
        Fragment newShop = new Fragment(), newWallet = new Fragment(), newProfile = new Fragment();
        MainPagerAdapter again = new MainPagerAdapter(activity.getSupportFragmentManager(), 42);
        again.setFragments(new ArrayList<>(Arrays.asList(newShop, newWallet, newProfile)));
        // With a non-null state bundle the new adapter drops the old fragments: the first shop
        // page is no longer added, the new shop page shows, and the new profile page is detached.
        again.init(0, new android.os.Bundle());
        again.commit();
        assertFalse(shop.isAdded());
        assertTrue(newShop.isAdded() && newProfile.isDetached());
    }
}
