/*
 * Lets the user pick a parking zone on a map and returns a check-in result to the hosting
 * activity. After the plate check and location permission, requestLocation moves the camera and
 * loadZonesAtCamera asks DropTicket for zones after a debounce. The answer arrives in onGetZones,
 * and handleZones turns it into a State. setState drives the show* methods, which redraw the
 * bottom panel and recolour the Lottie pin layers. Address search is debounced through geoTimer,
 * FetchAddressIntentService and AddressResultReceiver. The start button checks the plate, may ask
 * for a spot number, then finishes the activity with the selection as extras.
 */
package com.lantadex.dropticket.checkin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dropticket.shared.location.LocationHelper;
import com.lantadex.dropticket.store.shop.filter.form.WrapInputsForm;
import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTPlateDataView;
import com.lantadex.dtmodule.DTServiceDataView;
import com.lantadex.dtmodule.DropTicket;
import com.braze.Braze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.core.ResultCallback;
import app.core.UiUtils;
import app.links.PermissionHelper;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.MenuResources;
import app.res.StringResources;
import app.res.ViewIds;

import listener.LocationCallback2;

import com.airbnb.lottie.model.KeyPath;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartAndStopFragment extends Fragment implements OnMapReadyCallback,
		SearchView.OnQueryTextListener, SearchView.OnCloseListener,
		GeoResultsAdapter.OnItemClickListener, GoogleMap.OnCameraMoveListener,
		View.OnTouchListener, DropTicket.ZoneListener {

	/**
	 * Read from the activity intent in onViewCreated and passed to every getZonesWithLocation
	 * call.
	 */
	String ticketId;

	/**
	 * setState maps each value to one show* method, and the three loading values share
	 * showLoading. STATE_ZONE_SELECTED_LOADING becomes STATE_ZONE_SELECTED on the next camera move
	 * or moveCamera* call.
	 */
	protected enum State {
		STATE_LOADING,
		STATE_ZONE_LOADING,
		STATE_ZONE_SELECTED_LOADING,
		STATE_WARNING,
		STATE_OK,
		STATE_ZONE_SELECTED,
		STATE_NUM_2,
		STATE_MORE,
		STATE_HIDE,
		STATE_EMPTY,
		STATE_ERROR
	}

	/**
	 * Kept in a field so onDestroy can remove it from LocationHelper.
	 */
	private LocationCallback2 listener;
	/**
	 * Debounces zone queries. loadZonesAtCamera cancels and replaces it, so only the last camera
	 * target inside one second is queried. It is created in onCreate, so the cancel calls always
	 * find an instance.
	 */
	private Timer zoneTimer;
	/**
	 * Debounces geocoding the same way, with a 300 ms delay. It is replaced after every cancel in
	 * scheduleGeocode.
	 */
	private Timer geoTimer;
	private AddressResultReceiver addressReceiver;
	private MenuItem menuItem;
	private SupportMapFragment map;
	GoogleMap googleMap;
	private TextView title;
	private TextView description;
	private View zone;
	private View myZone;
	private ImageView favoriteButton;
	private View search;
	private LottieAnimationView marker;
	/**
	 * Layer paths inside the marker animation. Each marker-showing show* method colours both
	 * annotation layers and sets exactly one of the five icon layers to opacity 100 and the other
	 * four to 0.
	 */
	private final KeyPath annotationPath = new KeyPath("Annotation", "Annotation", "Fill");
	private final KeyPath annotationPointPath = new KeyPath("Annotation point", "Ellisse 1", "Riempimento 1");
	private final KeyPath alertPath = new KeyPath("Alert");
	private final KeyPath parkingPath = new KeyPath("Parking");
	private final KeyPath num2Path = new KeyPath("Number 2");
	private final KeyPath num3Path = new KeyPath("Number 3");
	private final KeyPath clessidraPath = new KeyPath("Hourglass");
	/**
	 * The colour is read from resources each time Lottie asks for a frame value.
	 */
	private final LottieValueCallback warningColor = new LottieValueCallback() {
		@Override
		public Integer getValue(LottieFrameInfo frameInfo) {
			return getResources().getColor(ColorRes.pin_warning);
		}
	};
	private final LottieValueCallback parkingColor = new LottieValueCallback() {
		@Override
		public Integer getValue(LottieFrameInfo frameInfo) {
			return getResources().getColor(ColorRes.pin_parking);
		}
	};
	private final LottieValueCallback loaderColor = new LottieValueCallback() {
		@Override
		public Integer getValue(LottieFrameInfo frameInfo) {
			return getResources().getColor(ColorRes.pin_loader);
		}
	};
	/**
	 * Lottie's TRANSFORM_OPACITY uses 0–100, so 100 shows a layer fully and 0 hides it.
	 */
	private final LottieValueCallback opacity100 = new LottieValueCallback() {
		@Override
		public Integer getValue(LottieFrameInfo frameInfo) {
			return 100;
		}
	};
	private final LottieValueCallback opacity0 = new LottieValueCallback() {
		@Override
		public Integer getValue(LottieFrameInfo frameInfo) {
			return 0;
		}
	};
	private RecyclerView resultsView;
	private GeoResultsAdapter resultsAdapter;
	private DTServiceDataView selectedZone;
	private State state;
	private View start;
	private View geoFindLocation;
	/**
	 * These hold the height and width of geoFindLocation, measured in postMapSize. They stay 0
	 * until measured, and moveCameraToBounds skips the bounds move while either one is 0.
	 */
	private int paddingVertical = 0;
	private int paddingHorizontal = 0;
	/**
	 * Fallback framing, used by onMapReady through moveCameraTo(null), by LocationResultCallback,
	 * and for zones whose bounds carry the 404 marker.
	 */
	final LatLngBounds italyBounds = new LatLngBounds(new LatLng(35.288963, 6.627266), new LatLng(47.092148, 18.784475));
	private boolean searchMode = false;
	private Toolbar toolbar;
	private TextView plate;
	private ActivityResultLauncher<Intent> plateLauncher;
	private ActivityResultLauncher<Intent> zonesLauncher;
	/**
	 * Replaced by onGetZones. These three lists are handed to ParkingZoneSelectorActivity, and
	 * hasAnyZone reads them.
	 */
	private ArrayList<DTServiceDataView> localizedZones = new ArrayList<>();
	/**
	 * Identifiers that updateFavoriteButton checks the selected zone against. They are rebuilt
	 * from both favorite-zone callbacks.
	 */
	private ArrayList<String> favoriteZoneIds = new ArrayList<>();
	private ArrayList<DTServiceDataView> nearZones = new ArrayList<>();
	private ArrayList<DTServiceDataView> favoriteZones = new ArrayList<>();
	/**
	 * Starts true. showLoading sets it true and every other show* method sets it false, and
	 * onZoneClick ignores taps while it is true.
	 */
	private boolean disabled = true;
	/**
	 * Consumed in onStart, which then reruns the permission check once the overlay has been
	 * measured. It is set when the plate is valid in onViewCreated and when app settings are
	 * opened after a denial.
	 */
	private boolean needsRefresh = false;
	/**
	 * handleZones picks a count-based state only when this is true. It is set by a successful
	 * location, by loadZonesAtCamera and by every map touch.
	 */
	private boolean needsLocationRefresh = false;
	/**
	 * At most three recent addresses. They are loaded from preferences in onCreate, shown while
	 * the query is empty, and rebuilt by saveRecentAddress.
	 */
	private ArrayList<Address> recents = new ArrayList<>();

	/**
	 * Granted starts the location flow. Denied shows the empty state and still loads favorite
	 * zones so the selector has content. Any other status does nothing.
	 */
	private void handlePermissionResult(PermissionHelper.Listener.Status status) {
		if (status == PermissionHelper.Listener.Status.PERMISSION_GRANT) {
			Braze.getInstance(getContext()).requestLocationInitialization();
			requestLocation();
		} else if (status == PermissionHelper.Listener.Status.PERMISSION_DENIED) {
			setState(State.STATE_EMPTY);
			DropTicket.getInstance().getFavoriteZones();
		}
	}

	private void openPlatesScreen() {

		Intent plates = new Intent(getContext(), MyPlatesActivity.class);
		plateLauncher.launch(plates);
	}

	/**
	 * The map only becomes usable after postMapSize has measured the overlay (see onCreateView).
	 * moveCameraTo with null then fits italyBounds using those sizes.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		googleMap.setOnCameraMoveListener(this);
		moveCameraTo(googleMap, null);
	}

	/**
	 * The first camera move after a zone is picked from the selector promotes the loading state.
	 * showAvailableState then re-queries zones at the new target.
	 */
	@Override
	public void onCameraMove() {
		if (state == State.STATE_ZONE_SELECTED_LOADING)
			setState(State.STATE_ZONE_SELECTED);
	}

	/**
	 * Null addresses are ignored. Otherwise the address is saved as recent, search is closed, the
	 * camera zooms to the address and zones are loaded there.
	 */
	@Override
	public void onItemClick(GeoResultsAdapter adapter, Address address) {

		if (address != null) {
			saveRecentAddress(address);
			hideSearch();
			clearSearch();
			moveCameraTo(googleMap, new LatLng(address.getLatitude(), address.getLongitude()));
			loadZonesAtCamera();
		}
	}

	/**
	 * After a successful plate screen, the plate is checked again before asking for location. On
	 * cancel, the activity is closed unless a favorite plate with a non-empty name exists.
	 */
	private void onPlateResult(ActivityResult o) {
		if (o.getResultCode() == Activity.RESULT_OK) {
			if (checkPlate())
				ensureLocationPermission();
		} else if (getActivity() != null && (DropTicket.getInstance().getFavoritePlate() == null || DropTicket.getInstance().getFavoritePlate().getName().isEmpty()))
			getActivity().finish();
	}

	/**
	 * Stores recents in the "search_last_results" preference as a JSON array of {address, lat,
	 * lon} objects. An address whose first line is already stored changes nothing. With three
	 * entries stored, index 0 is dropped, so [A,B,C] plus D becomes [B,C,D]. recents is rebuilt
	 * from the new array. A JSON error is printed and the save is dropped.
	 */
	private void saveRecentAddress(Address a) {

		// Entries are matched by their first address line, so an address without one cannot be
		// stored or matched.
		if (a == null || a.getAddressLine(0) == null || a.getAddressLine(0).isEmpty())
			return;

		String preference = (String) UiUtils.getAppPreference("search_last_results");
		JSONArray array;
		try {

			boolean found = false;

			if (preference != null && !preference.isEmpty())
				array = new JSONArray(preference);
			else
				array = new JSONArray();

			for (int i = 0; i < array.length(); i++) {

				JSONObject obj = array.getJSONObject(i);

				if (!obj.getString("address").isEmpty() && obj.getString("address").equals(a.getAddressLine(0))) {
					found = true;
					break;
				}
			}

			// Keep three result at max
			if (!found) {

				JSONArray listed;
								/*
								Two slot with previous data are proved so another slot can be added
								 */
				if (array.length() == 3) {

					listed = new JSONArray();
					listed.put(array.get(1));
					listed.put(array.get(2));
				} else
					listed = array;

				JSONObject recent = addressToJson(a);
				if (recent != null)
					listed.put(recent);

				// recents is rebuilt here so the next empty query shows the new list without
				// re-reading the preference.
				recents.clear();

				for (int i = 0; i < listed.length(); i++) {

					Address result = addressFromJson(listed.getJSONObject(i));

					if (result != null)
						recents.add(result);
				}

				if (listed.length() > 0)
					UiUtils.putStringPreference("search_last_results", listed.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A malformed preference yields an empty list. If an element fails mid-loop, the addresses
	 * parsed before it are returned. Entries that addressFromJson rejects are skipped.
	 */
	private ArrayList<Address> loadRecentAddresses() {

		String preference = (String) UiUtils.getAppPreference("search_last_results");
		JSONArray array;
		ArrayList<Address> results = new ArrayList<>();

		try {

			if (preference != null && !preference.isEmpty())
				array = new JSONArray(preference);
			else
				array = new JSONArray();

			for (int i = 0; i < array.length(); i++) {

				Address a = addressFromJson(array.getJSONObject(i));

				if (a != null)
					results.add(a);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Returns null when put throws, for example for NaN coordinates, which org.json rejects.
	 * saveRecentAddress then skips the entry.
	 */
	private JSONObject addressToJson(Address a) {

		JSONObject o = new JSONObject();
		try {
			o.put("address", a.getAddressLine(0));
			o.put("lat", a.getLatitude());
			o.put("lon", a.getLongitude());
			return o;
		} catch (JSONException e) {
			return null;
		}
	}

	private Address addressFromJson(JSONObject object) {

		Address addr = new Address(Locale.getDefault());

		try {
			if (!object.getString("address").isEmpty())
				addr.setAddressLine(0, object.getString("address"));

			addr.setLatitude(object.getDouble("lat"));

			addr.setLongitude(object.getDouble("lon"));

			return addr;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * With a named favorite plate, shows its name in the toolbar and returns true. Otherwise it
	 * opens the plate screen with no transition and returns false, and the flow continues in
	 * onPlateResult.
	 */
	private boolean checkPlate() {

		DTPlateDataView plate = DropTicket.getInstance().getFavoritePlate();

		if (plate != null && !plate.getName().isEmpty()) {

			this.plate.setText(plate.getName());
			return true;
		}

		Intent plates = new Intent(getContext(), MyPlatesActivity.class);
		plateLauncher.launch(plates);
		if (getActivity() != null)
			getActivity().overridePendingTransition(0, 0);
		return false;
	}

	/**
	 * Maps a zone list to a state. When location was refreshed: empty gives STATE_WARNING, one
	 * zone selects it and shows STATE_OK, two gives STATE_NUM_2, and three or more give STATE_MORE
	 * (five zones also show the "3" pin). A single zone is still stored as selectedZone when only
	 * hiding.
	 */
	private void handleZones(List list) {

		// Location was not refreshed: only hide the zone panel
		if (!needsLocationRefresh) {

			setState(State.STATE_HIDE);

			if (list.size() == 1)
				selectedZone = (DTServiceDataView) list.get(0);

			return;
		}

		if (list == null || list.size() == 0)
			setState(State.STATE_WARNING);
		else
			switch (list.size()) {
				case 3:
				default:
					setState(State.STATE_MORE);
					break;
				case 2:
					setState(State.STATE_NUM_2);
					break;
				case 1:
					selectedZone = (DTServiceDataView) list.get(0);
					if (state != State.STATE_ZONE_SELECTED)
						setState(State.STATE_OK);
					break;
			}
	}

	/**
	 * Needs a non-null selectedZone, whose name and details fill the panel. This is the only state
	 * that shows the parking icon and the start button.
	 */
	private void showStartButton() {
		setMapVisible(false);
		disabled = false;
		marker.setVisibility(View.VISIBLE);

		marker.addValueCallback(annotationPath, LottieProperty.COLOR, parkingColor);
		marker.addValueCallback(annotationPointPath, LottieProperty.COLOR, parkingColor);
		marker.addValueCallback(parkingPath, LottieProperty.TRANSFORM_OPACITY, opacity100);
		marker.addValueCallback(num2Path, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(num3Path, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(alertPath, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(clessidraPath, LottieProperty.TRANSFORM_OPACITY, opacity0);

		title.setText(selectedZone.getName());
		title.setVisibility(View.VISIBLE);
		description.setVisibility(View.VISIBLE);
		description.setText(selectedZone.getDetails());
		updateFavoriteButton();
		favoriteButton.setVisibility(View.VISIBLE);
		myZone.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
		start.setVisibility(View.VISIBLE);
	}

	/**
	 * Setting disabled blocks zone taps while a query is running. All action buttons are hidden.
	 */
	private void showLoading() {
		setMapVisible(false);
		disabled = true;

		marker.setVisibility(View.VISIBLE);
		marker.addValueCallback(annotationPath, LottieProperty.COLOR, loaderColor);
		marker.addValueCallback(annotationPointPath, LottieProperty.COLOR, loaderColor);
		marker.addValueCallback(clessidraPath, LottieProperty.TRANSFORM_OPACITY, opacity100);
		marker.addValueCallback(num2Path, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(num3Path, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(parkingPath, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(alertPath, LottieProperty.TRANSFORM_OPACITY, opacity0);

		title.setText(StringResources.Utils_Loading);
		title.setVisibility(View.VISIBLE);
		description.setText(StringResources.Input_Position_Loading);
		description.setVisibility(View.VISIBLE);
		favoriteButton.setVisibility(View.GONE);
		myZone.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		start.setVisibility(View.GONE);
	}

	private void showError() {
		setMapVisible(false);
		disabled = false;

		marker.setVisibility(View.VISIBLE);
		marker.addValueCallback(annotationPath, LottieProperty.COLOR, warningColor);
		marker.addValueCallback(annotationPointPath, LottieProperty.COLOR, warningColor);
		marker.addValueCallback(alertPath, LottieProperty.TRANSFORM_OPACITY, opacity100);
		marker.addValueCallback(num2Path, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(num3Path, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(parkingPath, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(clessidraPath, LottieProperty.TRANSFORM_OPACITY, opacity0);

		title.setText(StringResources.Input_Error);
		title.setVisibility(View.VISIBLE);
		description.setText(StringResources.Start_And_Stop_Error);
		description.setVisibility(View.VISIBLE);
		favoriteButton.setVisibility(View.GONE);

		myZone.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
		start.setVisibility(View.GONE);
	}

	private void showWarning() {
		setMapVisible(false);
		disabled = false;

		marker.setVisibility(View.VISIBLE);
		marker.addValueCallback(annotationPath, LottieProperty.COLOR, warningColor);
		marker.addValueCallback(annotationPointPath, LottieProperty.COLOR, warningColor);
		marker.addValueCallback(alertPath, LottieProperty.TRANSFORM_OPACITY, opacity100);
		marker.addValueCallback(num2Path, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(num3Path, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(parkingPath, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(clessidraPath, LottieProperty.TRANSFORM_OPACITY, opacity0);

		title.setText(StringResources.Start_And_Stop_No_Zone_Error);
		title.setVisibility(View.VISIBLE);
		// hasAnyZone chooses between the two descriptions, depending on whether any zone list is
		// non-empty.
		description.setText(hasAnyZone() ? StringResources.Start_And_Stop_No_Zone_Description_No_Zone_Error : StringResources.Start_And_Stop_No_Zone_Description_No_Zone_2_Error);
		description.setVisibility(View.VISIBLE);
		favoriteButton.setVisibility(View.GONE);

		myZone.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
		start.setVisibility(View.GONE);
	}

	/**
	 * Decides in onZoneClick whether a tap opens the zone selector or expands the search field.
	 */
	private boolean hasAnyZone() {
		return localizedZones.size() != 0 || nearZones.size() != 0 || favoriteZones.size() != 0;
	}

	/**
	 * The marker is hidden here, and setMapVisible(true) runs last so the empty placeholder
	 * replaces the map.
	 */
	private void showNoZone() {
		disabled = false;
		marker.setVisibility(View.GONE);
		title.setText(StringResources.Start_And_Stop_No_Zone_Error);
		title.setVisibility(View.VISIBLE);
		description.setText(StringResources.Start_And_Stop_No_Zone_Description_No_Position_Error);
		description.setVisibility(View.VISIBLE);
		favoriteButton.setVisibility(View.GONE);
		start.setVisibility(View.GONE);
		setMapVisible(true);
	}

	/**
	 * Needs both selectedZone and googleMap. The zone query at the camera target only refreshes
	 * the lists, because onGetZones calls handleZones only in STATE_ZONE_LOADING.
	 */
	private void showAvailableState() {

		setMapVisible(false);
		disabled = false;

		marker.setVisibility(View.GONE);
		title.setText(selectedZone.getName());
		title.setVisibility(View.VISIBLE);
		description.setVisibility(View.VISIBLE);
		description.setText(selectedZone.getDetails());

		updateFavoriteButton();
		DropTicket.getInstance().getZonesWithLocation(ticketId, googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
		myZone.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
		favoriteButton.setVisibility(View.VISIBLE);
		start.setVisibility(View.VISIBLE);
	}


	/**
	 * Shown when zones were fetched without a refreshed location, or when LocationResultCallback
	 * gives up. The marker and favorite button are hidden, and the title shows the no-zone text.
	 */
	private void showHiddenState() {

		setMapVisible(false);
		disabled = false;
		title.setText(StringResources.Start_And_Stop_No_Zone_Error);
		title.setVisibility(View.VISIBLE);

		description.setVisibility(View.VISIBLE);
		description.setText(hasAnyZone() ? StringResources.Start_And_Stop_No_Zone_Description_No_Zone_Error : StringResources.Start_And_Stop_No_Zone_Description_No_Zone_2_Error);
		description.requestLayout();

		favoriteButton.setVisibility(View.GONE);
		marker.setVisibility(View.GONE);
		myZone.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
	}

	private void showNum2() {
		setMapVisible(false);
		disabled = false;

		marker.setVisibility(View.VISIBLE);
		marker.addValueCallback(annotationPath, LottieProperty.COLOR, warningColor);
		marker.addValueCallback(annotationPointPath, LottieProperty.COLOR, warningColor);
		marker.addValueCallback(num2Path, LottieProperty.TRANSFORM_OPACITY, opacity100);
		marker.addValueCallback(clessidraPath, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(num3Path, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(parkingPath, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(alertPath, LottieProperty.TRANSFORM_OPACITY, opacity0);

		// The zone-count template is filled with the localized word for two. showNum3 fills it
		// with three instead.
		title.setText(String.format(getResources().getString(StringResources.Input_Number_Zone), getResources().getString(StringResources.number_two)));
		title.setVisibility(View.VISIBLE);
		description.setVisibility(View.VISIBLE);
		description.setText(StringResources.Start_And_Stop_No_Zone_Description_No_Position_Error);
		favoriteButton.setVisibility(View.GONE);
		myZone.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
		start.setVisibility(View.GONE);
	}

	private void showNum3() {
		setMapVisible(false);
		disabled = false;

		marker.setVisibility(View.VISIBLE);
		marker.addValueCallback(annotationPath, LottieProperty.COLOR, warningColor);
		marker.addValueCallback(annotationPointPath, LottieProperty.COLOR, warningColor);
		marker.addValueCallback(num3Path, LottieProperty.TRANSFORM_OPACITY, opacity100);
		marker.addValueCallback(num2Path, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(clessidraPath, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(parkingPath, LottieProperty.TRANSFORM_OPACITY, opacity0);
		marker.addValueCallback(alertPath, LottieProperty.TRANSFORM_OPACITY, opacity0);

		title.setText(String.format(getResources().getString(StringResources.Input_Number_Zone), getResources().getString(StringResources.number_three)));
		title.setVisibility(View.VISIBLE);
		description.setVisibility(View.VISIBLE);
		description.setText(StringResources.Start_And_Stop_No_Zone_Description_No_Position_Error);
		favoriteButton.setVisibility(View.GONE);
		myZone.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
		start.setVisibility(View.GONE);
	}


	/**
	 * The new state is stored before rendering, so methods called from the show* methods, such as
	 * setMapVisible and setSearchMode, already see it. A null state is ignored.
	 */
	void setState(State state) {
		if (state != null) {
			this.state = state;

			switch (state) {
				case STATE_LOADING:
				case STATE_ZONE_LOADING:
				case STATE_ZONE_SELECTED_LOADING:
					showLoading();
					break;
				case STATE_WARNING:
					showWarning();
					break;
				case STATE_OK:
					showStartButton();
					break;
				case STATE_MORE:
					showNum3();
					break;
				case STATE_NUM_2:
					showNum2();
					break;
				case STATE_HIDE:
					showHiddenState();
					break;
				case STATE_EMPTY:
					showNoZone();
					break;
				case STATE_ERROR:
					showError();
					break;
				case STATE_ZONE_SELECTED:
					showAvailableState();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * If coarse and fine location are already granted, starts the location flow. With no activity
	 * to ask from, falls back to the empty state and favorites. Otherwise it asks through
	 * permissionLauncher.
	 */
	private void ensureLocationPermission() {

		if (PermissionHelper.hasPermissions(DTApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
			requestLocation();
		else if (getActivity() == null) {
			setState(State.STATE_EMPTY);
			DropTicket.getInstance().getFavoriteZones();
		} else
			PermissionHelper.requestPermissions(getActivity(), permissionLauncher, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, this::handlePermissionResult);

	}

	/**
	 * Shows loading, then asks for a fresh location. Success clears the search, zooms to the fix
	 * and loads zones there. Failure hands over to LocationResultCallback.
	 */
	private void requestLocation() {

		setState(State.STATE_LOADING);
		listener = (result, location) -> {

			needsLocationRefresh = result;

			if (needsLocationRefresh) {

				// An inaccurate fix is still used, but the user is told to adjust the pin. The
				// application context is used when the fragment is detached.
				if (!location.isAccurate()) {

					Context ctx = getActivity();

					if (ctx == null)
						ctx = DTApplication.getAppContext();

					if (ctx != null) {
						Toast toast = Toast.makeText(ctx, "La posizione rilevata potrebbe non essere accurata. Assicurati di posizionare correttamente il pin sulla mappa.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}

				if (this.searchView != null && this.menuItem != null) {
					this.searchView.setQuery("", false);
					this.menuItem.collapseActionView();
				}

				hideSearch();

				moveCameraTo(googleMap, new LatLng(location.getLatitude(), location.getLongitude()));
				loadZonesAtCamera();
			} else
				LocationHelper.getInstance().checkLocationEnabled(DTApplication.getAppContext(), new LocationResultCallback(this));
		};
		LocationHelper.getInstance().requestFreshLocation(DTApplication.getAppContext(), listener);
	}

	/**
	 * Without a camera target, shows the warning state. Otherwise the target is captured now
	 * rather than when the timer fires. A cancelled java.util.Timer cannot schedule again, so a
	 * new one is made. For example, drags ending at t=0 and t=0.5 s send a single query at t=1.5 s
	 * for the second target.
	 */
	private void loadZonesAtCamera() {

		if (googleMap == null || googleMap.getCameraPosition() == null || googleMap.getCameraPosition().target == null) {
			setState(State.STATE_WARNING);
		} else {
			needsLocationRefresh = true;

			setState(State.STATE_ZONE_LOADING);

			LatLng target = googleMap.getCameraPosition().target;
			zoneTimer.cancel();
			zoneTimer = new Timer("zoneTimer", true);
			zoneTimer.schedule(new TimerTask() {
				public void run() {
					// Runs on the timer's background thread. The answer comes back through
					// onGetZones.
					DropTicket.getInstance().getZonesWithLocation(ticketId, target.latitude, target.longitude);
				}
			}, 1000);
		}
	}

	/**
	 * On success, replaces favoriteZones and rebuilds their ids. On any error, or when the list is
	 * null, both are cleared. In both cases the star is redrawn.
	 */
	@Override
	public void onGetFavoriteZones(DTErrorDataView error, List zones) {
		if (error != null && error.getCode() == DTErrorDataView.OK && zones != null) {
			favoriteZones = new ArrayList<>(zones);

			favoriteZoneIds.clear();

			for (DTServiceDataView v : favoriteZones)
				favoriteZoneIds.add(v.getIdentifier());
		} else {
			favoriteZoneIds.clear();
			favoriteZones.clear();
		}

		updateFavoriteButton();
	}

	/**
	 * On success, replaces all three lists. The state changes only when a STATE_ZONE_LOADING query
	 * is pending, so answers requested by showAvailableState or LocationResultCallback merely
	 * refresh the lists. On error, the selection and lists are cleared and the error panel is
	 * shown.
	 */
	@Override
	public void onGetZones(DTErrorDataView error, List zones, List nearZones, List favoriteZones) {

		if (error != null && error.getCode() == DTErrorDataView.OK) {

			favoriteZoneIds.clear();

			for (Object zone : favoriteZones)
				favoriteZoneIds.add(((DTServiceDataView) zone).getIdentifier());

			this.localizedZones = new ArrayList<>(zones);
			this.nearZones = new ArrayList<>(nearZones);
			this.favoriteZones = new ArrayList<>(favoriteZones);

			if (state == State.STATE_ZONE_LOADING)
				handleZones(zones);
		} else {

			this.selectedZone = null;
			this.localizedZones.clear();
			this.favoriteZoneIds.clear();
			this.nearZones.clear();
			setState(State.STATE_ERROR);
		}
	}

	/**
	 * Does nothing when the mode is unchanged. Otherwise it swaps the zone panel for the results
	 * list; the search and my-position buttons stay hidden in search mode and in the empty state.
	 */
	private void setSearchMode(boolean enabled) {

		if (searchMode == enabled)
			return;

		searchMode = enabled;

		zone.setVisibility(searchMode ? View.GONE : View.VISIBLE);
		resultsView.setVisibility(searchMode ? View.VISIBLE : View.GONE);
		search.setVisibility(searchMode || state == State.STATE_EMPTY ? View.GONE : View.VISIBLE);
		myZone.setVisibility(searchMode || state == State.STATE_EMPTY ? View.GONE : View.VISIBLE);
	}

	/**
	 * Leaves search mode and closes the soft keyboard attached to the search view.
	 */
	private void hideSearch() {
		setSearchMode(false);
		if (searchView != null && getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}
	}

	/**
	 * Acts only on an expanded search view: it clears the query and collapses the view, which
	 * fires onClose.
	 */
	private void clearSearch() {

		if (searchView != null && !searchView.isIconified()) {
			searchView.setQuery("", false);
			searchView.setIconified(true);
		}
	}

	/**
	 * A false result (cancelled spot dialog) leaves the screen open. A true result returns
	 * trackCode and the plate number. It adds the camera coordinates only outside
	 * STATE_ZONE_SELECTED, and adds spotNumber when one was entered, all packed as a map under
	 * CHECKIN_CODE_EXTRA.
	 */
	private void finishWithSelection() {

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(Boolean result, Object data) {

				if (result) {
					Intent returnIntent = new Intent();

					HashMap<String, String> extras = new HashMap<String, String>();
					extras.put("trackCode", selectedZone.getIdentifier());

					extras.put("plate", DropTicket.getInstance().getFavoritePlate().getNumber());

					if (state != State.STATE_ZONE_SELECTED) {

						extras.put("latitude", String.valueOf(googleMap.getCameraPosition().target.latitude));
						extras.put("longitude", String.valueOf(googleMap.getCameraPosition().target.longitude));
					}

					if (data != null)
						extras.put("spotNumber", (String) data);

					returnIntent.putExtra("CHECKIN_CODE_EXTRA", extras);
					if (getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK, returnIntent);
						getActivity().finish();
					}
				}
			}
		};

		requestSpotNumberIfNeeded(callback);
	}

	/**
	 * A zone whose filter is "inside" goes straight to STATE_OK. Any other zone frames its bounds.
	 * RESULT_OK without data shows the error state. Favorites are reloaded after every result,
	 * including a cancelled one.
	 */
	private void onZoneResult(ActivityResult result) {

		Intent data = result.getData();

		if (result.getResultCode() == Activity.RESULT_OK) {

			if (data != null) {

				DTServiceDataView selectedZone = (DTServiceDataView) data.getSerializableExtra("zone.selected");

				if (selectedZone != null) {
					this.selectedZone = selectedZone;

					if (selectedZone.getFilter().equals("inside")) {

						setState(State.STATE_OK);
					} else {

						LatLngBounds bounds;

						// 404 coordinates mean the zone has no bounds: use the default ones
						if (selectedZone.getTopRightLatitude() == 404 && selectedZone.getTopRightLongitude() == 404)
							bounds = italyBounds;
						else
							bounds = new LatLngBounds(new LatLng(selectedZone.getDownLeftLatitude(), selectedZone.getDownLeftLongitude()), new LatLng(selectedZone.getTopRightLatitude(), selectedZone.getTopRightLongitude()));

						// The state must be set before the camera move, because moveCameraToBounds
						// promotes STATE_ZONE_SELECTED_LOADING to STATE_ZONE_SELECTED.
						setState(State.STATE_ZONE_SELECTED_LOADING);
						moveCameraToBounds(googleMap, bounds);
					}
				}
			} else {
				this.selectedZone = null;
				setState(State.STATE_ERROR);
			}
		}

		DropTicket.getInstance().getFavoriteZones();
	}

	private static void cancelDialog(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	/**
	 * For a zone that needs a spot number, builds a one-field required form named "spotNumber"
	 * inside an AlertDialog. The positive button has no builder listener; its real handler is
	 * attached on show, so the dialog stays open while the form validates. When no number is
	 * needed, the callback gets true at once. A missing or finishing activity returns without
	 * calling it.
	 */
	private void requestSpotNumberIfNeeded(ResultCallback callback) {

		if (selectedZone != null && selectedZone.needSpotNumber()) {
			if (getActivity() == null || getActivity().isFinishing())
				return;

			FragmentActivity ctx = getActivity();

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

			DTInputDataView input = new DTInputDataView();
			input.setDetails(getString(StringResources.Start_And_Stop_SpotNumber_Title));
			input.setName("spotNumber");
			input.setExample(getString(StringResources.Start_And_Stop_SpotNumber_Example));
			input.setType("string");
			input.setRequired(true);
			ArrayList<DTInputDataView> inputs = new ArrayList<DTInputDataView>() {
				{
					add(input);
				}
			};

			WrapInputsForm form = new WrapInputsForm(ctx);

			DTContainerInputDataView data = new DTContainerInputDataView();
			data.setHeaderDetails(getString(StringResources.Start_And_Stop_SpotNumber_Header));

			DTGroupInputDataView group = new DTGroupInputDataView();
			group.setInputs(inputs);

			data.setGroups(new ArrayList<DTGroupInputDataView>() {
				{
					add(group);
				}
			});
			form.setContainerData(data);

			form.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			builder.setView(form);

			builder.setTitle(StringResources.Start_And_Stop_SpotNumber_Title);
			builder.setPositiveButton(StringResources.Utils_Ok, null);
			builder.setNegativeButton(StringResources.Utils_Cancel, (dialog, which) -> cancelDialog(dialog, which));

			AlertDialog dialog = builder.create();

			dialog.setOnShowListener(d -> setupSpotDialogButtons(dialog, form, callback, inputs, d));

			dialog.show();

			if (dialog.getWindow() != null) {
				// AlertDialog windows block the soft keyboard by default. Clearing these flags
				// lets the form field receive typing, with the keyboard shown straight away.
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		} else if (callback != null)
			callback.onResult(true, null);
	}

	/**
	 * getButton returns the buttons only once the dialog is shown, which is why this runs from the
	 * show listener. Replacing the click listeners stops AlertDialog's automatic dismiss.
	 */
	private void setupSpotDialogButtons(AlertDialog dialog, WrapInputsForm form, ResultCallback callback, ArrayList<DTInputDataView> inputs, DialogInterface d) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ConfirmSpotClickListener(this, form, dialog, callback, inputs));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener(this, dialog, callback));
	}

	/**
	 * newLatLngBounds(bounds, width, height, padding) fits the bounds into the measured overlay,
	 * here width and height with zero padding. Until postMapSize has run, the move is skipped, but
	 * the state promotion still happens.
	 */
	void moveCameraToBounds(GoogleMap googleMap, LatLngBounds bounds) {

		if (googleMap == null)
			return;

		if (bounds != null && paddingVertical != 0 && paddingHorizontal != 0)
			googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, paddingHorizontal, paddingVertical, 0));

		if (state == State.STATE_ZONE_SELECTED_LOADING)
			setState(State.STATE_ZONE_SELECTED);
	}

	private void moveCameraTo(GoogleMap googleMap, LatLng coordinate) {

		if (googleMap == null)
			return;

		// Zoom 19 shows street level around a location fix or a chosen address.
		if (coordinate != null)
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 19));
		else
			moveCameraToBounds(googleMap, italyBounds);

		if (state == State.STATE_ZONE_SELECTED_LOADING)
			setState(State.STATE_ZONE_SELECTED);
	}

	/**
	 * true shows the empty placeholder and hides the map view; false does the reverse. The
	 * my-position button is also hidden while location permission is missing.
	 */
	private void setMapVisible(boolean visible) {

		empty.setVisibility(visible ? View.VISIBLE : View.GONE);

		if (map.getView() != null)
			map.getView().setVisibility(visible ? View.GONE : View.VISIBLE);

		boolean needsLocationPermission = !PermissionHelper.hasPermissions(DTApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

		myZone.setVisibility(needsLocationPermission || visible ? View.GONE : View.VISIBLE);
		search.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onClose() {
		setSearchMode(false);
		return false;
	}

	/**
	 * An empty query shows the recents; any other text clears them. Every keystroke reschedules
	 * geocoding.
	 */
	@Override
	public boolean onQueryTextChange(String query) {

		this.resultsAdapter.clear();
		this.resultsAdapter.setRecents(query.isEmpty() ? recents : new ArrayList<Address>());
		setSearchMode(true);
		resultsAdapter.notifyDataSetChanged();
		scheduleGeocode(query);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		this.resultsAdapter.clear();
		resultsAdapter.notifyDataSetChanged();
		scheduleGeocode(query);
		return true;
	}

	/**
	 * An empty query only cancels the pending lookup. Otherwise the service is started 300 ms
	 * after the last change, on the timer thread, with the receiver and the query text as extras.
	 */
	private void scheduleGeocode(String query) {

		/*
		Logic to remove future geocoding execution
		We wait for user input
		 */
		geoTimer.cancel();


		if (query.isEmpty())
			return;

		geoTimer = new Timer("geoTimer", true);
		geoTimer.schedule(new TimerTask() {
			public void run() {

				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
					intent.putExtra("com.lantadex.dropticket.locationaddress.RECEIVER", addressReceiver);
					intent.putExtra("com.lantadex.dropticket.locationaddress.LOCATION_DATA_EXTRA", query);
					getActivity().startService(intent);
				}
			}
		}, 300);
	}

	/**
	 * Created with a Handler in onCreate, so results are delivered on the main thread and can
	 * update the adapter. Only resultCode 0 with a non-null list is shown, and it replaces the
	 * recents.
	 */
	class AddressResultReceiver extends ResultReceiver {

		AddressResultReceiver(Handler h) {
			super(h);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			if (resultCode == 0) {
				if (resultData != null) {
					ArrayList<Address> results = resultData.getParcelableArrayList("com.lantadex.dropticket.locationaddress.RESULT_DATA_KEY");
					if (results != null) {
						resultsAdapter.setRecents(new ArrayList<Address>());
						resultsAdapter.setResults(results);
						resultsAdapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	/**
	 * Toolbar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow first closes an open search and only finishes the activity when search is
		// not active.
		if (item.getItemId() == android.R.id.home) {
			if (searchMode)
				clearSearch();
			else if (getActivity() != null)
				getActivity().finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private SearchView searchView;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuResources.menu_search, menu);

		menuItem = menu.findItem(ViewIds.search);
		searchView = (SearchView) menuItem.getActionView();
		if (searchView != null) {
			// Assumes the fragment is attached. The search icon is tinted white afterwards, and
			// mutate keeps the tint off shared drawables.
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			searchView.setMaxWidth(Integer.MAX_VALUE);
			searchView.setIconified(true);
			searchView.setIconifiedByDefault(true);
			// listening to search query text change
			searchView.setOnQueryTextListener(this);
			searchView.setQueryHint(getString(StringResources.Start_And_Stop_Search_Hint));
			searchView.setOnCloseListener(this);
			searchView.setOnSearchClickListener((view) -> onSearchClick(view));
		}

		Drawable d = menuItem.getIcon();
		d.mutate().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
		menuItem.setIcon(d);
	}

	/**
	 * Expanding the search view shows the recent addresses before any text is typed.
	 */
	private void onSearchClick(View v) {

		resultsAdapter.clear();
		resultsAdapter.setRecents(recents);
		setSearchMode(true);
	}

	private ActivityResultLauncher<String[]> permissionLauncher;
	private ActivityResultLauncher<String[]> authorizeLauncher;

	/**
	 * Activity-result launchers must be registered before the fragment reaches STARTED, hence
	 * here. Both timers are created now so the first cancel call has an instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		zoneTimer = new Timer("zoneTimer", true);
		geoTimer = new Timer("geoTimer", true);
		addressReceiver = new AddressResultReceiver(new Handler());
		recents = new ArrayList<>(loadRecentAddresses());
		DropTicket.getInstance().registerZoneListener(this);
		plateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPlateResult);
		zonesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onZoneResult);
		permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onRequiredPermissionsResult);
		authorizeLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onAuthorizeResult);
	}

	/**
	 * Any single grant, such as coarse location alone, is enough to start the location flow.
	 * Otherwise the empty state is shown and favorites are loaded.
	 */
	private void onRequiredPermissionsResult(Map<String, Boolean> map) {
		if (map.containsValue(true)) {
			Braze.getInstance(getContext()).requestLocationInitialization();
			requestLocation();
		} else {
			setState(State.STATE_EMPTY);
			DropTicket.getInstance().getFavoriteZones();
		}
	}

	/**
	 * A denial from the authorize button opens the app settings. needsRefresh makes onStart
	 * re-check the permission when the user returns.
	 */
	private void onAuthorizeResult(Map<String, Boolean> map) {
		if (map.containsValue(true)) {
			Braze.getInstance(getContext()).requestLocationInitialization();
			requestLocation();
		} else if (getActivity() != null) {
			needsRefresh = true;
			UiUtils.openAppSettings(getActivity());
		}
	}

	/**
	 * Unregisters the zone listener and removes the location listener, so neither calls back into
	 * the destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		DropTicket.getInstance().unregisterZoneListener(this);
		LocationHelper.getInstance().removeListener(listener);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(LayoutRes.fragment_start_and_stop, container, false);

		if (root != null) {

			toolbar = root.findViewById(ViewIds.start_and_stop_toolbar);

			root.findViewById(ViewIds.start_and_stop_authorize_button).setOnClickListener(this::onAuthorizeClick);

			root.findViewById(ViewIds.start_and_stop_select_address).setOnClickListener(v -> onSelectAddressClick(v));

			TextView btn = root.findViewById(ViewIds.start_and_stop_start_button_text);

			VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), DrawableRes.ic_service_parking_white, null);
			if (vectorDrawable != null)
				btn.setCompoundDrawablesWithIntrinsicBounds(vectorDrawable, null, null, null);

			start = root.findViewById(ViewIds.start_and_stop_start_button_container);

			root.findViewById(ViewIds.start_and_stop_start_button).setOnClickListener(v -> onStartClick(v));

			zone = root.findViewById(ViewIds.start_and_stop_zone);
			zone.setOnClickListener(v -> onZoneClick(v));

			this.favoriteButton = zone.findViewById(ViewIds.input_form_favorite_button);
			this.favoriteButton.setOnClickListener(v -> onFavoriteClick(v));

			geoFindLocation = root.findViewById(ViewIds.start_and_stop_geo_click);
			geoFindLocation.setOnTouchListener(this);

			myZone = root.findViewById(ViewIds.start_and_stop_my_position);
			myZone.setOnClickListener(v -> onMyPositionClick(v));

			search = root.findViewById(ViewIds.start_and_stop_search);
			search.setOnClickListener(v -> onSearchBarClick(v));

			// The map is a child fragment declared in the layout, so it is looked up by id rather
			// than created.
			map = (SupportMapFragment) getChildFragmentManager().findFragmentById(ViewIds.start_and_stop_geo_maps);
			marker = root.findViewById(ViewIds.start_and_stop_geo_marker);

			// getMapAsync is delayed until the overlay is measured, so onMapReady's first bounds
			// move has non-zero sizes.
			postMapSize((r, o) -> initMap(r, o));

			empty = root.findViewById(ViewIds.start_and_stop_empty);

			title = root.findViewById(ViewIds.input_form_spinner_label);
			title.setLines(1);
			title.setMaxLines(1);
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setText(StringResources.Start_And_Stop_No_Zone_Error);

			description = root.findViewById(ViewIds.input_form_spinner_detail_label);
			description.setText(StringResources.Start_And_Stop_No_Zone_Description_No_Position_Error);

			resultsView = root.findViewById(ViewIds.start_and_stop__address_list);
			resultsAdapter = new GeoResultsAdapter(getContext());
			resultsAdapter.setListener(this);
			resultsView.setAdapter(resultsAdapter);
			resultsView.setLayoutManager(new LinearLayoutManager(getContext()));

			// The panel starts in loading until the plate and permission checks run.
			setState(State.STATE_LOADING);
		}

		return root;
	}

	private void onSelectAddressClick(View v) {

		if (searchView != null)
			searchView.setIconified(false);
	}

	/**
	 * Needs a selected zone, an activity and a favorite plate. The plate number is checked as a
	 * whole string against the pattern. A mismatch shows a dialog where OK continues anyway and
	 * Edit opens the plate screen.
	 */
	private void onStartClick(View v) {

		if (selectedZone == null || getActivity() == null || DropTicket.getInstance().getFavoritePlate() == null)
			return;

		String plateNumber = DropTicket.getInstance().getFavoritePlate().getNumber();

		if (plateNumber == null || !plateNumber.matches("(([^IUOQ]{2}\\d{3}[^IUOQ]{2})|(([a-zA-Z]{2}|roma)(\\d{5}|\\d{6})))")) {

			String plate = DropTicket.getInstance().getFavoritePlate().getName();

			UiUtils.showLinkifiedDialog(getActivity(), getString(StringResources.Start_And_Stop_Incorrect_Plate_Alert_Title), String.format(getString(StringResources.Start_And_Stop_Incorrect_Plate_Alert_Message), plate, plateNumber), getString(StringResources.Utils_Ok), getString(StringResources.Utils_Edit),
					(dialog, which) -> onPlateOk(dialog, which), (dialog, which) -> onPlateEdit(dialog, which));
		} else
			finishWithSelection();
	}

	private void onPlateEdit(DialogInterface dialog, int which) {
		openPlatesScreen();
	}

	private void onPlateOk(DialogInterface dialog, int which) {
		finishWithSelection();
	}

	private void onFavoriteClick(View v) {
		toggleFavorite();
	}

	private void onAuthorizeClick(View v) {

		PermissionHelper.requestPermissions(getActivity(), authorizeLauncher, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
				(r) -> onAuthorizePermissionResult(r));
	}

	/**
	 * Same as onAuthorizeResult, but for the status reported by PermissionHelper.
	 */
	private void onAuthorizePermissionResult(PermissionHelper.Listener.Status status) {

		if (status == PermissionHelper.Listener.Status.PERMISSION_GRANT) {
			Braze.getInstance(getContext()).requestLocationInitialization();
			requestLocation();
		} else if (status == PermissionHelper.Listener.Status.PERMISSION_DENIED && getActivity() != null) {

			needsRefresh = true;

			UiUtils.openAppSettings(getActivity());
		}
	}

	/**
	 * Collapses the search view before re-running the permission check and location request.
	 */
	private void onMyPositionClick(View v) {
		this.searchView.setIconified(true);
		this.searchView.setIconified(true);
		ensureLocationPermission();
	}

	private void onSearchBarClick(View v) {
		this.searchView.setIconified(false);
	}

	/**
	 * The button's tag holds the current favorite flag as a Boolean, set by setFavoriteImage or
	 * updateFavoriteButton. The icon flips first, then the favorite is added to or removed from
	 * DropTicket for selectedZone.
	 */
	private void toggleFavorite() {

		boolean isFavorite = !(Boolean) this.favoriteButton.getTag();
		setFavoriteImage(isFavorite);

		if (isFavorite)
			DropTicket.getInstance().setFavoriteZone(selectedZone);
		else
			DropTicket.getInstance().deleteFavoriteZone(selectedZone.getIdentifier());
	}

	private void setFavoriteImage(boolean isFavorite) {

		VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), isFavorite ? DrawableRes.ic_favorite_full : DrawableRes.ic_favorite_empty, null);
		if (vectorDrawable != null)
			this.favoriteButton.setImageDrawable(vectorDrawable);
		this.favoriteButton.setTag(isFavorite);
	}

	/**
	 * Leaves the button as it is when no zone is selected. Otherwise the star is full only if the
	 * zone's identifier is in favoriteZoneIds.
	 */
	private void updateFavoriteButton() {

		if (selectedZone == null)
			return;

		boolean isFavorite = favoriteZoneIds.size() > 0 && favoriteZoneIds.contains(selectedZone.getIdentifier());

		VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), isFavorite ? DrawableRes.ic_favorite_full : DrawableRes.ic_favorite_empty, null);
		if (vectorDrawable != null)
			this.favoriteButton.setImageDrawable(vectorDrawable);
		this.favoriteButton.setTag(isFavorite);
	}

	/**
	 * Ignored while loading. With any zone list non-empty, it opens the selector with all three
	 * lists, whose result returns in onZoneResult. Otherwise it expands the search field.
	 */
	private void onZoneClick(View v) {

		if (disabled)
			return;

		if (hasAnyZone()) {

			Intent zones = new Intent(getContext(), ParkingZoneSelectorActivity.class);
			zones.putExtra("zone.selector.localized", this.localizedZones);
			zones.putExtra("zone.selector.near", this.nearZones);
			zones.putExtra("zone.selector.favorite", this.favoriteZones);
			zonesLauncher.launch(zones);

		} else
			searchView.setIconified(false);
	}

	/**
	 * Fragment
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		AppCompatActivity activity = ((AppCompatActivity) getActivity());
		if (activity == null)
			return;

		activity.setSupportActionBar(toolbar);
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// ticketId must be set here, before any zone query that uses it.
		Intent intent = getActivity().getIntent();

		if (intent != null)
			ticketId = intent.getStringExtra("start.and.stop.checkin.ticket.id");

		setHasOptionsMenu(true);

		// A custom view showing the favorite plate is added to the toolbar; tapping it opens the
		// plate screen.
		View v = LayoutInflater.from(getContext()).inflate(LayoutRes.start_and_stop_action_bar_layout, null);
		plate = v.findViewById(ViewIds.start_and_stop_actionBar_plate);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		v.setOnClickListener(vw -> onPlateBarClick(vw));
		toolbar.addView(v);

		// onStart follows onViewCreated, so a valid plate starts the location flow there. Without
		// one, onPlateResult drives it instead.
		if (checkPlate())
			needsRefresh = true;
	}

	private void onPlateBarClick(View v) {
		openPlatesScreen();
	}

	private void initMap(Boolean r, Object o) {
		map.getMapAsync(this);
	}

	/**
	 * View.post runs after the first layout pass, so the overlay already has its real size when it
	 * is read.
	 */
	private void postMapSize(ResultCallback callback) {
		geoFindLocation.post(new Runnable() {
			@Override
			public void run() {
				paddingVertical = geoFindLocation.getHeight();
				paddingHorizontal = geoFindLocation.getWidth();

				if (callback != null)
					callback.onResult(true, null);
			}
		});
	}

	private View empty;

	/**
	 * The overlay takes every touch to animate the pin, then forwards the event to the map view.
	 * In the empty state touches are consumed. On press the pending zone query is cancelled and
	 * the lift animation starts at 1 minus the current progress, so 0.3 starts at 0.7. On release
	 * the drop animation plays and zones load after the debounce.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (state == State.STATE_EMPTY)
			return true;

		needsLocationRefresh = true;

		if (event != null)
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					marker.setVisibility(View.VISIBLE);
					zoneTimer.cancel();
					float progress = marker.getProgress();
					marker.setAnimation("animations/marker_parking_up.json");
					marker.setProgress(1.0f - progress);
					marker.playAnimation();
					clearSearch();
					setState(State.STATE_LOADING);
					break;
				case MotionEvent.ACTION_UP:
					marker.setVisibility(View.VISIBLE);
					progress = marker.getProgress();
					marker.setAnimation("animations/marker_parking_down.json");
					loadZonesAtCamera();
					marker.setProgress(1.0f - progress);
					marker.playAnimation();
					break;
			}

		return map.getView().dispatchTouchEvent(event);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The flag is cleared before the refresh, so a later onStart does not repeat it.
		if (needsRefresh) {
			needsRefresh = false;
			postMapSize(this::onLocationRefresh);
		}
	}

	private void onLocationRefresh(Boolean r, Object o) {
		ensureLocationPermission();
	}

}
