package com.lantadex.dropticket.shared.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.lantadex.dropticket.shared.DTApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import app.core.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import listener.LocationCallback2;

/**
 * App-wide singleton that collects one-shot listeners and runs a single location request for them.
 * Every outcome (fix, cached fix, failure, timeout or broadcast) notifies all pending listeners,
 * clears the list and stops updates.
 */
public class LocationHelper extends BroadcastReceiver implements LocationListener
{
    /**
     * Static, so starting a new reverse geocode can cancel the one still in flight.
     */
    private static GeocodeTask geocodeTask;
    private Location lastLocation;
    private Timer timeoutTimer;
    private LocationCallback locationCallback = null;
    
    /**
     * The number of location requests in a row that have returned inaccurate results
     * We track the number to decide whether to keep trying if we only get inaccurate results.
     */
    private int inaccurateCount = 0;

    /**
     * Holds LocationCallback2 instances. It is cleared after every notification, so each listener
     * is called at most once per registration.
     */
    protected List listeners = new ArrayList();

    /**
     * Tries to obtain location using the Fused Location Provider when Play
     * Services are available. When they are not available, it falls
     * back to obtaining location from the LocationManager.
     * <p/>
     * Listeners will always be notified, using <code>notifyListeners()</code>
     * or <code>notifyFailure()</code>
     * 
     * @param context
     * @param isPreciseRequest True if this request is for a more precise, refresh location.
     */
    private void requestLocation(Context context, boolean isPreciseRequest)
    {
        if (isPlayServicesAvailable(context))
        {
            requestFusedLocation(context, isPreciseRequest);
        }
        else
        {
            requestLocationManager(context);
        }
    }

    /**
     * Uses Play Services Fused Location Provider to retrieve a Location.
     * 
     * @param context Current Context
     */
    private void requestFusedLocation(final Context context, final boolean isPreciseRequest)
    {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates arrive about every 2 s and expire after 10 s, which matches the 10 s timeout
        // started below.
        request.setInterval(2000);
        request.setExpirationDuration(10000);

        // At least one of fine or coarse permission is required. Without either, pending listeners
        // fail at once.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
            notifyFailure(context);
            return;
        }

        // The field is replaced on every request, so stopLocationUpdates only removes the callback
        // from the most recent request.
        this.locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability)
            {
                super.onLocationAvailability(locationAvailability);

                new StringBuilder().append("Locability: ").append(locationAvailability.isLocationAvailable());
            }

            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                if (locationResult != null)
                {
                    if (locationResult.getLocations().size() > 0)
                    {
                    	// If this was a request for a more accurate location, run through the results to see if
                    	// one is good enough.
                    	for (Location location : locationResult.getLocations())
                    	{
                    		new StringBuilder().append("accuracy: ").append(location.getAccuracy());
                    		
                    		// If this location is accurate enough, use it and stop.
                    		if (isPreciseRequest && location.getAccuracy() <= 20)
                    		{
                    			// Any inaccurate request counter should be reset.
                    			inaccurateCount = 0;
                    			
                                notifyListeners(context, location, true);
                                
                                // Break out of our loop when we get an acceptably accurate result.
                                return;
                            }
                    		else
                    		{
                    			// Increment the count of requests to get a good location.
                    			inaccurateCount++;
                    		}
                    	}
                    	
                    	// If we don't have enough inaccurate tries, try again.
                    	if (isPreciseRequest && inaccurateCount <= 5)
                    	{
                    		return;
                    	}
                    	
                    	// Any inaccurate request counter should be reset.
            			inaccurateCount = 0;
                    	
                        // Reports the first fix of the batch, marked accurate if it is within 250
                        // m.
                        notifyListeners(context, locationResult.getLocations().get(0), locationResult.getLocations().get(0).getAccuracy() <= 250);
                    }
                    else
                    {
                        notifyFailure(context);
                    }
                }
                else
                {
                    notifyFailure(context);
                }

            }
        };
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        client.requestLocationUpdates(request, this.locationCallback, Looper.myLooper());

        // If nothing is delivered within 10 s, the timeout fails all pending listeners.
        startTimeout(context);
    }

    /**
     * If not using Play Services, just request location using the GPS and
     * Network providers through the LocationManager. This is only called on
     * devices that do not have Play Services installed.
     * 
     * @param context
     */
    private LocationManager locationManager;

    private void requestLocationManager(Context context)
    {
        if (context != null)
        {
            if (locationManager == null)
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // The timeout starts before the permission check. notifyFailure cancels it again
            // through stopLocationUpdates.
            startTimeout(context);

            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
            {
                notifyFailure(context);
                return;
            }

            boolean success = false;

            // GPS is preferred, and only one provider is registered, with no minimum time or
            // distance between updates.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
                success = true;
            }
            else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
                success = true;
            }

            // If we have our last best location, notify with it while we work on
            // getting a more accurate update.
            Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null)
            {
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (success)
            {
                // The last known fix is used only if it is younger than 300000 ms (5 minutes). It
                // is reported as not accurate.
                if (loc != null && System.currentTimeMillis() < (loc.getTime() + 300000))
                {
                    notifyListeners(context, loc, false);
                }
            }
            else
            {
                // Neither GPS nor network is enabled, so listeners fail even if a last known fix
                // exists.
                notifyFailure(context);
            }

        }
    }

    private boolean isPlayServicesAvailable(Context context)
    {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return (api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    private void cancelTimeout()
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    private void startTimeout(Context context)
    {
        // Only one timer exists at a time. Starting a new one cancels the previous timeout.
        cancelTimeout();
        try
        {
            timeoutTimer = new Timer("LocationTimer");
            timeoutTimer.schedule(new LocationTimeoutTask(this, context), 10000);
        }
        catch (IllegalStateException e)
        {
        }
    }

    /*
     * PUBLIC OPERATION
     */

    /**
     * Requests a fresh location update, preferring an accurate fix.
     * 
     * @param context Current context
     * @param listener Callback receiving the location response
     */
    public void requestFreshLocation(Context context, LocationCallback2 listener)
    {
        // Duplicate listeners are ignored. A null listener still triggers a request.
        if (listener != null && !this.listeners.contains(listener))
        {
            this.listeners.add(listener);
        }

        // Always starts a new request, even if one is already running.
        this.requestLocation(context, true);
    }

    /**
     * Calls listener with the current location, if accessible. Otherwise it requests fresh location data
     * using getting location from a provider (via <code>requestLocation()</code>) and then calling
     * <code>notifyListeners()</code>
     * 
     * @param context Current context
     * @param listener Callback receiving the location response
     */
    public void getOrRequestLocation(Context context, LocationCallback2 listener)
    {
        if (listener != null && !this.listeners.contains(listener))
        {
            this.listeners.add(listener);
        }
        
        // If we already have a very recent location result, just notify listeners.
        if (lastLocation != null && lastLocation.getTime() > System.currentTimeMillis() - 600000)
        {
            this.notifyListeners(context, lastLocation, false);
        }
        // Otherwise get it. A fresh or new listener should be notified as soon as 
        // a request is processed.
        else
        {
            this.requestLocation(context, false);
        }
    }
    
	public void release(Context context)
    {
    }

    public void checkLocationEnabled(final Context context, final ResultCallback callback)
    {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // With no LocationManager, location is reported as enabled.
        if (lm == null && callback != null)
        {
            callback.onResult(true, null);
            return;
        }

        // API 28 and later ask the manager directly. Older releases check only the GPS provider
        // and fall back to true if that check throws SecurityException.
        if (Build.VERSION.SDK_INT >= 28)
        {
            if (callback != null)
            {
                callback.onResult(lm.isLocationEnabled(), null);
            }
        }
        else
        {
            try
            {
                if (callback != null)
                {
                    callback.onResult(lm.isProviderEnabled(LocationManager.GPS_PROVIDER), null);
                    return;
                }
            }
            catch (SecurityException se)
            {
                // fall through
            }
            if (callback != null)
            {
                callback.onResult(true, null);
            }
        }
    }

    /*
     * NOTIFICATIONS
     */

    /**
     * Notify all listeners with Location data
     * 
     * @param context Current context
     * @param location Current Location
     * @param accurate Whether the location is considered accurate
     */
    protected void notifyListeners(Context context, Location location, boolean accurate)
    {
        // A null location leaves the cached fix untouched, and listeners receive a failure.
        if (location != null)
            lastLocation = location;

        for (LocationCallback2 l : (List<LocationCallback2>) this.listeners)
        {
            // Each listener gets its own PlaceLocation, so setAccurate on one result does not
            // touch another listener's copy.
            PlaceLocation placeLocation = new PlaceLocation(location);
            placeLocation.setAccurate(accurate);
            l.onLocation(location != null, location == null ? null : placeLocation);
        }

        this.listeners.clear();
        stopLocationUpdates(context);
    }

    /**
     * Notify all listeners that there was a failure getting location data
     */
    protected void notifyFailure(Context context)
    {
        for (LocationCallback2 l : (List<LocationCallback2>) this.listeners)
        {
            l.onLocation(false, null);
        }

        this.listeners.clear();
        stopLocationUpdates(context);
    }

    /*
     * PROVIDER CALLBACKS
     */

    @Override
    public void onLocationChanged(Location location)
    {
        // Provider callbacks carry no context, so one is taken from DTApplication.getAppContext() to stop
        // updates.
        Context context = DTApplication.getAppContext();
        if (location != null)
        {
            notifyListeners(context, location, false);
        }
        else
        {
            notifyFailure(context);
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Context context = DTApplication.getAppContext();
        notifyFailure(context);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    /*
     * Broadcast callback
     */

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // Broadcasts with this action deliver a Location in the "location" extra. A missing
            // extra counts as a failure.
            if (action != null && action.equals("LocationActionKey"))
            {
                Location location = intent.getParcelableExtra("location");
                if (location != null)
                {
                    notifyListeners(context, location, false);
                }
                else
                {
                    notifyFailure(context);
                }
            }
        }
    }

    /** Singleton implementation. */
    private static LocationHelper instance;

    /**
     * Creation is synchronized, but the instance methods are not.
     */
    public static synchronized LocationHelper getInstance()
    {
        if (instance == null)
        {
            instance = new LocationHelper();
        }

        return instance;
    }

    /**
     * Removes a listener that has requested fresh location data
     * 
     * @param listener
     */
    public void removeListener(LocationCallback2 listener)
    {
        if (listener != null)
        {
            this.listeners.remove(listener);
        }
    }
    
    /**
     * Only the latest reverse geocode delivers. A cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so the previous listener is never called.
     */
    public void reverseGeocode(Context context, Double latitude, Double longitude, LocationCallback2 listener)
    {
        if (geocodeTask != null)
        {
            geocodeTask.cancel(true);
        }
        
        geocodeTask = new GeocodeTask(context);
        geocodeTask.setListener(listener);
        // Only the coordinates matter for the lookup. City, region and address start empty.
        geocodeTask.execute(new PlaceLocation("", "", "", latitude, longitude));
    }

    protected void stopLocationUpdates(Context context)
    {
        if (context != null)
        {
            if (this.locationCallback != null)
            {
            	FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
                client.removeLocationUpdates(this.locationCallback);
            }
        }
        
        if (locationManager != null)
            locationManager.removeUpdates(this);
        locationManager = null;

        this.cancelTimeout();
    }
    
    private static class GeocodeTask extends AsyncTask<PlaceLocation, Integer, Address>
    {
        /**
         * A weak reference keeps the task from holding the context alive. get() may return null
         * once the context has been collected.
         */
        private WeakReference contextRef;
        private LocationCallback2 listener;
        
        /**
         *  The location request being used to initiate the geocode.
         */
        private PlaceLocation request;

        GeocodeTask(Context context)
        {
            this.contextRef = new WeakReference(context);
        }

        /**
         * Looks up the address at the coordinates of the given request
         * 
         * @return {@link Address} object or null if not able to determine
         */
        protected Address geocode(PlaceLocation... params)
        {
            try
            {
                request = params[0];
                Geocoder g = new Geocoder((Context) this.contextRef.get(), Locale.getDefault());
                // At most one address is requested.
                List<Address> addresses = g.getFromLocation(request.getLatitude(), request.getLongitude(), 1);
                if (addresses != null)
                {
                	if (addresses.size() > 0)
                	{
                		return addresses.get(0);
                	}
                }
            }
            catch (Exception e)
            {
                // Nothing.
            }

            return null;
        }

        /**
         * Delivers the results to a Listener
         * 
         * @param result The address found or null if none could be found
         */
        protected void deliverResult(Address result)
        {
            super.onPostExecute(result);
            
            // Cleared so the next reverseGeocode has nothing to cancel.
            geocodeTask = null;
            
            LocationCallback2 l = this.listener;
            
            if (l == null)
            {
            	// No one is listening, so don't do anything.
            	return;
            }

            if (result == null)
            {
                l.onLocation(false, null);
            }
            else
            {
                // City comes from the locality and region is empty. The address is "thoroughfare,
                // subThoroughfare", for example "Via Roma, 5", or empty when no thoroughfare is
                // known. Coordinates come from the Address, not from the request.
                PlaceLocation response = new PlaceLocation(
                	result.getLocality(), 
                	"", 
                	(result.getThoroughfare() == null ? "" : result.getThoroughfare() + (result.getSubThoroughfare() != null ? ", " + result.getSubThoroughfare() : "")), 
                	result.getLatitude(), result.getLongitude()
                );
                l.onLocation(true, response);
            }
        }
        
        /**
         * Stores the listener for the results
         * 
         * @param listener The results listener
         */
        void setListener(LocationCallback2 listener)
        {
            this.listener = listener;
        }

        @Override
        protected Address doInBackground(PlaceLocation... params)
        {
            return geocode(params);
        }

        @Override
        protected void onPostExecute(Address result)
        {
            deliverResult(result);
        }
    }
}
