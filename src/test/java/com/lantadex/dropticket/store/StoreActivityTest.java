/*
 * Tests the launcher flow of StoreActivity, each test through its own Start driver. This covers
 * the first-start onboarding, the migration of an old database, switching tabs and reselecting
 * one, and the tab chosen from the user state or from a deep link. Preferences are read and seeded
 * directly: "DROPTICKET_PREFERENCES" holds the onboarding flag and "dt-module" the stored link and
 * campaign. signIn opens a session through the module's authorization listener.
 */
package com.lantadex.dropticket.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantadex.dropticket.store.onboarding.OnBoardingActivity;
import com.lantadex.dropticket.store.shop.ShopFragment;
import com.lantadex.dropticket.store.wallet.WalletFragment;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTUserDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.ShadowDropTicketJNIWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.json.JSONException;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import app.profile.ProfileFragment;
import app.res.StringResources;
import app.res.ViewIds;
import start.Start;

/** The start: onboarding, migration, the three tabs and the links that open them, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private final Start app = new Start();

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DROPTICKET_PREFERENCES", 0);
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private Activity onboardedLaunch(String link) {
        // commit writes the flag at once, before launch, so the app skips the onboarding.
        prefs().edit().putBoolean("SHARED_PREF_ONBOARDING", true).commit();
        return app.launch(link);
    }

    private BottomNavigationView nav() {
        // Searches the driver's activities for StoreActivity, so this works even when another
        // screen is on top.
        return app.find(StoreActivity.class).findViewById(ViewIds.bottom_navigation_bar);
    }

    /** The tab fragment on show (a tab may have opened a screen of its own above it). */
    private Fragment shown() {
        // Returns the first visible fragment, or null if none is visible.
        for (Fragment fragment : app.find(StoreActivity.class).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) return fragment;
        }
        return null;
    }

    @Test
    public void firstStartWalksTheOnboardingThenOpensTheShop() {
        assertTrue(app.launch(null) instanceof OnBoardingActivity);
        app.tap(text(StringResources.OnBoarding_Next_Button));
        // the pager scrolled to the second page while the screen was drawn
        assertTrue(app.screen(), app.screen().contains("Keep all your tickets in one wallet."));
        // After Previous returns to the first page, the Previous button is GONE.
        app.tap(text(StringResources.OnBoarding_Prev_Button));
        assertEquals(View.GONE, app.top().findViewById(ViewIds.on_boarding_prev_button).getVisibility());
        // From the first page, three Next taps reach the page that has the Start button.
        for (int page = 0; page < 3; page++) app.tap(text(StringResources.OnBoarding_Next_Button));
        app.tap(text(StringResources.OnBoarding_Start_Button));

        assertTrue(app.top() instanceof StoreActivity);
        assertTrue(prefs().getBoolean("SHARED_PREF_ONBOARDING", false));
        assertTrue(shown() instanceof ShopFragment);

        // the shop asks for the device's place; denied, it has no city
        assertTrue(app.screen(), app.screen().contains("== permission\n  android.permission.ACCESS_COARSE_LOCATION\n"));
        app.tap("Deny");
        assertTrue(app.screen(), app.screen().contains("No city selected"));
        // then for notifications
        app.tap("Allow");
        // the profile tab opens at its header on a small screen too (a phone is in touch mode)
        app.tap("Profile");
        assertTrue(app.screen(), app.screen().contains("#profile_login_button: Log in"));
    }

    @Test
    public void theShopShowsTheCatalogueOfTheDevicesPlaceOnceLocationIsAllowed() {
        // The device location is set before the launch, and allowing the location prompt lets the
        // shop load that place's catalogue.
        Start.location(45.465, 9.19);
        onboardedLaunch(null);
        app.tap("Allow");
        assertTrue(app.screen(), app.screen().contains("#unit1item_short_description: Urban ticket 75'"));
    }

    @Test
    public void backOnTheOnboardingClosesTheApp() {
        app.launch(null);
        app.top().onBackPressed();
        app.settle();
        // A null top means no activity is left, so the app closed.
        assertNull(app.top());
    }

    @Test
    public void dataOfTheOldAppIsMigratedBeforeTheMainScreen() throws Exception {
        // Creates an empty file with the old database name; its presence alone sends the launch
        // through the migration screen.
        File old = RuntimeEnvironment.getApplication().getDatabasePath("dropticket.db");
        old.getParentFile().mkdirs();
        // createNewFile returns true only if the file did not exist, so the test starts without an
        // old database.
        assertTrue(old.createNewFile());

        app.launch(null);
        // the migration screen finished with OK, which also counts as onboarded
        assertTrue(app.top() instanceof StoreActivity);
        assertTrue(prefs().getBoolean("SHARED_PREF_ONBOARDING", false));
        assertTrue(shown() instanceof ShopFragment);
    }

    @Test
    public void tabsSwitchAndReselectingOneTakesItBackToTheTop() {
        onboardedLaunch(null);
        // Denies the location prompt, then allows the notifications prompt.
        app.tap("Deny");
        app.tap("Allow");
        app.tap("Wallet");
        assertTrue(shown() instanceof WalletFragment);
        app.tap("Profile");
        assertTrue(shown() instanceof ProfileFragment);
        // tapping the tab on show again takes its list back to the top
        ListView list = app.find(StoreActivity.class).findViewById(ViewIds.profile_list);
        // Selects the last row and idles 1 s so the list lays out scrolled.
        // canScrollVertically(-1) true means it is not at the top.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.canScrollVertically(-1));
        app.tap(nav().findViewById(ViewIds.menu_profile));
        // Idling 5 s lets the scroll back to the top finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shown() instanceof ProfileFragment);
        assertFalse(list.canScrollVertically(-1));
        app.tap("Shop");
        assertTrue(shown() instanceof ShopFragment);
    }

    @Test
    public void aUserWhoseProfileIsADraftStartsOnTheProfileTab() {
        // The session is opened before the launch; the user has no name yet, so the store opens on
        // the profile tab.
        signIn();
        onboardedLaunch(null);
        assertTrue(shown() instanceof ProfileFragment);
    }

    @Test
    public void theProfileTabShowsTheLoggedInUsersName() {
        onboardedLaunch(null);
        // Logged out, the profile tab shows its default title. Once a name is set, it shows first
        // and last name, as in "Ada Rossi".
        assertEquals(text(StringResources.Tab_Profile_Title), profileTitle());
        signIn();
        HashMap<String, String> name = new HashMap<>();
        name.put("firstName", "Ada");
        name.put("lastName", "Rossi");
        DropTicket.getInstance().setUserInformation(name);
        app.settle();
        assertEquals("Ada Rossi", profileTitle());
    }

    @Test
    public void linksOpenTheTabTheyName() {
        // An import link opens the wallet tab.
        onboardedLaunch("dpt://import?id=NOPE-1");
        assertTrue(shown() instanceof WalletFragment);

        app.launch("dropticket://product/12");
        assertTrue(shown() instanceof ShopFragment);
        // The product link is stored under "x-dropticket-deeplink" in the "dt-module" preferences.
        assertEquals("dropticket://product/12", deepLink());
        // Closes this screen before the next link is launched.
        app.top().finish();

        app.launch("dropticket://subscriptions");
        assertTrue(shown() instanceof ProfileFragment);

        // an app link on the app's own host is rewritten to the app's scheme first
        app.launch("https://" + text(StringResources.scheme_applinks) + "/wallet");
        assertTrue(shown() instanceof WalletFragment);
    }

    @Test
    public void aCampaignLinkIsResolvedFromTheLinkItself() {
        // the link opens the shop; the campaign's path then leads to the wallet
        onboardedLaunch("dropticket://product/1?~campaign=spring&%24deeplink_path=wallet%2F");
        assertEquals("spring", campaign());
        assertTrue(shown() instanceof WalletFragment);
    }

    private String profileTitle() {
        // Reads the profile tab's title from the bottom bar's menu.
        return nav().getMenu().findItem(ViewIds.menu_profile).getTitle().toString();
    }

    /** A session for a user who signed in on the sign-in page and has not given a name yet. */
    private void signIn() {
        // AsyncTasks then run inline on the calling thread, so the sign-in calls finish before the
        // next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A one-element array lets the anonymous listener hand the page link back to this method.
        String[] page = new String[1];
        DropTicket.getInstance().registerAuthorizationListener(new DropTicket.AuthorizationListener() {
            @Override
            public void onCreateAuthorization(DTErrorDataView error, List<DTStringDataView> links) {
                // The first link the authorization returns is the sign-in page.
                page[0] = links.get(0).getValue();
            }

            @Override
            public void onCreateSessionForUser(DTErrorDataView error, DTUserDataView user) {
            }

            @Override
            public void onEndMigration(DTErrorDataView error) {
            }
        });
        DropTicket.getInstance().createAuthorization();
        app.settle();
        try {
            // The shadow's signIn returns the redirect link for that page. Its "code" query
            // parameter opens the user session.
            Uri link = Uri.parse(ShadowDropTicketJNIWrapper.signIn(page[0]));
            DropTicket.getInstance().createUserSession(link.getQueryParameter("code"));
        } catch (JSONException e) {
            // A JSON failure from the shadow fails the test.
            throw new AssertionError(e);
        }
        app.settle();
        assertTrue(DropTicket.getInstance().isUserLogged());
    }

    private static String deepLink() {
        // Both helpers return null when the key was never stored.
        return module().getString("x-dropticket-deeplink", null);
    }

    private static String campaign() {
        return module().getString("x-dropticket-campaign", null);
    }

    private static SharedPreferences module() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dt-module", 0);
    }
}
