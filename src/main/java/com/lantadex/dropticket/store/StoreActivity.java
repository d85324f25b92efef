/*
 * StoreActivity hosts the store's three tabs (shop, wallet and profile) in a pager switched by a
 * bottom navigation bar. At creation it sends the user first to data migration or onboarding when
 * needed, and builds the tab content only after they succeed. It registers for DropTicket user
 * callbacks so the profile tab can show the user's name, and it opens the profile tab for draft
 * users. A launch or new intent is kept in pendingIntent and routed to a tab on each resume; https
 * app links are first rewritten into the app's own URI schemes. Branch referral data received at
 * start can record a campaign and open a deep link.
 */
package com.lantadex.dropticket.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import app.braze.BrazeHelper;
import app.core.NfcHelper;
import app.core.UiUtils;
import links.DeepLinkGuard;
import app.links.PushTokenManager;
import pager.MainPagerAdapter;
import app.profile.ProfileFragment;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dropticket.shared.PlaceHolderCircleImageView;
import com.lantadex.dropticket.shared.location.LocationHelper;
import com.lantadex.dropticket.store.onboarding.OnBoardingActivity;
import com.lantadex.dropticket.store.profile.migrate.MigrateDataActivity;
import com.lantadex.dropticket.store.shop.ShopFragment;
import com.lantadex.dropticket.store.wallet.WalletFragment;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTUserDataView;
import com.lantadex.dtmodule.DropTicket;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends DTActivity implements DropTicket.UserListener,
                                                         DropTicket.AuthorizationListener {
  public static boolean sInForeground;

  /**
   * The three tab fragments are created once in onCreate; their order in the fragments list is
   * what gives tab indices 0, 1 and 2.
   */
  private ProfileFragment profileFragment;
  private ShopFragment shopFragment;
  private WalletFragment walletFragment;

  /**
   * Created lazily by setupPagerIfNeeded. It stays null until initMainContent or a later routing
   * step creates it.
   */
  private MainPagerAdapter pagerAdapter;
  private ActivityResultLauncher onboardingLauncher;
  private ActivityResultLauncher migrationLauncher;
  private BottomNavigationView bottomNavigation;
  /**
   * Tab index in the pager: 0 is shop, 1 is wallet, 2 is profile. Navigation, user status, routing
   * and activity results all update it, and a new pager starts on it.
   */
  private int currentTabIndex = 0;

  /**
   * Intent waiting to be routed to a tab. It is set in onCreate and onNewIntent, and
   * handlePendingIntent clears it.
   */
  private Intent pendingIntent;
  private ArrayList fragments;
  /**
   * Becomes true only in initMainContent. Until then handlePendingIntent leaves pendingIntent
   * untouched so it can be routed later.
   */
  private boolean isNavigationReady = false;

  private boolean needsOnboarding() {
    Boolean shouldPerformOnboarding = (Boolean) UiUtils.getPreference(this, "SHARED_PREF_ONBOARDING");

    // A missing preference counts as not yet onboarded, so a first run returns true.
    return shouldPerformOnboarding == null || !shouldPerformOnboarding;
  }

  private void updateProfileMenu(DTUserDataView user) {
    MenuItem item = bottomNavigation.getMenu().findItem(ViewIds.menu_profile);

    // The custom avatar is used only when the user is logged in and has a non-empty first name.
    // Every other case, including a null user, falls back to the generic person icon and tab
    // title.
    if (user != null &&
        DropTicket.getInstance().isUserLogged() &&
        user.getFirstName() != null &&
        !user.getFirstName().isEmpty()) {
      PlaceHolderCircleImageView userIcon = new PlaceHolderCircleImageView(this);
      // The 1 dp border width is converted to pixels so it looks the same on every screen density.
      userIcon.setBorderWidth(
          (int) UiUtils.dpToPx(this, 1),
          (int) UiUtils.dpToPx(this, 1));
      userIcon.setText(user.getFirstName());
      item.setIcon(UiUtils.viewToDrawable(this, userIcon));
      item.setTitle(user.getFirstName() + " " + user.getLastName());
    } else {
      item.setIcon(DrawableRes.ic_person);
      item.setTitle(getString(StringResources.Tab_Profile_Title));
    }
  }

  private void showBottomNavigation() {
    if (bottomNavigation != null) {
      bottomNavigation
          .animate()
          .translationY(0)
          .setDuration(0)
          .start();
    }
  }

  /**
   * Called only once startup is clear of migration and onboarding. It marks navigation ready,
   * builds the pager, wires the tab listener and registers this activity for user and
   * authorization callbacks.
   */
  private void initMainContent(Bundle savedInstanceState) {
    isNavigationReady = true;

    setupPagerIfNeeded(savedInstanceState);
    bottomNavigation.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(item));

    DropTicket.getInstance().registerUserListener(this);
    DropTicket.getInstance().registerAuthorizationListener(this);
    // The listeners are registered before the user is requested so that the callbacks can reach
    // this activity.
    DropTicket.getInstance().getUser();
  }

  private void applyUserStatus(DTUserDataView user) {
    // A draft user is moved to the profile tab. If the pager already exists it is switched now;
    // otherwise the pager just created starts on index 2.
    if (user != null && user.getStatus() == DTUserDataView.DTUserStatus.DRAFT) {
      currentTabIndex = 2;

      if (!setupPagerIfNeeded(null)) {
        pagerAdapter.commit();
        pagerAdapter.showPage(currentTabIndex);
      }
    }

    updateProfileMenu(user);
  }

  private void routeStartup(Bundle savedInstanceState) {
    // Migration is checked before onboarding. Each branch launches its screen through a launcher
    // that was registered in onCreate.
    if (DropTicket.getInstance().needMigration()) {
      Intent i = new Intent(this, MigrateDataActivity.class);
      migrationLauncher.launch(i);
    } else if (needsOnboarding()) {
      Intent i = new Intent(this, OnBoardingActivity.class);
      onboardingLauncher.launch(i);
    } else {
      initMainContent(savedInstanceState);
    }
  }

  /**
   * Returns true when it has just built the pager, which starts on currentTabIndex. Callers use
   * false to know they must commit and show the page themselves.
   */
  private boolean setupPagerIfNeeded(Bundle savedInstanceState) {
    if (pagerAdapter == null) {
      pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), ViewIds.content_frame);
      pagerAdapter.setFragments(fragments);
      pagerAdapter.init(currentTabIndex, savedInstanceState);

      return true;
    }

    return false;
  }

  private void onOnboardingResult(ActivityResult result) {
    // A successful result also sets the onboarding flag, so a later start goes straight to the
    // main content. Any other result closes the activity.
    if (result.getResultCode() == Activity.RESULT_OK) {
      UiUtils.putBooleanPreference(
          "SHARED_PREF_ONBOARDING",
          Boolean.TRUE);
      initMainContent(null);
    } else {
      finish();
    }
  }

  private void onMigrationResult(ActivityResult result) {
    // Handled the same way as onboarding: success sets the onboarding flag, so a migrated user
    // skips onboarding, and failure finishes the activity.
    if (result.getResultCode() == Activity.RESULT_OK) {
      UiUtils.putBooleanPreference(
          "SHARED_PREF_ONBOARDING",
          Boolean.TRUE);
      initMainContent(null);
    } else {
      finish();
    }
  }

  private void handleBranchLinkData(JSONObject referringParams, io.branch.referral.BranchError error) {
    if (error == null) {
      // params are the deep linked params associated with the link that the user clicked before
      // showing up
      if (referringParams != null) {
        try {
          if (referringParams.has("~campaign")) {
            String campaign = referringParams.getString("~campaign");
            // An empty campaign returns at once, so a deep link in the same params is not opened
            // either.
            if (campaign.isEmpty()) {
              return;
            } else {
              BrazeHelper.logCampaignEntry(campaign);
              DropTicket.getInstance().setCampaign(campaign);
            }
          }

          if (referringParams.has("$deeplink_path")) {
            String path = referringParams.getString("$deeplink_path");

            if (path.isEmpty()) {
              return;
            } else {
              StringBuilder deepLinkBuilder =
                  new StringBuilder(getString(StringResources.scheme_dropticket));
              deepLinkBuilder
                  .append("://")
                  .append(path.substring(0, path.length() - 1));
              if (referringParams.has("~referring_link")) {
                Uri referringUri = Uri.parse(referringParams.getString("~referring_link"));
                if (referringUri.getQuery() != null && !referringUri.getQuery().isEmpty()) {
                  deepLinkBuilder
                      .append("?")
                      .append(referringUri.getQuery());
                }
              }

              try {
                // If no activity can handle the built URI, the exception is swallowed and the
                // method returns as usual.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkBuilder.toString())));
              } catch (Exception ex) {
              }
              return;
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Selecting the tab that is already shown calls that fragment's onTabReselected instead of
   * switching pages. Returning true lets the bar show the item as selected.
   */
  private boolean onNavigationItemSelected(MenuItem item) {
    int startFragmIndex = currentTabIndex;
    if(item.getItemId() == ViewIds.menu_shop) {
      currentTabIndex = 0;

      if (startFragmIndex == 0) {
       shopFragment.onTabReselected();
      } else {
        // commit is called before showPage on every tab switch, here and in applyUserStatus.
        pagerAdapter.commit();
        pagerAdapter.showPage(currentTabIndex);
      }
    } else if(item.getItemId() == ViewIds.menu_passbook) {
      currentTabIndex = 1;
      if(startFragmIndex == 1) {
        walletFragment.onTabReselected();
      } else {
        pagerAdapter.commit();
        pagerAdapter.showPage(currentTabIndex);
      }
    } else if(item.getItemId() == ViewIds.menu_profile) {
      currentTabIndex = 2;

      if (startFragmIndex == 2) {
        profileFragment.onTabReselected();
      } else {
        pagerAdapter.commit();
        pagerAdapter.showPage(currentTabIndex);
      }
    }

    return true;
  }

  private void handlePendingIntent() {
    if (!isNavigationReady) {
      return;
    }

    // fragment starts as the current tab, so an intent that matches no route leaves the visible
    // tab unchanged.
    int fragment = currentTabIndex;
    int menuitemIndex;

    if (pendingIntent != null && pendingIntent.getData() != null && pendingIntent.getData().getScheme() != null) {
      if (Intent.ACTION_VIEW.equals(pendingIntent.getAction())) {
        Uri data = pendingIntent.getData();
        // Only http or https links whose host matches the app-links host are rewritten; every
        // other URI keeps its scheme and is routed as is.
        if ((data.getScheme().equals("http") || data.getScheme().equals("https")) && data.getHost() != null) {
          if (data.getHost().equals(getString(StringResources.scheme_applinks))) {
            // here we should recompose the url
            String uriSchemeBuilder = pendingIntent.getData().getPath();
            String scheme;
            if (uriSchemeBuilder != null && uriSchemeBuilder.length() > 0) {
              uriSchemeBuilder = uriSchemeBuilder.substring(1);

              if (!uriSchemeBuilder.contains("/") && !uriSchemeBuilder.equals("wallet") && !uriSchemeBuilder.equals("search") && !uriSchemeBuilder.equals("session")) {
                scheme = getString(StringResources.scheme_dpt);
              } else {
                scheme = getString(StringResources.scheme_dropticket);
              }
            } else {
              scheme = getString(StringResources.scheme_dropticket);
            }

            uriSchemeBuilder = scheme + "://" + uriSchemeBuilder;
            String query = data.getQuery();
            if (query != null && query.length() > 0) {
              uriSchemeBuilder = uriSchemeBuilder + "?" + data.getQuery();
            }
            pendingIntent.setData(Uri.parse(uriSchemeBuilder).buildUpon().build());
          }
        }
      }

      String intentScheme = pendingIntent.getData().getScheme();
      if (intentScheme == null) {
        return;
      }

      // Both stage and production scheme names are matched. Any scheme not listed here falls
      // through without changing the tab.
      switch (intentScheme) {
        case "dpt-stage":
        // Every dpt link goes to the wallet tab, and the whole intent is handed to the wallet
        // fragment to resolve.
        case "dpt":
          if (bottomNavigation == null) {
            break;
          }

          showBottomNavigation();
          walletFragment.setPendingIntent(pendingIntent);
          menuitemIndex = ViewIds.menu_passbook;
          bottomNavigation.getMenu().findItem(menuitemIndex).setChecked(true);
          currentTabIndex = 1;
          fragment = currentTabIndex;
          break;
        case "dropticket-stage":
        case "dropticket":
          // For dropticket links the host picks the tab: wallet items go to the wallet, catalog
          // items go to the shop, and account items go to the profile.
          String host = pendingIntent.getData().getHost();
          if (host == null) return;
          switch (host) {
            case "wallet":
            case "transaction":
            case "ticket":
              if (bottomNavigation == null) {
                break;
              }

              showBottomNavigation();
              walletFragment.setPendingIntent(pendingIntent);
              menuitemIndex = ViewIds.menu_passbook;
              bottomNavigation.getMenu().findItem(menuitemIndex).setChecked(true);
              currentTabIndex = 1;
              fragment = currentTabIndex;

              break;
            case "bundle":
            case "provider":
            case "section":
            case "page":
            case "product":
            case "service":
            case "form":
              // Shop deep links are also stored in DropTicket before the bottom bar is checked, so
              // the link is recorded even when navigation is missing.
              DropTicket.getInstance().setDeepLink(pendingIntent.getData().toString());
              if (bottomNavigation == null) {
                break;
              }
              shopFragment.setPendingIntent(pendingIntent);
              menuitemIndex = ViewIds.menu_shop;
              bottomNavigation.getMenu().findItem(menuitemIndex).setChecked(true);
              currentTabIndex = 0;
              fragment = currentTabIndex;
              break;
            case "connection":
            case "subscriptions":
            case "session":
              showBottomNavigation();
              profileFragment.setPendingIntent(pendingIntent);
              menuitemIndex = ViewIds.menu_profile;
              bottomNavigation.getMenu().findItem(menuitemIndex).setChecked(true);
              currentTabIndex = 2;
              fragment = currentTabIndex;
              break;
          }
          break;
      }
    }

    // The intent is consumed here, so the same link is not routed again on the next resume.
    pendingIntent = null;
    menuitemIndex = ViewIds.menu_shop;
    // Maps the chosen tab index to its menu item. Any index outside 0 to 2 falls back to the shop
    // item set just above.
    switch (fragment) {
      case 0:
        menuitemIndex = ViewIds.menu_shop;
        break;
      case 1:
        menuitemIndex = ViewIds.menu_passbook;
        break;
      case 2:
        menuitemIndex = ViewIds.menu_profile;
        break;
    }
    bottomNavigation.getMenu().findItem(menuitemIndex).setChecked(true);

    // A newly created pager starts on currentTabIndex, which equals fragment at this point, so
    // showPage is needed only for an existing pager.
    if (!setupPagerIfNeeded(null)) {
      bottomNavigation.getMenu().findItem(menuitemIndex).setChecked(true);
      pagerAdapter.showPage(fragment);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // On success this switches to the wallet tab and passes it the current pendingIntent, which
      // is null once handlePendingIntent has run.
      case 10002:
        if (resultCode == RESULT_OK) {
          int startFragmIndex = currentTabIndex;
          if(bottomNavigation != null) {
            showBottomNavigation();
            walletFragment.setPendingIntent(pendingIntent);

            bottomNavigation.getMenu().findItem(ViewIds.menu_passbook).setChecked(true);
            currentTabIndex = 1;
            startFragmIndex = 1;
          }

          // The tab index used here stays unchanged when the bottom bar is missing, so the pager
          // then shows the current tab.
          if(!setupPagerIfNeeded(null)) {
            pagerAdapter.showPage(startFragmIndex);
          }
        }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When the guard returns false, onCreate stops here and none of the views, launchers or
    // fragments are set up.
    if (!DeepLinkGuard.check(this)) {
      return;
    }

    // Both launchers are registered in onCreate, as the Activity Result API requires registration
    // before the activity starts. They must exist before routeStartup launches either screen.
    onboardingLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::onOnboardingResult);
    migrationLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::onMigrationResult);

    PushTokenManager.getInstance().requestToken(this);
    LocationHelper.getInstance().release(this);

    setContentView(LayoutRes.activity_store);

    bottomNavigation = findViewById(ViewIds.bottom_navigation_bar);

    shopFragment = new ShopFragment(bottomNavigation);
    walletFragment = new WalletFragment();
    profileFragment = new ProfileFragment(bottomNavigation);

    // Double-brace initialisation: the add order defines the index of each tab in the pager.
    fragments = new ArrayList() {{
      add(shopFragment);
      add(walletFragment);
      add(profileFragment);
    }};

    // The launch intent is stored after routing. Only onResume acts on it, once navigation is
    // ready.
    routeStartup(savedInstanceState);
    pendingIntent = getIntent();
  }

  @Override
  public void onCreateSessionForUser(DTErrorDataView error, DTUserDataView userData) {
    // Success is signalled by a non-null error object carrying the OK code. Otherwise the menu
    // falls back to the user cached in DropTicket.
    if (error != null && error.getCode() == DTErrorDataView.getOK()) {
      updateProfileMenu(userData);
    } else {
      updateProfileMenu(DropTicket.getInstance().getCurrentUser());
    }
  }

  @Override
  public void onCreateAuthorization(DTErrorDataView dtErrorDataView,
                                    List list) {
    // empty
  }

  @Override
  protected void onDestroy() {
    LocationHelper.getInstance().release(null);

    // Removes the listeners that initMainContent registered, so DropTicket no longer calls back
    // into this destroyed activity.
    DropTicket.getInstance().unregisterUserListener(this);
    DropTicket.getInstance().unregisterAuthorizationListener(this);

    super.onDestroy();
  }

  @Override
  public void onEndMigration(DTErrorDataView dtErrorDataView) {
    // empty
  }

  @Override
  public void onEndSynchronization(DTErrorDataView dtErrorDataView) {
    // empty
  }

  @Override
  public void onGetUser(DTErrorDataView error, DTUserDataView userData) {
    // Same success test as onCreateSessionForUser. On failure the cached current user is still
    // applied, so the menu and draft check always run.
    if (error != null && error.getCode() == DTErrorDataView.getOK()) {
      applyUserStatus(userData);
    } else {
      applyUserStatus(DropTicket.getInstance().getCurrentUser());
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Update the activity's intent to the new intent
    setIntent(intent);
    // Only stored here; onResume, which follows a new intent, routes it through
    // handlePendingIntent.
    pendingIntent = intent;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Turns off the NFC foreground dispatch that onResume turned on, keeping the two calls paired
    // over the visible period.
    NfcHelper.disableNfcForeground(this, NfcHelper.getNfcAdapter(this));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Forward to pager's current fragment
    if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
      // The result is passed only to the fragment currently shown in the pager, if one exists.
      pagerAdapter.getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // If the guard fails on resume, neither NFC dispatch nor intent routing takes place.
    if (!DeepLinkGuard.check(this)) {
      return;
    }

    NfcHelper.enableNfcForeground(this, NfcHelper.getNfcAdapter(this));
    handlePendingIntent();
  }

  @Override
  protected void onStart() {
    super.onStart();

    // The Branch session is started with the intent's URI on each start; its callback passes the
    // referral params to handleBranchLinkData.
    io.branch.referral.Branch.getAutoInstance(this).
        initSession((referringParams, error) -> handleBranchLinkData(referringParams, error), getIntent().getData(), this);
  }

  @Override
  public void onUserModeChanged(DTUserDataView.DTUserMode dtUserMode, DTUserDataView.DTUserMode dtUserMode2) {
    // empty
  }
}
