/*
 * Shows shop content in a list, either as the main shop tab driven by the user's location or city,
 * or as a detail screen opened with "key"/"value" intent extras (search, page, section or
 * service). onCreateView builds the views and adapter once, onViewCreated reads the extras once
 * and registers for DropTicket shop and connectivity callbacks, and onStart handles any pending
 * deep link and starts loading. The main tab goes through permission request, location fetch,
 * refreshShopState and getShop. Detail screens fetch the location and then request one section,
 * page, service or keyword. The onGet* results fill the adapter and set LOADED, and the
 * EmptyStateFragment callbacks derive the empty-state texts from the state, the error and the
 * shared TicketRules location.
 */
package com.lantadex.dropticket.store.shop;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.EmptyStateFragment;
import app.core.EmptyStateFragment.LoadState;
import app.core.FilterableListAdapter;
import app.core.ErrorDialogs;
import app.core.RangeEntry;
import app.core.ResultCallback;
import app.core.UiUtils;
import app.links.DeepLinkRouter;
import app.links.PermissionHelper;
import app.links.TicketRules;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.MenuResources;
import app.res.StringResources;
import app.res.ViewIds;
import com.lantadex.dropticket.shared.RecyclerViewUtils;
import com.lantadex.dropticket.shared.location.LocationHelper;
import com.lantadex.dropticket.shared.location.PlaceLocation;
import com.lantadex.dropticket.store.shop.filter.form.FormActivity;
import com.lantadex.dropticket.store.shop.search.CitySearchActivity;
import com.lantadex.dropticket.store.shop.search.ServiceSearchActivity;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTFilterDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOrderDataView;
import com.lantadex.dtmodule.DTProviderDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTTransactionDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTPageDataView;
import com.lantadex.dtmodule.shop.DTSectionDataView;
import com.lantadex.dtmodule.utils.ConnectionHelper;
import com.braze.Braze;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.braze.BrazeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseFragment;

public class ShopFragment extends BaseFragment implements DropTicket.ShopListener, ConnectionHelper.ConnectionChangeListener, EmptyStateFragment.EmptyStateCallbacks
{
    private RecyclerView        recyclerView;
    private ShopSectionAdapter  adapter;
    private TextView            titleView;
    private TextView            subtitleView;
    /**
     * Page currently shown. It is replaced by each successful page or first-offset section
     * response, and onLoadingShown reads its offset to request the next chunk.
     */
    private DTPageDataView      page;
    /**
     * Set only by applyInfiniteSectionPage. Once it is non-null, paging requests the section
     * instead of the page.
     */
    private DTSectionDataView   section;
    /**
     * Last failed response. getSubtitle clears it after turning it into text, and getImageResource
     * checks it for connection errors.
     */
    private DTErrorDataView     error;
    private SwipeRefreshLayout  refreshLayout;
    private View                hintArrow;
    /**
     * pageIdentifier, serviceIdentifier, sectionIdentifier and keyword come from the intent
     * extras. Each detail setup sets one of them, and they are compared with response tags to
     * accept results.
     */
    private String              pageIdentifier;
    private String              serviceIdentifier;
    private String              sectionIdentifier;
    private String              keyword;
    /**
     * Query map from the extras. It is passed on to page and section requests and to every link
     * dispatched from the list.
     */
    private HashMap             params;
    private ActivityResultLauncher        searchLauncher;
    /**
     * When an activity launched through this returns RESULT_OK, onFinishResult finishes the host
     * activity with RESULT_OK as well.
     */
    public ActivityResultLauncher         finishLauncher;
    private ActivityResultLauncher        citySearchLauncher;
    /**
     * Filled in on first setup. It is shown when the resolved location has an empty name.
     */
    private String                        defaultTitle = "";

    private ActivityResultLauncher        permissionsLauncher;
    /**
     * Receives the outcome of the foreground location request and continues in
     * onPermissionStateChanged.
     */
    private PermissionHelper.PermissionResult permissionsCallback;

    private ActivityResultLauncher        permissionRequestLauncher;
    /**
     * permissionRequestLauncher and permissionRequestCallback serve the background location
     * request made from the Android 11+ dialog.
     */
    private PermissionHelper.PermissionResult permissionRequestCallback;

    private ActivityResultLauncher        locationPermissionLauncher;
    /**
     * locationPermissionLauncher and locationPermissionCallback serve the follow-up permission
     * that is requested after the background step.
     */
    private PermissionHelper.PermissionResult locationPermissionCallback;

    /**
     * Becomes true in refreshShopState once a location exists. It enables the search menu and
     * suppresses the no-position empty image.
     */
    private boolean             locationReady = false;
    private BottomNavigationView bottomNavigation = null;
    /**
     * Deep link intent held until the fragment is added. handlePendingIntent consumes it.
     */
    private Intent              pendingIntent  = null;
    /**
     * Guards the one-time work in onViewCreated, because rootView is kept and onViewCreated can
     * run again for the same views.
     */
    private boolean             firstSetup     = true;
    /**
     * True for search, page, section and service screens. It switches off the city title, the
     * no-city messages and the permission flow.
     */
    private boolean             detailMode     = false;
    /**
     * Connectivity as last reported. onConnectionChange compares against it to detect a change
     * from offline to online.
     */
    private Boolean             hasInternet;

    public boolean isLocationSearchEnabled()
    {
        return false;
    }

    public ShopFragment()
    {
        hasInternet = ConnectionHelper.hasInternetConnection(getContext());
    }

    /**
     * Keeps the bottom navigation so the main list's scroll listener can hide and show it together
     * with the app bar.
     */
    public ShopFragment(BottomNavigationView navigation)
    {
        this.bottomNavigation = navigation;
        hasInternet           = ConnectionHelper.hasInternetConnection(getContext());
    }

    /**
     * A null intent is ignored, so an earlier pending intent is not dropped. If the fragment is
     * already added the link is handled now, otherwise onStart handles it.
     */
    public void setPendingIntent(Intent intent)
    {
        if (intent != null)
        {
            pendingIntent = intent;

            if (isAdded())
            {
                handlePendingIntent();
            }
        }
    }

    @Override
    public int getSubtitleVisibility()
    {
        return View.VISIBLE;
    }

    /**
     * Order of precedence: the no-city message on the loaded main tab without a saved city, then
     * the text of a stored error, otherwise empty.
     */
    @Override
    public String getSubtitle()
    {
        if (getState() == LoadState.LOADED && TicketRules.getSavedCity() == null && ! detailMode)
        {
            return getString(StringResources.Shop_EmptyData_NoCitySelected_Long);
        }

        String errorText = ErrorDialogs.getErrorText(error);
        if (errorText != null)
        {
            // The error is consumed here, so its text appears once, and a later getImageResource
            // call no longer sees it.
            error = null;

            return errorText;
        }

        return "";
    }

    @Override public int  getTitleVisibility()        { return View.VISIBLE;            }
    @Override public void onRetry()               {                                 }

    /**
     * The hint arrow is hidden first and shown again only when the no-position image is chosen.
     */
    @Override
    public int getImageResource(EmptyStateFragment.LoadState state)
    {
        hintArrow.setVisibility(View.GONE);

        // The connection image needs the "Api" domain and either the no-connection or the internal
        // error code. Other errors fall through to the later checks.
        if (error != null && error.getDomain().equals("Api") && (error.getCode() == DTErrorDataView.DT_ERROR_NO_CONNECTION || error.getCode() == DTErrorDataView.DT_INTERNAL_ERROR))
        {
            return DrawableRes.emptydata_no_connection;
        }
        else if (! locationReady && state == EmptyStateFragment.LoadState.LOADED && ! detailMode)
        {
            hintArrow.setVisibility(View.VISIBLE);

            return DrawableRes.emptydata_no_position;
        }

        return DrawableRes.emptydata_shop;
    }

    @Override
    public String getTitle()
    {
        if (getState() == LoadState.LOADED && TicketRules.getSavedCity() == null && ! detailMode)
        {
            return getString(StringResources.Shop_EmptyData_NoCitySelected_Short);
        }

        // A list with items leaves the title empty, and a loaded empty list shows the no-products
        // text. With no adapter yet, the title is empty too.
        if (adapter != null && adapter.getItemCount() > 0)
        {
            return "";     // Empty title
        }
        else if (adapter != null && adapter.getItemCount() == 0)
        {
            return getString(StringResources.Shop_EmptyData_NoProducts);
        }

        return "";
    }

    /**
     * The empty-state container is hidden while loading and when the loaded list has items. In all
     * other cases it is visible.
     */
    @Override public int    getContainerVisibility(EmptyStateFragment.LoadState state) {
        switch (state)
        {
            case LOADED:
                if (adapter != null && adapter.getItemCount() > 0)
                {
                    return View.GONE;
                }
                else if (adapter != null && adapter.getItemCount() == 0)
                {
                }
                return View.VISIBLE;
            case LOADING:
                return View.GONE;
            default:
                return View.VISIBLE;
        }
    }
    @Override public String getLoadingText()          { return getString(StringResources.Shop_Loading); }



    /**
     * Rebuilds the main tab from the shared location. With a location it marks locationReady,
     * clears the adapter, shows the location name (or defaultTitle) and, only while the state is
     * LOADING, requests the shop at offset 0 with the entry's bounds as coordinates. The state is
     * then left LOADING until onGetShop sets LOADED.
     */
    private void refreshShopState()
    {
        boolean loaded = false;

        if (TicketRules.getInstance().getLocation() != null)
        {
            locationReady = true;

            adapter.clearPages();

            if (titleView != null)
            {
                titleView.setText(TicketRules.getInstance().getLocation().getName().isEmpty() ? defaultTitle : TicketRules.getInstance().getLocation().getName());
            }

            if (getState() == LoadState.LOADING)
            {
                loaded = true;
                DropTicket.getInstance().getShop(TicketRules.getInstance().getLocation().getLowerBound(), TicketRules.getInstance().getLocation().getUpperBound(), 0);
            }
        }

        if (loaded)
        {

        }
        else
        {
            // Without a shop request (no location, or not loading) the state goes straight to
            // LOADED, so the empty state can show the no-city or no-position hints.
            setState(LoadState.LOADED);
        }
    }

    private void onFinishResult(ActivityResult result)
    {
        if (result.getResultCode() == Activity.RESULT_OK)
        {
            if (getActivity() == null) return;

            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Results without data or without a "keyword" extra are ignored.
     */
    private void onSearchResult(ActivityResult result)
    {
        Intent data = result.getData();
        if (data != null)
        {
            String newKeyword = data.getStringExtra("keyword");
            if (newKeyword != null)
            {
                // A screen that is not already a search opens a new ShopActivity with key
                // "search". A search screen instead reruns the query in place and shows the new
                // keyword as subtitle.
                if (keyword == null || keyword.isEmpty())
                {
                    Intent intent = new Intent(getContext(), ShopActivity.class);
                    Bundle args   = new Bundle();
                    args.putString("key", "search");
                    args.putString("value", newKeyword);
                    intent.putExtras(args);

                    startActivity(intent);
                }
                else
                {
                    keyword = newKeyword;
                    subtitleView.setText(keyword);
                    setState(LoadState.LOADING);
                    DropTicket.getInstance().getItemsWithKeyword(newKeyword, 0);
                }
            }
        }
    }

    /**
     * The map holds one granted flag per requested permission. Any single grant counts as a grant,
     * for example coarse granted and fine denied gives PERMISSION_GRANT. An empty map, as when the
     * request is dismissed, counts as denied.
     */
    private void onPermissionsResult(Map<String, Boolean> apps)
    {
        if (apps.containsValue(true))
        {
            if (permissionsCallback != null)
            {
                permissionsCallback.onResult(PermissionHelper.PermissionResult.Status.PERMISSION_GRANT);
            }
        }
        else
        {
            if (permissionsCallback != null)
            {
                permissionsCallback.onResult(PermissionHelper.PermissionResult.Status.PERMISSION_DENIED);
            }
        }
    }

    private void requestLocationPermissions()
    {
        PermissionHelper.requestLocationPermissions(permissionsLauncher, permissionsCallback);
    }

    /**
     * If TicketRules already holds a location, the callback receives it synchronously and a
     * reverse geocode then refreshes its name through onCurrentLocationResult. Otherwise
     * LocationHelper supplies a position and onLocationFetched continues.
     */
    private void fetchLocation(ResultCallback callback)
    {
        if (TicketRules.getInstance().getLocation() != null)
        {
            if (callback != null)
            {
                callback.onResult(true, TicketRules.getInstance().getLocation());
            }

            LocationHelper.getInstance().reverseGeocode(
                    getContext(), TicketRules.getInstance().getLocation().getLowerBound(), TicketRules.getInstance().getLocation().getUpperBound(),
                    this::onCurrentLocationResult
            );
        }
        else
        {
            LocationHelper.getInstance().getOrRequestLocation(
                    getContext(), (ok, loc) -> onLocationFetched(callback, ok, loc)
            );
        }
    }

    /**
     * Prompts for background location only when foreground location is granted, the background
     * permission is not held and PermissionHelper.hasBackgroundLocation is false. This happens on
     * Android 10 and later, and older versions skip straight to the callback. cb receives true on
     * every path except the Android 11+ accept button, where the flow continues in
     * onSettingsPermissionResult.
     */
    private void checkBackgroundLocation(ResultCallback cb)
    {
        if (PermissionHelper.hasLocationPermission(getActivity()) &&
            (
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R  && !  PermissionHelper.hasBackgroundLocation(getActivity()) && ! PermissionHelper.checkPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ! PermissionHelper.hasBackgroundLocation(getActivity()) && ! PermissionHelper.checkPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION))
            )
        )
        {
            // Recorded before the dialog appears, so it is marked whichever button the user picks.
            PermissionHelper.markBackgroundLocationPrompted();

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
            {
                // On Android 11+ the accept button is labelled with the system's own
                // background-permission option label and requests the permission through
                // permissionRequestLauncher.
                UiUtils.showLinkifiedDialog(
                        getActivity(),
                        getString(StringResources.Permission_BgLocation_Declaration_Title),
                        getString(StringResources.Permission_BgLocation_Declaration_Message),
                        getActivity().getPackageManager().getBackgroundPermissionOptionLabel().toString(),
                        getString(StringResources.dt_notification_in_app_silent_button),
                        (dialog, which) ->
                        {
                            PermissionHelper.requestBackgroundLocation(permissionRequestLauncher, permissionRequestCallback);
                        },
                        (dialog, which) ->
                        {
                            if (cb != null)
                            {
                                cb.onResult(true, null);
                            }
                        }
                );
            }
            else
            {
                // On Android 10 the accept button opens the app settings and then continues with
                // cb, the same as declining.
                UiUtils.showConfirmDialog(
                        getActivity(),
                        StringResources.Permission_BgLocation_Declaration_Title,
                        StringResources.Permission_BgLocation_Declaration_Message,
                        StringResources.Setting_Button,
                        StringResources.dt_notification_in_app_silent_button,
                        (dialog, which) ->
                        {
                            UiUtils.openAppSettings(getActivity());

                            if (cb != null)
                            {
                                cb.onResult(true, null);
                            }
                        },
                        (dialog, which) ->
                        {
                            if (cb != null)
                            {
                                cb.onResult(true, null);
                            }
                        }
                );
            }
        }
        else
        {
            if (cb != null)
            {
                cb.onResult(true, null);
            }
        }
    }

    @Override
    public void onConnectionChange(boolean hasConnection)
    {
        // Reloads only on a change from offline to online while the loaded main list is visible
        // and empty. hasInternet is updated afterwards, so the check sees the previous value.
        if (hasConnection && getState() == LoadState.LOADED && ! hasInternet && isVisible())
        {
            if (adapter != null && adapter.getItemCount() == 0)
            {
                loadShopIfNeeded(true);
            }
        }

        hasInternet = hasConnection;
    }

    private void handleDeepLink(Uri uri)
    {
        String scheme = uri.getScheme();

        // Only URIs whose scheme matches the app's own scheme string are handled. Others, and URIs
        // without a host, start nothing.
        if ((scheme != null && ! scheme.isEmpty()) && scheme.equals(getString(StringResources.scheme_dropticket)))
        {
            Intent intent = null;

            String host = uri.getHost();
            if (host != null)
            {
                // The host becomes "key" and the id taken from the URI becomes "value", the same
                // extras that onViewCreated reads on the opened screen.
                Bundle args = new Bundle();
                args.putString("key", uri.getHost());
                args.putString("value", UiUtils.getIdFromUri(uri));

                switch (host)
                {
                    case "service":
                    case "page":
                    case "section":
                        intent = new Intent(getActivity(), ShopActivity.class);
                        break;
                    case "bundle":
                    case "provider":
                    case "product":
                        intent = new Intent(getActivity(), ShopProductDetailActivity.class);

                        // Every query parameter is copied, so "?a=1&b=2" becomes the "params" map
                        // {a=1, b=2}. The extra is left out when there are no parameters.
                        HashMap<String, String> params = new HashMap<>();
                        for (String key : uri.getQueryParameterNames())
                        {
                            params.put(key, uri.getQueryParameter(key));
                        }

                        if (params.size() > 0)
                        {
                            args.putSerializable("params", params);
                        }
                        break;
                    case "form":
                        intent = new Intent(getActivity(), FormActivity.class);

                        HashMap<String, String> paramsForm = new HashMap<>();
                        for (String key : uri.getQueryParameterNames())
                        {
                            paramsForm.put(key, uri.getQueryParameter(key));
                        }

                        if (paramsForm.size() > 0)
                        {
                            args.putSerializable("params", paramsForm);
                        }
                        break;
                    // Unknown hosts leave intent null, so nothing is started.
                    default:
                        break;
                }

                if (intent != null)
                {
                    intent.putExtras(args);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Shows the page's first section as one endless vertical list. The section's descriptions move
     * into the toolbar and are blanked in the section, and its offset and hasMore are copied onto
     * the page field for paging. Callers set the page field to requestedPage beforehand, and the
     * page must hold at least one section.
     */
    private void applyInfiniteSectionPage(DTPageDataView requestedPage)
    {
        section = (DTSectionDataView) requestedPage.getSections().get(0);

        String longDescription  = section.getLongDescription();
        String shortDescription = section.getShortDescription();
        section.setType("vertical");
        section.setLongDescription("");
        section.setShortDescription("");

        // Remembering the identifier makes later chunks and onLoadingShown go through
        // getShopSection instead of the page.
        sectionIdentifier = section.getIdentifier();
        page.setOffset(section.getOffset());
        page.setHasMore(section.hasMore());

        adapter.setPage(page);

        // An empty description keeps any title already shown and hides the view only if it has no
        // text. The subtitle below follows the same rule.
        if (shortDescription != null && ! shortDescription.isEmpty())
        {
            titleView.setText(shortDescription);
        }
        else if (titleView.getText().toString().isEmpty())
        {
            titleView.setVisibility(View.GONE);
        }

        if (longDescription != null && ! longDescription.isEmpty())
        {
            subtitleView.setText(longDescription);
        }
        else if (subtitleView.getText().toString().isEmpty())
        {
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Without force, loading starts only from NOT_LOADED, so returning to the screen does not
     * refetch. The main tab starts the permission flow, and detail screens fetch the location and
     * then issue one request.
     */
    private void loadShopIfNeeded(boolean force)
    {
        if (force || getState() == LoadState.NOT_LOADED)
        {
            setState(LoadState.LOADING);

            if (! detailMode)
            {
                requestLocationPermissions();
            }
            else
            {
                fetchLocation((ok, res) ->
                {
                    // On a failed fetch the result is the saved city from onLocationFetched,
                    // possibly null, and that is stored as the location.
                    TicketRules.getInstance().setLocation((RangeEntry) res);

                    // The coordinates stay null when no location is known, and null is passed to
                    // the requests as is.
                    Double lat = null, lng = null;
                    if (TicketRules.getInstance().getLocation() != null)
                    {
                        lat = TicketRules.getInstance().getLocation().getLowerBound();
                        lng = TicketRules.getInstance().getLocation().getUpperBound();
                    }

                    // Priority is section, then page, then service, then keyword. Each branch also
                    // needs the state to still be LOADING when the location arrives.
                    if (sectionIdentifier != null && ! sectionIdentifier.isEmpty() && getState() == LoadState.LOADING)
                    {
                        DropTicket.getInstance().getShopSection(sectionIdentifier, lat, lng, 0, params);
                    }
                    else if (pageIdentifier != null && ! pageIdentifier.isEmpty() && getState() == LoadState.LOADING)
                    {
                        DropTicket.getInstance().getShopPage(pageIdentifier, lat, lng, 0, params);
                    }
                    else if (serviceIdentifier != null && ! serviceIdentifier.isEmpty() && getState() == LoadState.LOADING)
                    {
                        DropTicket.getInstance().getShopPageWithServiceIdentifier(serviceIdentifier, lat, lng, 0);
                    }
                    else if (keyword != null && ! keyword.isEmpty() && getState() == LoadState.LOADING)
                    {
                        DropTicket.getInstance().getItemsWithKeyword(keyword, 0);
                    }
                });
            }
        }
    }

    @Override
    public void onStateChanged(EmptyStateFragment.LoadState state)
    {
        switch (state)
        {
            case NOT_LOADED:
                refreshLayout.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                break;
            case LOADING:
                recyclerView.setVisibility(View.GONE);
                break;
            case LOADED:
                refreshLayout.setRefreshing(false);
                if (adapter != null && adapter.getItemCount() > 0)
                    recyclerView.setVisibility(View.VISIBLE);
                else if (adapter != null && adapter.getItemCount() == 0)
                    recyclerView.setVisibility(View.GONE);
                // The menu depends on locationReady and keyword, so it is rebuilt once loading
                // ends.
                if (getActivity() != null)
                    getActivity().invalidateOptionsMenu();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The launchers are registered in onCreate because AndroidX requires registration before
        // the fragment is started.
        finishLauncher       = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFinishResult);
        searchLauncher    = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSearchResult);

        permissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);
        permissionsCallback = this::onPermissionStateChanged;

        permissionRequestLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), this::onSettingsPermissionResult
        );
        // These two callbacks do nothing, and the continuation lives in onSettingsPermissionResult
        // and onLocationPermissionResult.
        permissionRequestCallback = (s) -> {};

        locationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), this::onLocationPermissionResult
        );
        locationPermissionCallback = (s) -> {};

        citySearchLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCityResult);
    }

    /**
     * Only result code 1000 with data is handled. A "city" extra is saved as the location and
     * forces a reload. The "current_location" flag clears the location so that it is resolved
     * again from the device.
     */
    private void onCityResult(ActivityResult result)
    {
        Intent data = result.getData();

        if (result.getResultCode() == 1000 && data != null)
        {
            RangeEntry city = (RangeEntry) data.getSerializableExtra("city");
            if (city != null)
            {
                TicketRules.saveCity(city);
                TicketRules.getInstance().setLocation(city);
                loadShopIfNeeded(true);
            }
            else if (data.getBooleanExtra("current_location", false))
            {
                TicketRules.getInstance().setLocation(null);
                TicketRules.getInstance().resetLocation();

                // When permission is missing and the system asks for a rationale, a dialog is
                // shown first and its OK button requests permission. Otherwise the forced reload
                // starts the permission flow on the main tab.
                if (! PermissionHelper.hasLocationPermission(getContext()) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION))
                {
                    UiUtils.showConfirmDialog(getActivity(),
                            StringResources.Permission_Location_Declaration_Title,
                            StringResources.Permission_Location_Declaration_Message,
                            StringResources.Utils_Ok,
                            StringResources.dt_notification_in_app_silent_button,
                            (dialog, which) ->
                            {
                                onPermissionRationaleOk(dialog, which);
                            },
                            null);
                }
                else
                {
                    loadShopIfNeeded(true);
                }
            }
        }
    }

    private void onPermissionRationaleOk(DialogInterface dialog, int which)
    {
        requestLocationPermissions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity == null) return;

        // The toolbar is set on every view creation, while the custom title bars and listeners
        // below are attached only on first setup.
        activity.setSupportActionBar(toolbarView);

        ActionBar toolbar          = activity.getSupportActionBar();
        if (toolbar != null)
        {
            toolbar.setDisplayShowTitleEnabled(false);
        }

        this.setHasOptionsMenu(true);

        if (firstSetup)
        {
            firstSetup   = false;
            // The main action bar is inflated first. Detail keys replace titleView with their own
            // bar and return before this main bar is attached.
            defaultTitle = getString(StringResources.Shop_Toolbar_Title_Default);

            View actionBar = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_action_bar_layout, null);
            actionBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            actionBar.setOnClickListener(this::onTitleClick);
            titleView = (TextView) actionBar.findViewById(ViewIds.shop_actionBar_title);

            // Registered once here and removed in onDestroy. From now on the onGet* callbacks
            // reach this fragment.
            DropTicket.getInstance().registerShopListener(this);
            ConnectionHelper.registerConnectionChangeListener(getContext(), this);

            Bundle args = getActivity().getIntent().getExtras();
            if (args != null)
            {
                String key = args.getString("key");
                if (key != null)
                {
                    switch (key)
                    {
                        // A search starts its request immediately, because onStart returns early
                        // whenever keyword is set.
                        case "search":
                            keyword = args.getString("value");

                            detailMode = true;
                            View searchActionBar       = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_detail_action_bar_layout, null);

                            titleView = (TextView) searchActionBar.findViewById(ViewIds.shop_actionBar_title);
                            titleView.setText(StringResources.Search_Title);

                            subtitleView = (TextView) searchActionBar.findViewById(ViewIds.shop_actionBar_subtitle);
                            subtitleView.setText(keyword);

                            toolbarView.removeAllViews();
                            toolbarView.addView(searchActionBar);

                            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                            if (keyword != null && ! keyword.isEmpty())
                            {
                                setState(LoadState.LOADING);
                                DropTicket.getInstance().getItemsWithKeyword(keyword, 0);
                            }
                            return;
                        // Page, section and service screens only store the identifier and params
                        // here. onStart then loads through loadShopIfNeeded.
                        case "page":
                            detailMode = true;
                            View pageActionBar       = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_detail_action_bar_layout, null);

                            titleView = (TextView) pageActionBar.findViewById(ViewIds.shop_actionBar_title);
                            subtitleView = (TextView) pageActionBar.findViewById(ViewIds.shop_actionBar_subtitle);

                            toolbarView.removeAllViews();
                            toolbarView.addView(pageActionBar);

                            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                            pageIdentifier = args.getString("value");
                            params         = (HashMap)args.getSerializable("params");

                            return;
                        case "section":
                            detailMode       = true;
                            View sectionActionBar       = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_detail_action_bar_layout, null);

                            titleView = (TextView) sectionActionBar.findViewById(ViewIds.shop_actionBar_title);
                            subtitleView = (TextView) sectionActionBar.findViewById(ViewIds.shop_actionBar_subtitle);

                            toolbarView.removeAllViews();
                            toolbarView.addView(sectionActionBar);

                            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                            sectionIdentifier = args.getString("value");
                            params            = (HashMap)args.getSerializable("params");

                            return;
                        case "service":
                            detailMode       = true;
                            View serviceActionBar = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_detail_action_bar_layout, null);

                            titleView = (TextView) serviceActionBar.findViewById(ViewIds.shop_actionBar_title);
                            subtitleView = (TextView) serviceActionBar.findViewById(ViewIds.shop_actionBar_subtitle);

                            toolbarView.removeAllViews();
                            toolbarView.addView(serviceActionBar);

                            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                            serviceIdentifier = args.getString("value");
                            params            = (HashMap)args.getSerializable("params");

                            return;
                        // An unknown key returns without the main action bar or the scroll
                        // listener.
                        default:
                            return;
                    }
                }
            }
            // Only the main tab hides the app bar and bottom navigation while scrolling.
            recyclerView.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(
                    rootView.findViewById(ViewIds.appBarLayout),
                    bottomNavigation
            ));

            toolbarView.removeAllViews();
            toolbarView.addView(actionBar);
        }
    }

    private void onTitleClick(View view)
    {
        openCitySearch();
    }

    private void openCitySearch()
    {
        Intent intent = new Intent(getContext(), CitySearchActivity.class);
        citySearchLauncher.launch(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views, adapter and listeners are built once and rootView is reused, so later calls
        // return the same views with their content.
        if (rootView == null)
        {
            rootView = inflater.inflate(LayoutRes.fragment_shop, container, false);

            toolbarView = rootView.findViewById(ViewIds.shop_toolbar);

            ViewGroup placeHolder = rootView.findViewById(ViewIds.shop_loading_container);
            placeHolder.addView(createView());

            setCallbacks(this);

            recyclerView = rootView.findViewById(ViewIds.shop_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            recyclerView.setHasFixedSize(true);

            refreshLayout = rootView.findViewById(ViewIds.refresh_layout);
            refreshLayout.setColorSchemeResources(ColorRes.app_color);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    loadShopIfNeeded(true);
                }
            });
            refreshLayout.setProgressViewEndTarget(true, (int) UiUtils.dpToPx(getContext(), 64));

            adapter = new ShopSectionAdapter(rootView.getContext(), new ArrayList<>(), false, new FilterableListAdapter.ChangeListener()
            {
                @Override
                public void onEmptyChanged(boolean empty)
                {
                }

                // Fires when the adapter shows its loading row and requests the next chunk at
                // offset + 1, for example offset 0 leads to a request for chunk 1. A section being
                // shown takes precedence over the page, and without a location nothing is
                // requested.
                @Override
                public void onLoadingShown()
                {
                    if (section != null && TicketRules.getInstance().getLocation() != null)
                    {
                        DropTicket.getInstance().getShopSection(section.getIdentifier(), TicketRules.getInstance().getLocation().getLowerBound(), TicketRules.getInstance().getLocation().getUpperBound(), page.getOffset() + 1, params);
                    }
                    else if (page != null && TicketRules.getInstance().getLocation() != null)
                    {
                        // Storing the page's identifier lets onGetShopPage accept the next chunk
                        // by its tag, which matters on the main tab where pageIdentifier is
                        // otherwise unset.
                        pageIdentifier = page.getIdentifier();
                        DropTicket.getInstance().getShopPage(pageIdentifier, TicketRules.getInstance().getLocation().getLowerBound(), TicketRules.getInstance().getLocation().getUpperBound(), page.getOffset() + 1, params);
                    }
                }
            });
            adapter.setListener(new ShopSectionAdapter.SectionListener()
            {
                @Override
                public void onItemClick(int pageIndex, int itemIndex, String link, String text)
                {
                    // Item and section taps both dispatch their link together with this screen's
                    // params.
                    DeepLinkRouter.getInstance().dispatchLink(ShopFragment.this, link, params);
                }

                @Override
                public void onSectionClick(int pageIndex, String link, String text)
                {
                    DeepLinkRouter.getInstance().dispatchLink(ShopFragment.this, link, params);
                }
            });
            recyclerView.setAdapter(adapter);

            hintArrow = rootView.findViewById(ViewIds.shop_hint_arrow);
        }

        return rootView;
    }

    /**
     * The intent is cleared after its URI is handled, so the link opens only once. An intent
     * without data stays pending.
     */
    private void handlePendingIntent()
    {
        if (pendingIntent != null && pendingIntent.getData() != null)
        {
            handleDeepLink(pendingIntent.getData());

            pendingIntent = null;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Search screens skip this because their request was issued in onViewCreated.
        if (keyword != null)
        {
            return;
        }

        handlePendingIntent();

        loadShopIfNeeded(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The search menu shows on the main tab once a location is ready, and on search screens.
        if ((!detailMode && locationReady) || keyword != null)
        {
            inflater.inflate(MenuResources.menu_shop, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The search result comes back through onSearchResult.
        if (item.getItemId() == ViewIds.shop_search)
        {
            Intent searchServiceIntent = new Intent(getActivity(), ServiceSearchActivity.class);
            searchLauncher.launch(searchServiceIntent);
        }
        else if (item.getItemId() == android.R.id.home && getActivity() != null)
        {
            getActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onLocationFetched(ResultCallback callback, boolean ok, PlaceLocation location)
    {
        // On success the callback gets an unnamed entry holding the raw latitude and longitude
        // right away. Reverse geocoding then replaces it with a named entry in onLocationResult.
        // On failure the callback gets ok false and the saved city, possibly null.
        if (ok && location != null)
        {
            if (callback != null)
            {
                callback.onResult(true, new RangeEntry("", "", location.getLatitude(), location.getLongitude()));
            }

            LocationHelper.getInstance().reverseGeocode(
                    getContext(), location.getLatitude(), location.getLongitude(),
                    (successGeocode, resolved) -> onLocationResult(successGeocode, resolved)
            );
        }
        else
        {
            if (callback != null)
            {
                callback.onResult(false, TicketRules.getSavedCity());
            }
        }
    }

    /**
     * Replaces the shared location with the geocoded city and region. On the main tab it also puts
     * the name, or defaultTitle when the name is empty, in the title.
     */
    private void onLocationResult(boolean ok, PlaceLocation location)
    {
        if (ok)
        {
            RangeEntry entry = new RangeEntry(location.getCity(), location.getRegion(), location.getLatitude(), location.getLongitude());
            TicketRules.getInstance().setLocation(entry);
            String cityName = location.getCity();

            if (! detailMode)
            {
                if (titleView != null)
                {
                    titleView.setText(entry.getName().isEmpty() ? defaultTitle : entry.getName());
                }
            }
        }
    }

    /**
     * Same update as onLocationResult, but for a location that was already known when
     * fetchLocation ran.
     */
    private void onCurrentLocationResult(boolean ok, PlaceLocation location)
    {
        if (ok)
        {
            RangeEntry entry = new RangeEntry(location.getCity(), location.getRegion(), location.getLatitude(), location.getLongitude());
            TicketRules.getInstance().setLocation(entry);
            String cityName = location.getCity();

            if (titleView != null && ! detailMode)
            {
                titleView.setText(entry.getName().isEmpty() ? defaultTitle : entry.getName());
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Only the main tab releases the shared TicketRules state. Detail screens leave it for the
        // tab beneath them.
        if (! detailMode)
        {
            TicketRules.getInstance().release();
        }

        DropTicket.getInstance().unregisterShopListener(this);
        ConnectionHelper.unregisterConnectionChangeListener(getContext(), this);

        clearCallbacks();

        super.onDestroy();
    }

    /**
     * A grant initialises Braze location tracking, fetches the location and rebuilds the shop. A
     * denial falls back to the saved city. Every status except PERMISSION_REQUESTING then moves on
     * to the background-location step and, when that step reports true, to the follow-up
     * permission.
     */
    private void onPermissionStateChanged(PermissionHelper.PermissionResult.Status status)
    {
        if (status == PermissionHelper.PermissionResult.Status.PERMISSION_GRANT)
        {
            Braze.getInstance(getContext()).requestLocationInitialization();

            fetchLocation((granted, res) ->
            {
                TicketRules.getInstance().setLocation((RangeEntry) res);

                // refreshShopState requests the shop only if the state is still LOADING at this
                // point.
                refreshShopState();
            });
        }
        else if (status == PermissionHelper.PermissionResult.Status.PERMISSION_DENIED)
        {
            TicketRules.getInstance().setLocation(TicketRules.getSavedCity());

            refreshShopState();
        }

        if (status != PermissionHelper.PermissionResult.Status.PERMISSION_REQUESTING)
        {
            checkBackgroundLocation((granted, res) ->
            {
                if (granted)
                {
                    PermissionHelper.requestFollowUpPermission(getActivity(), locationPermissionLauncher, locationPermissionCallback);
                }
            });
        }
    }

    /**
     * Reports to a callback that does nothing and then asks for the follow-up permission, whether
     * or not background location was granted.
     */
    private void onSettingsPermissionResult(Boolean isGranted)
    {
        if (isGranted)
        {
            permissionRequestCallback.onResult(PermissionHelper.PermissionResult.Status.PERMISSION_GRANT);
        }
        else
        {
            permissionRequestCallback.onResult(PermissionHelper.PermissionResult.Status.PERMISSION_DENIED);
        }

        PermissionHelper.requestFollowUpPermission(getActivity(), locationPermissionLauncher, locationPermissionCallback);
    }

    /**
     * A refusal is passed to PermissionHelper together with the same launcher and callback.
     */
    private void onLocationPermissionResult(Boolean isGranted)
    {
        if (isGranted)
        {
            locationPermissionCallback.onResult(PermissionHelper.PermissionResult.Status.PERMISSION_GRANT);
        }
        else
        {
            PermissionHelper.handleFollowUpPermissionDenied(getActivity(), locationPermissionLauncher, locationPermissionCallback);
        }
    }

    @Override
    public void onTabReselected()
    {
        super.onTabReselected();
        recyclerView.smoothScrollToPosition(0);
    }
    @Override
    public void onGetShop(DTErrorDataView errorData, DTPageDataView newPage)
    {
        refreshLayout.setRefreshing(false);

        // Only the main shop applies this response (it keeps the home page's identifier once it
        // pages on). Success arrives as an error object whose code is OK, so a null errorData is
        // ignored.
        if (errorData != null && ! detailMode)
        {
            if (errorData.getCode() == DTErrorDataView.OK)
            {
                if (newPage != null)
                {
                    page = newPage;
                    // A response that is accepted replaces the whole page, so the list returns to
                    // the top.
                    recyclerView.scrollToPosition(0);
                    adapter.setPage(newPage);
                }
            }
            else
            {
                error = errorData;
            }
        }
        // LOADED is set even when the response was ignored.
        setState(LoadState.LOADED);
    }

    /**
     * Shop callbacks that this screen does not use have empty bodies.
     */
    @Override public void onGetShopItem(DTErrorDataView errorData, DTItemDataView page)                                                   {}
    @Override public void onGetShopPage(DTErrorDataView errorData, DTPageDataView newPage)
    {
        refreshLayout.setRefreshing(false);

        // A response is accepted only when its tag equals the requested page or service
        // identifier. For example, a section response tag would not match here.
        if (errorData != null && (errorData.getTag().equals(pageIdentifier) || errorData.getTag().equals(serviceIdentifier)))
        {
            if (errorData.getCode() == DTErrorDataView.OK)
            {
                if (newPage != null)
                {
                    page = newPage;
                    // Offset 0 is the first chunk of a page, and only that chunk records the page
                    // identifier in the "shopPages" Braze array.
                    if (page.getOffset() == 0)
                    {
                        BrazeHelper.addToCustomArray("shopPages", page.getIdentifier());
                    }

                    // Infinite-scroll pages are shown as their first section. Other pages go to
                    // the adapter as they are, and only their first chunk sets the toolbar texts.
                    if (page.hasInfiniteScroll())
                    {
                        applyInfiniteSectionPage(newPage);
                    }
                    else
                    {
                        adapter.setPage(newPage);

                        if (newPage.getOffset() == 0)
                        {
                            if (newPage.getShortDescription() != null && ! newPage.getShortDescription().isEmpty())
                            {
                                titleView.setText(newPage.getShortDescription());
                            }
                            else
                            {
                                titleView.setVisibility(View.GONE);
                            }

                            if (newPage.getLongDescription() != null && ! newPage.getLongDescription().isEmpty())
                            {
                                subtitleView.setText(newPage.getLongDescription());
                            }
                            else
                            {
                                subtitleView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            else
            {
                error = errorData;
            }
        }
        // LOADED is set even when the tag did not match. onGetShopSection sets it only for
        // matching tags.
        setState(LoadState.LOADED);
    }

    @Override public void onStartTransaction(DTErrorDataView errorData, DTTransactionDataView transaction)                                 {}
    @Override public void onCreatePayOrder(DTErrorDataView errorData, DTOrderDataView order, DTProviderDataView provider)                       {}
    @Override public void onFilterUpdate(DTErrorDataView errorData, List<DTInputDataView> filters)                                       {}
    @Override public void onGetFilter(DTErrorDataView errorData, DTFilterDataView filter)                                                  {}
    @Override public void onGetKeywords(DTErrorDataView errorData, List<DTStringDataView> keywords)                                                  {}
    @Override public void onGetBundle(DTErrorDataView errorData, DTProviderDataView item)                                                  {}

    @Override
    public void onGetShopSection(DTErrorDataView errorData, DTSectionDataView newSection)
    {
        refreshLayout.setRefreshing(false);

        // Keyword searches also answer here, so the tag is matched against the keyword as well as
        // the section identifier.
        if (errorData != null && (errorData.getTag().equals(sectionIdentifier) || errorData.getTag().equals(keyword)))
        {
            if (errorData.getCode() == DTErrorDataView.OK)
            {
                if (newSection != null)
                {
                    // Offset 0 starts a fresh page object. Later chunks reuse the current page and
                    // only swap in the new section before it is applied.
                    if (newSection.getOffset() == 0)
                    {
                        page = new DTPageDataView();
                    }
                    page.setSections(new DTSectionDataView[]{ newSection });
                    applyInfiniteSectionPage(page);
                }
            }
            else
            {
                error = errorData;
            }
            setState(LoadState.LOADED);
        }
    }
}
