/*
 * Builds the profile tab: a list of four fixed sections of menu rows sits under a header. The
 * header shows either a login button or the signed-in user's name, phone and mail, and each row,
 * menu entry and incoming deep link leads to another activity. Six result launchers registered in
 * onCreate start the login manager or other screens. Their callbacks stop the refresh spinner,
 * dismiss any pending dialog and call refreshProfileView, which picks the header from the shared
 * DropTicket login state and rebuilds the options menu. The adapter pulls its rows from
 * getSectionCount, getRowCount, getRowView and getSectionView, and onItemClick maps taps back to
 * the same section and row numbers. A deep link arrives through setPendingIntent and is handled at
 * once when attached, otherwise on the next onStart.
 */
package app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.dropticket.checkin.MyPlatesActivity;
import com.lantadex.dropticket.store.profile.LoginManagerActivity;
import com.lantadex.dropticket.store.profile.accounts.AccountConnectionWizardActivity;
import com.lantadex.dropticket.store.profile.accounts.AccountsActivity;
import com.lantadex.dropticket.store.profile.cards.CreditCardsActivity;
import com.lantadex.dropticket.store.profile.news.NewsActivity;
import com.lantadex.dropticket.store.profile.promocards.PromocardsActivity;
import com.lantadex.dropticket.store.profile.rewards.RewardsWizardActivity;
import com.lantadex.dropticket.store.profile.settings.SettingsActivity;
import com.lantadex.dropticket.store.profile.subscriptions.SubscriptionsActivity;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTUserDataView;
import com.lantadex.dtmodule.DropTicket;
import app.braze.BrazeHelper;
import app.core.UiUtils;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;
import base.BaseFragment;
import app.ui.sectionlist.SectionedAdapter;
import com.braze.Braze;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Acts as its own list click listener, section data source and DropTicket user listener, so the
 * adapter and the shared DropTicket instance call straight back into this fragment.
 */
public class ProfileFragment extends BaseFragment implements AdapterView.OnItemClickListener, SectionedAdapter.SectionDataSource, DropTicket.UserListener {

    /**
     * Created once in onCreateView with this fragment as its data source; notifyDataChanged calls
     * it without a null check, so it relies on the view having been built first.
     */
    private SectionedAdapter adapter;
    private View logoutHeader;
    private View loginHeader;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout snackbarContainer;

    /**
     * Each launcher pairs one kind of started activity with its own result callback; they are
     * registered in onCreate because the AndroidX result API requires registration before the
     * fragment is started.
     */
    private ActivityResultLauncher userLauncher;
    private ActivityResultLauncher editLauncher;
    private ActivityResultLauncher logoutLauncher;
    private ActivityResultLauncher loginLauncher;
    private ActivityResultLauncher newsLauncher;
    private ActivityResultLauncher connectionLauncher;

    /**
     * Deep-link intent waiting to be handled; consumePendingIntent clears it right after handling
     * so the same link is not processed again on a later onStart.
     */
    private Intent pendingIntent;
    /**
     * Section header titles indexed by section number; getSectionView reads them by index, so they
     * must be added in the same order as the sections used in getRowView and onItemClick.
     */
    private final ArrayList<String> sectionTitles = new ArrayList<>();
    /**
     * True means the titles have not been added yet: onViewCreated fills them and starts the first
     * user load only while this is true, then clears it so a recreated view neither duplicates
     * titles nor reloads.
     */
    private boolean sectionsLoaded = true;

    /**
     * Used only as the anchor for the wizard snackbar; the no-argument constructor leaves it null.
     */
    private BottomNavigationView bottomNavigation;

    public ProfileFragment() {
    }

    public ProfileFragment(BottomNavigationView bottomNavigationView) {
        this.bottomNavigation = bottomNavigationView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edit, logout, login and user-load results all end in refreshProfileView, while news and
        // connection results only touch the list or the snackbar.
        userLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onUserLoginResult);
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onEditResult);
        logoutLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLogoutResult);
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoginResult);
        newsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onNewsResult);
        connectionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onConnectionResult);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // rootView is kept in the base fragment across view recreation, so inflation, header setup
        // and user-listener registration run once per fragment instance and later calls return the
        // same view.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(LayoutRes.fragment_profile, container, false);
            snackbarContainer = rootView.findViewById(ViewIds.profile_snackbar_container);
            toolbar = rootView.findViewById(ViewIds.profile_toolbar);

            refreshLayout = rootView.findViewById(ViewIds.refresh_layout);
            refreshLayout.setColorSchemeResources(ColorRes.app_color);
            // Pull-to-refresh reloads the user through startUserLogin, whose result callback turns
            // the spinner off again.
            refreshLayout.setOnRefreshListener(this::onRefreshRequested);

            ListView list = rootView.findViewById(ViewIds.profile_list);

            // Both headers are inflated without a parent and stacked in one vertical LinearLayout,
            // which is added as a single non-selectable list header; refreshProfileView later
            // makes one of them visible.
            loginHeader = LayoutInflater.from(getContext()).inflate(LayoutRes.profile_login_header, null);
            Button loginButton = loginHeader.findViewById(ViewIds.profile_login_button);
            loginButton.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Weblysleekuisb-Semibold.ttf"));
            loginButton.setOnClickListener(this::onLoginClicked);
            // VectorDrawableCompat.create may return null, so the button icon is set only when the
            // vector loads.
            VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(getResources(), DrawableRes.ic_droppay, null);
            if (drawableCompat != null) {
                loginButton.setCompoundDrawablesWithIntrinsicBounds(drawableCompat, null, null, null);
            }

            logoutHeader = LayoutInflater.from(getContext()).inflate(LayoutRes.profile_logout_header, null);
            TextView phoneText = logoutHeader.findViewById(ViewIds.profile_phone);
            Drawable phone_drawable = UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_phone, ColorRes.dark_secondary);
            if (phone_drawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so the icon is sized
                // to an 18 dp square first; the mail icon below follows the same rule.
                int size = (int) UiUtils.dpToPx(getContext(), 18);
                phone_drawable.setBounds(0, 0, size, size);
                phoneText.setCompoundDrawables(phone_drawable, null, null, null);
            }
            TextView mailText = logoutHeader.findViewById(ViewIds.profile_mail);
            Drawable mail_drawable = UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_mail, ColorRes.dark_secondary);
            if (mail_drawable != null) {
                int size = (int) UiUtils.dpToPx(getContext(), 18);
                mail_drawable.setBounds(0, 0, size, size);
                mailText.setCompoundDrawables(mail_drawable, null, null, null);
            }

            LinearLayout headerLayout = new LinearLayout(getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.addView(loginHeader);
            headerLayout.addView(logoutHeader);

            // Both headers start hidden until refreshProfileView picks one from the login state.
            logoutHeader.setVisibility(View.GONE);
            loginHeader.setVisibility(View.GONE);
            // The header occupies list position 0, shifting every row by one; onItemClick
            // subtracts the header count back out.
            list.addHeaderView(headerLayout, null, false);
            adapter = new SectionedAdapter(this);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);

            // Registered once with the shared DropTicket instance; onUserModeChanged then
            // refreshes header, menu and rows whenever the user mode changes.
            DropTicket.getInstance().registerUserListener(this);
        }
        return rootView;
    }

    /**
     * Dispatches on the URI host: session completes a login or a connect flow, connection opens
     * the account connection wizard, and subscriptions opens subscriptions. Links with no data, no
     * host or any other host are ignored.
     */
    private void handleDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || uri.getHost() == null)
            return;

        // A session link goes on only with a non-empty code parameter; whether a state parameter
        // is present decides which flow completes.
        if (uri.getHost().equals("session") && uri.getQueryParameter("code") != null) {
            // Complete session flow
            String code = uri.getQueryParameter("code");
            if (code == null || code.isEmpty())
                return;
            String state = uri.getQueryParameter("state");
            if (state != null) {
                try {
                    // The state is Base64 text (default flags) holding a query string; appending
                    // it to a fixed URL prefix lets Uri.getQueryParameter read its action.
                    // Malformed Base64 throws IllegalArgumentException, which is caught and
                    // logged, so such a link is dropped.
                    byte[] stateBytes = Base64.decode(state, 0);
                    Uri stateUri = Uri.parse("http://test?" + new String(stateBytes, "UTF-8"));
                    String action = stateUri.getQueryParameter("action");
                    // Only action dpconnect starts anything, and it uses plain startActivity, so
                    // no dialog or result callback is involved; any other action is silently
                    // ignored.
                    if (action != null && action.equals("dpconnect")) {
                        // open dp connect done screen
                        Intent dtIntent = new Intent(getContext(), LoginManagerActivity.class);
                        dtIntent.putExtra("action", "login_dpconnect_action_complete");
                        dtIntent.putExtra("code", code);
                        startActivity(dtIntent);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a state the link completes a normal login: a dialog is queued here and
                // onLoginResult, the loginLauncher callback, dismisses it when the login manager
                // returns.
                showDialogLater("");
                Intent loginIntent = new Intent(getContext(), LoginManagerActivity.class);
                loginIntent.putExtra("action", "login_action_complete");
                loginIntent.putExtra("code", code);
                loginLauncher.launch(loginIntent);
            }
        } else if (uri.getHost().equals("connection")) {
            // handle connection deep-link
            String connectionId = UiUtils.getIdFromUri(uri);
            if (connectionId == null)
                return;
            // open the connection wizard
            Intent connIntent = new Intent(getContext(), AccountConnectionWizardActivity.class);
            connIntent.putExtra("action", "connection_action_created");
            connIntent.putExtra("connectionId", connectionId);
            // Launched for a result so that onConnectionResult can show the accounts snackbar on
            // success.
            connectionLauncher.launch(connIntent);
        } else if (uri.getHost().equals("subscriptions")) {
            openSubscriptions();
        }
    }

    /**
     * Shows the refresh spinner and asks the login manager for the current user; onUserLoginResult
     * turns the spinner off. Called by pull-to-refresh and by the first onViewCreated.
     */
    private void startUserLogin() {
        refreshLayout.setRefreshing(true);
        // start login manager to get user.
        Intent intent = new Intent(getContext(), LoginManagerActivity.class);
        intent.putExtra("action", "user_action");
        userLauncher.launch(intent);
    }

    private void onUserLoginResult(ActivityResult result) {
        int res_code = result.getResultCode();
        dismissDialogLater();
        refreshLayout.setRefreshing(false);

        // The header is redrawn for every result code, but the list rows are rebuilt only for
        // codes 100 and 102.
        refreshProfileView(DropTicket.getInstance().getCurrentUser());

        if (res_code == 100 || res_code == 102) {
            notifyDataChanged();
        }
    }

    /**
     * Edit and logout results are handled alike whatever their result code: the dialog queued in
     * onOptionsItemSelected is dismissed and the header redrawn from the current user.
     */
    private void onEditResult(ActivityResult result) {
        dismissDialogLater();
        refreshLayout.setRefreshing(false);
        refreshProfileView(DropTicket.getInstance().getCurrentUser());
    }

    private void onLogoutResult(ActivityResult result) {
        dismissDialogLater();
        refreshLayout.setRefreshing(false);
        refreshProfileView(DropTicket.getInstance().getCurrentUser());
    }

    private void onLoginResult(ActivityResult result) {
        int res_code = result.getResultCode();
        dismissDialogLater();
        refreshLayout.setRefreshing(false);
        refreshProfileView(DropTicket.getInstance().getCurrentUser());
        // Unlike onUserLoginResult, the rows are rebuilt here on codes 102 and 103.
        if (res_code == 102 || res_code == 103) {
            notifyDataChanged();
        }
    }

    /**
     * Returning from news redraws the rows, so getRowView reads the unviewed content-card count
     * again for the news badge.
     */
    private void onNewsResult(ActivityResult result) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onConnectionResult(ActivityResult result) {
        // Only a successful connection wizard shows the snackbar that leads to accounts; a
        // cancelled one does nothing.
        if (result.getResultCode() == Activity.RESULT_OK) {
            showWizardSnackbar();
        }
    }

    private void onRefreshRequested() {
        startUserLogin();
    }

    private void onLoginClicked(View view) {
        // The event is logged before the login manager is launched, so it is recorded even if the
        // login is abandoned.
        BrazeHelper.logEvent("DT_USER_LOGIN_STARTED");
        Intent intent = new Intent(getContext(), LoginManagerActivity.class);
        intent.putExtra("action", "login_action");
        loginLauncher.launch(intent);
    }

    /**
     * The snackbar's custom view is the click target: tapping it dismisses the snackbar and opens
     * accounts.
     */
    private void onSnackbarAction(Snackbar snackbar, View view) {
        snackbar.dismiss();
        openAccounts();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Picks up a deep link that arrived while the fragment was not attached.
        consumePendingIntent();
    }

    private void consumePendingIntent() {
        if (pendingIntent != null) {
            handleDeepLink(pendingIntent);
            pendingIntent = null;
        }
    }

    private void openAccounts() {
        startActivity(new Intent(getContext(), AccountsActivity.class));
    }

    private void openCreditCards() {
        startActivity(new Intent(getContext(), CreditCardsActivity.class));
    }

    private void openPlates() {
        Intent intent = new Intent(getContext(), MyPlatesActivity.class);
        // The boolean extra tells the plates screen it was opened from this tab.
        intent.putExtra("plates.opened.from.profile", true);
        startActivity(intent);
    }

    private void openPromocards() {
        // user must be logged in to handle promocards
        if (DropTicket.getInstance().isUserLogged()) {
            startActivity(new Intent(getContext(), PromocardsActivity.class));
        } else {
            // Logged-out users get an OK-only dialog (-1 for the second button, no listeners)
            // instead of the screen.
            UiUtils.showConfirmDialog(getContext(), StringResources.Profile_Reserved_Promocard_Section_Alert_Title, StringResources.Profile_Reserved_Promocard_Section_Alert_Message,
                    StringResources.Utils_Ok, -1, null, null);
        }
    }

    private void openRewards() {
        startActivity(new Intent(getContext(), RewardsWizardActivity.class));
    }

    /**
     * Deep links to subscriptions pass through this same login check.
     */
    private void openSubscriptions() {
        // user must be logged in to handle subscriptions
        if (DropTicket.getInstance().isUserLogged()) {
            startActivity(new Intent(getContext(), SubscriptionsActivity.class));
        } else {
            UiUtils.showConfirmDialog(getContext(), StringResources.Profile_Reserved_Subscription_Section_Alert_Title, StringResources.Profile_Reserved_Subscription_Section_Alert_Message,
                    StringResources.Utils_Ok, -1, null, null);
        }
    }

    /**
     * Swaps to the login button header; the user header keeps its old text while hidden.
     */
    private void showLoggedOut() {
        logoutHeader.setVisibility(View.GONE);
        loginHeader.setVisibility(View.VISIBLE);
    }

    /**
     * The user header is shown even when user is null, keeping whatever text it had; each field is
     * written only when its value is non-null, and the name line requires only the first name,
     * joining first and last name with one space.
     */
    private void showUserInfo(DTUserDataView user) {
        logoutHeader.setVisibility(View.VISIBLE);
        loginHeader.setVisibility(View.GONE);

        if (user == null)
            return;

        if (user.getFirstName() != null) {
            ((TextView) logoutHeader.findViewById(ViewIds.profile_name)).setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        }
        if (user.getPhone() != null) {
            ((TextView) logoutHeader.findViewById(ViewIds.profile_phone)).setText(user.getPhone());
        }
        if (user.getEmail() != null) {
            ((TextView) logoutHeader.findViewById(ViewIds.profile_mail)).setText(user.getEmail());
        }
    }

    /**
     * Picks the header from isUserLogged rather than from whether user is null, and invalidates
     * the options menu so onCreateOptionsMenu adds or clears the edit and logout entries for the
     * new state.
     */
    private void refreshProfileView(DTUserDataView user) {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        if (DropTicket.getInstance().isUserLogged()) {
            showUserInfo(user);
        } else {
            showLoggedOut();
        }
    }

    private void showWizardSnackbar() {
        // Shows the snackbar for 8000 ms with empty text, because its visible content is a custom
        // layout added below.
        final Snackbar snackbar = Snackbar.make(snackbarContainer, "", 8000);
        final FrameLayout layout = (FrameLayout) snackbar.getView();
        View viewSnackbar = getLayoutInflater().inflate(LayoutRes.custom_snackbar_layout, null);
        viewSnackbar.setOnClickListener(view -> onSnackbarAction(snackbar, view));
        ((TextView) viewSnackbar.findViewById(ViewIds.snackbar_text)).setText(StringResources.Wizard_Snackbar_Message);
        ((FloatingActionButton) viewSnackbar.findViewById(ViewIds.snackbar_fab)).setImageResource(DrawableRes.ic_service_museum);

        // The custom view is inserted at index 0 of the snackbar's own FrameLayout, and the anchor
        // keeps the snackbar above the bottom navigation.
        layout.setPadding(0, 0, 0, (int) UiUtils.dpToPx(getContext(), 0));
        layout.addView(viewSnackbar, 0);
        snackbar.setAnchorView(bottomNavigation);
        snackbar.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (DropTicket.getInstance().isUserLogged()) {
            menu.add(0, 101, 0, StringResources.Profile_Edit_Menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(0, 100, 0, StringResources.Profile_Logout_Menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            menu.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == 100) {
            showDialogLater("");
            Intent intent = new Intent(getContext(), LoginManagerActivity.class);
            intent.putExtra("action", "logout_action");
            logoutLauncher.launch(intent);
        } else if (menuItem.getItemId() == 101) {
            showDialogLater("");
            Intent intent = new Intent(getContext(), LoginManagerActivity.class);
            intent.putExtra("action", "edit_action");
            // The edit form is prefilled from the current user: name and surname whenever a user
            // exists, birthdate only when positive and fiscal code only when non-empty; a
            // birthdate of 0 leaves that key out of the extras.
            if (DropTicket.getInstance().getCurrentUser() != null) {
                Bundle bundle = new Bundle();
                DTUserDataView userData = DropTicket.getInstance().getCurrentUser();
                bundle.putString("name", userData.getFirstName());
                bundle.putString("surname", userData.getLastName());
                if (userData.getBirthDate() > 0) {
                    bundle.putLong("birthdate", userData.getBirthDate());
                }
                if (userData.getTaxCode() != null && !userData.getTaxCode().isEmpty()) {
                    bundle.putString("fiscalcode", userData.getTaxCode());
                }
                intent.putExtras(bundle);
            }
            editLauncher.launch(intent);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view creation installs this fragment's toolbar as the activity's action bar
        // without a title and enables the options menu; with no host activity none of this, nor
        // the first load, happens.
        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        if (parentActivity != null) {
            parentActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = parentActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            setHasOptionsMenu(true);

            if (sectionsLoaded) {
                sectionsLoaded = false;
                // Titles are added in section order 0 to 3, matching getSectionView's lookup by
                // section index.
                sectionTitles.add(getString(StringResources.Profile_Rewards_Section));
                sectionTitles.add(getString(StringResources.Profile_Payment_Methods_Sections));
                sectionTitles.add(getString(StringResources.Profile_My_Data_Section));
                sectionTitles.add(getString(StringResources.Profile_Others_Sections));

                // First load of the user, run once per fragment instance because of the flag
                // above.
                startUserLogin();
            }
        }
    }


    @Override
    public void onUserModeChanged(DTUserDataView.DTUserMode oldMode, DTUserDataView.DTUserMode newMode) {
        refreshProfileView(DropTicket.getInstance().getCurrentUser());
        notifyDataChanged();
    }

    @Override
    public void onGetUser(DTErrorDataView dtErrorDataView, DTUserDataView dtUserDataView) {
        // nothing to do for now
    }

    @Override
    public void onEndSynchronization(DTErrorDataView dtErrorDataView) {
        // nothing to do for now
    }

    private void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        return 4;
    }

    @Override
    public int getRowCount(int section) {
        switch (section) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
            case 3:
                return 3;
        }
        return 0;
    }

    @Override
    public View getRowView(View v, int section, int row) {

        View ret = v;
        if (ret == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ret = vi.inflate(LayoutRes.list_menu_item, null);
        }

        View badge = ret.findViewById(ViewIds.item_badge);
        badge.setVisibility(View.GONE);

        AppCompatImageView image = ret.findViewById(ViewIds.item_icon);
        TextView label = ret.findViewById(ViewIds.item_label);
        if (image != null && label != null) {
            // Label and icon are set only when both views exist; these positions must match
            // onItemClick, and in section 3 every row after news shows the permissions entry.
            switch (section) {
                case 0:
                    label.setText(StringResources.Profile_Rewards_Section);
                    image.setImageDrawable(UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_gift, ColorRes.icon_tint_color));
                    break;
                case 1:
                    switch (row) {
                        case 0:
                            label.setText(StringResources.Profile_DPConnect_Section);
                            image.setImageDrawable(UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_service_museum, ColorRes.icon_tint_color));
                            break;
                        case 1:
                            label.setText(StringResources.Profile_Cards_Section);
                            image.setImageDrawable(UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_credit_card, ColorRes.icon_tint_color));
                            break;
                    }
                    break;
                case 2:
                    switch (row) {
                        case 0:
                            label.setText(StringResources.Profile_Plates_Section);
                            image.setImageDrawable(UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_license_plate, ColorRes.icon_tint_color));
                            break;
                        case 1:
                            label.setText(StringResources.Profile_Subscriptions_Section);
                            image.setImageDrawable(UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_date_renew, ColorRes.icon_tint_color));
                            break;
                        case 2:
                            label.setText(StringResources.Profile_Promo_Cards_Section);
                            image.setImageDrawable(UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_member_card, ColorRes.icon_tint_color));
                            break;
                    }
                    break;
                case 3:
                    switch (row) {
                        case 0:
                            label.setText(StringResources.Profile_Other_Section);
                            image.setImageDrawable(UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_help, ColorRes.icon_tint_color));
                            break;
                        case 1:
                            // Each bind of the news row asks Braze for a content-card refresh and
                            // shows the badge only when the unviewed count is at least 1, using
                            // the count Braze holds at that moment.
                            Braze.getInstance(getContext()).requestContentCardsRefresh(false);
                            badge.setVisibility(Braze.getInstance(getContext()).getContentCardUnviewedCount() < 1 ? View.GONE : View.VISIBLE);
                            label.setText(StringResources.Profile_News_Section);
                            image.setImageDrawable(UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_news, ColorRes.icon_tint_color));
                            break;
                        default:
                            label.setText(StringResources.Profile_Permissions_Section);
                            image.setImageDrawable(UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_position, ColorRes.icon_tint_color));
                            break;
                    }
            }
        }
        return ret;
    }

    @Override
    public View getSectionView(View v, int section) {

        View ret = v;
        if (ret == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ret = vi.inflate(LayoutRes.list_menu_section, null);
        }

        TextView label = ret.findViewById(ViewIds.section_label);
        label.setText(sectionTitles.get(section));
        ret.findViewById(ViewIds.section_line_separator).setVisibility(View.VISIBLE);

        return ret;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {

        // The list position counts the header, so the header count is subtracted before the
        // adapter splits the flat index; with one header, position 1 becomes row 0, the single
        // rewards row in section 0.
        int row = (position - ((ListView) parent).getHeaderViewsCount());
        int section = adapter.sectionOf(row);
        int rowInSection = adapter.rowInSection(row);

        // Positions for which the adapter reports -1 as the row within the section start nothing.
        if (rowInSection == -1) {
            return;
        }

        switch (section) {
            case 0:
                openRewards();
                break;
            case 1:
                // The first payment row, labelled as the connect entry in getRowView, opens
                // accounts.
                if (rowInSection == 0) {
                    openAccounts();
                } else if (rowInSection == 1) {
                    openCreditCards();
                }
                break;
            case 2:
                if (rowInSection == 0)
                    openPlates();
                else if (rowInSection == 1)
                    openSubscriptions();
                else if (rowInSection == 2)
                    openPromocards();
                break;
            case 3:
                if (rowInSection == 0) {
                    // Settings and the permissions dialog need no result; news goes through
                    // newsLauncher so its return redraws the badge.
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                } else if (rowInSection == 1) {
                    newsLauncher.launch(new Intent(getActivity(), NewsActivity.class));
                } else {
                    UiUtils.showConfirmDialog(getActivity(),
                            StringResources.Permission_BgLocation_Declaration_Title,
                            StringResources.Permission_BgLocation_Declaration_Message,
                            StringResources.Utils_Ok,
                            -1,
                            null,
                            null);
                }
                break;
        }
    }

    /**
     * A null intent is ignored and does not clear one already stored.
     */
    public void setPendingIntent(Intent pendingIntent) {
        if (pendingIntent != null) {
            this.pendingIntent = pendingIntent;

            // Handled at once while attached, as the other tabs do (the tab may still be hidden
            // while the link switches to it); otherwise onStart handles it.
            if (isAdded() && getContext() != null)
                consumePendingIntent();
        }
    }
}
