package com.solvito.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.solvito.util.Log;
import com.solvito.util.StringUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers in which a manually set location, while non-null, overrides every provider fix,
 * and caller listeners are reached only through proxy listeners.
 */
public class LocationHelper {

	private static final String TAG = LogUtil.generateTag(
			"LocationHelper", LocationHelper.class);

	public static final int LOCATION_NOT_FOUND = -1;

	public static Location manualUserLocation = null;
	public static Address manualUserAddress = null;

	static NumberFormat decimalNumberFormatter;

	public static final String MANUAL_LOCATION_PROVIDER_STRING = "MANUAL_LOCATION_PROVIDER_STRING";

	public static boolean isManualLocationSet() {
		return manualUserLocation != null;
	}

	public static Address getManualAddress() {
		return manualUserAddress;
	}

	/**
	 * The address must not be null. The derived location carries MANUAL_LOCATION_PROVIDER_STRING
	 * as its provider, so it can be told apart from a real fix.
	 */
	public static void setManualAddress(Address address) {
		manualUserAddress = address;
		manualUserLocation = new Location(MANUAL_LOCATION_PROVIDER_STRING);
		manualUserLocation.setLatitude(address.getLatitude());
		manualUserLocation.setLongitude(address.getLongitude());
		
	}
	
	public static String getManualAddressText()
	{
		return getAddressText(manualUserAddress);
	}

	/**
	 * Each line from 0 to getMaxAddressLineIndex inclusive is followed by one space. For example,
	 * "1 High St" and "Town" give "1 High St Town ". An address with no lines gives "".
	 */
	public static String getAddressText(Address address) {
		StringBuffer addressBuffer = new StringBuffer();

		for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
			addressBuffer.append(address.getAddressLine(index)).append(" ");
		}

		// This only shrinks the buffer's capacity. The trailing space stays in the result.
		addressBuffer.trimToSize();
		return addressBuffer.toString();
	}

	/**
	 * Enabled means getBestProvider, asked for enabled providers only, returned a non-empty name.
	 */
	public static boolean isLocationServicesEnabled(Context context) {
		return !StringUtils.isEmpty(LocationHelper
				.getBestLocationServiceToUse(context));
	}

	public static String getBestLocationServiceToUse(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// Specify the Criteria to use
		Criteria locationCritera = new Criteria();

		// The criteria are loose (coarse accuracy, no altitude or bearing, cost allowed, any
		// power) so that as many providers as possible qualify.
		locationCritera.setAccuracy(Criteria.ACCURACY_COARSE);

		locationCritera.setAltitudeRequired(false);
		locationCritera.setBearingRequired(false);

		locationCritera.setCostAllowed(true);
		locationCritera.setPowerRequirement(Criteria.NO_REQUIREMENT);

		// Get the name of the best provider
		return locationManager.getBestProvider(locationCritera, true);
	}

	/**
	 * manualUserAddress is left unchanged, so getManualAddress may describe a different place than
	 * this location.
	 */
	public static void setManualLocation(Location userLocation) {
		LocationHelper.manualUserLocation = userLocation;
	}

	public static void clearManualLocation() {
		LocationHelper.manualUserLocation = null;
		LocationHelper.manualUserAddress = null;
	}

	public static Location getLastBestLocation(Context context) {
		// 3600000 ms is one hour.
		return getLastBestLocation(context, 3600000L);
	}

	/**
	 * A manual location is returned before any provider is queried. Otherwise a fix younger than
	 * minTimeInMilliseconds wins on the lowest accuracy value. An older fix is kept only
	 * while no such fix has been found, and the newest of these wins. Returns null when no
	 * provider has a last known fix.
	 */
	public static Location getLastBestLocation(Context context,
			long minTimeInMilliseconds) {

		if (LocationHelper.manualUserLocation != null) {
			return manualUserLocation;
		}

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// Iterate through all the providers on the system, keeping
		// note of the most accurate result within the acceptable time limit.
		// If no result is found within maxTime, return the newest Location.
		List<String> matchingProviders = locationManager.getAllProviders();
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;
		// Fix times are epoch times; minTimeInMilliseconds is an age.
		long oldestRecentTime = System.currentTimeMillis() - minTimeInMilliseconds;

		for (String provider : matchingProviders) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// A time exactly equal to oldestRecentTime matches neither branch and is
				// ignored.
				if ((time > oldestRecentTime && accuracy < bestAccuracy)) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (time < oldestRecentTime
						&& bestAccuracy == Float.MAX_VALUE && time > bestTime) {
					bestResult = location;
					bestTime = time;
				}
			}
		}

		return bestResult;
	}

	/**
	 * Returns metres from Location.distanceBetween, or LOCATION_NOT_FOUND (-1) when there is no
	 * location. A target of (0,0) only logs a warning and is still measured.
	 */
	public static float getDistanceToUser(Context context, double latitude,
			double longitude) {
		float distance = 0f;

		if (latitude == 0 && longitude == 0) {
			Log.w(TAG, "Distance requested to location (0,0)");
		}
		
		Location userLocation = getLastBestLocation(context);

		if (userLocation == null) {
			return LOCATION_NOT_FOUND; // not found, return -1						
		} 
		
		float[] results = new float[1];
		Location.distanceBetween(userLocation.getLatitude(),
				userLocation.getLongitude(), latitude, longitude, results);

		distance = results[0];
		
		return distance;
	}

	public static String getStringDistanceToUser(Context context,
			double latitude, double longitude) {
		return getStringDistanceToUser(context, latitude, longitude, true);
	}

	public static String getStringDistanceToUser(Context context,
			double latitude, double longitude, boolean showUnitText) {

		float distanceInMeters = getDistanceToUser(context, latitude, longitude);

		// distanceBetween is never negative, so -1 can only mean the location was not found.
		String displayUnit = ((distanceInMeters == LocationHelper.LOCATION_NOT_FOUND) ? ""
				: "m");

		if (distanceInMeters == LocationHelper.LOCATION_NOT_FOUND) {

			return "";

		} else if (distanceInMeters < 1000) {

			distanceInMeters = Math.round(distanceInMeters);

		} else {
			displayUnit = "km";

			if (distanceInMeters < 10000) {
				// if distance < 10km, display 2 decimals
				distanceInMeters = Math.round(distanceInMeters / 10f) / 100f;
			} else if (distanceInMeters < 100000) {
				// if distance < 100km, display 1 decimal
				distanceInMeters = Math.round(distanceInMeters / 100f) / 10f;
			} else {
				// if distance >= 100km, display no decimals
				distanceInMeters = Math.round(distanceInMeters / 1000f);
			}
		}

		if (showUnitText) {
			return (formatDecimal((double)distanceInMeters) + " " + displayUnit);
		} else {
			return (formatDecimal((double)distanceInMeters));
		}
	}

	/**
	 * The formatter is created on first use with the default locale and then reused. It prints 0
	 * to 2 fraction digits, so 1.5 prints as "1.5" and 3.0 as "3".
	 */
	public static String formatDecimal(double number) {
		if (decimalNumberFormatter == null) {
			decimalNumberFormatter = NumberFormat.getNumberInstance();
			decimalNumberFormatter.setMinimumFractionDigits(0);
			decimalNumberFormatter.setMaximumFractionDigits(2);
		}

		return decimalNumberFormatter.format(number);
	}

	// Proxy for LocationListeners
	private static HashMap<LocationListener,LocationListener> listeners = new HashMap<LocationListener,LocationListener>();
	
	/**
	 * Each call wraps the caller's listener in a new proxy, keyed proxy to caller. A listener
	 * registered again loses its earlier proxy first, so it never has more than one active
	 * registration.
	 */
	public synchronized static void requestLocationUpdates(Context context,
			String provider, long minTimeInMilliseconds, float minDistanceInMeters,
			final LocationListener listener) {
		
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		
		// remove update if this listener has already been registered
		if (listeners.containsValue(listener)) {
			removeUpdates(context, listener);
		}
		
		// create new listener to proxy events
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// The proxy passes itself so the helper can find the caller. Events that arrive
				// after removeUpdates find no entry and are dropped.
				LocationHelper.onLocationChanged(this,location);
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				LocationHelper.onStatusChanged(this,provider,status,extras);
			}
			@Override
			public void onProviderEnabled(String provider) {
				LocationHelper.onProviderEnabled(this,provider);
			}
			@Override
			public void onProviderDisabled(String provider) {
				LocationHelper.onProviderDisabled(this,provider);
			}
		};
		
		// map external listener and register the proxy with LocationManager
		listeners.put(locationListener, listener);
		// The mapping is put before registering, so a callback that fires at once still finds its
		// caller.
		locationManager.requestLocationUpdates(provider, minTimeInMilliseconds, minDistanceInMeters, locationListener);
	}
	
	// removes the proxy registered for the given listener
	public synchronized static void removeUpdates(Context context, LocationListener listener) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		
		LocationListener locationListenerToRemove = null;
		
		// try to find the proxy for this listener
		Iterator<Map.Entry<LocationListener, LocationListener>> iterator = listeners.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<LocationListener, LocationListener> entry = iterator.next();
			if (entry.getValue().equals(listener)) {
				locationListenerToRemove = entry.getKey();
				break;
			}
		}
		
		// if the proxy is found, clean up and deregister listener
		if (locationListenerToRemove != null) {
			// Only the proxy was ever registered with LocationManager, so the proxy is what must
			// be removed.
			locationManager.removeUpdates(locationListenerToRemove);
			listeners.remove(locationListenerToRemove);
		}
		
	}
	
	/**
	 * These are synchronized with register and remove, so a lookup never sees the map mid-update.
	 */
	private synchronized static void onLocationChanged(LocationListener locationListener, Location location) {
		LocationListener listener = listeners.get(locationListener);
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}
	private synchronized static void onStatusChanged(LocationListener locationListener, String provider, int status, Bundle extras) {
		LocationListener listener = listeners.get(locationListener);
		if (listener != null) {
			listener.onStatusChanged(provider,status,extras);
		}
	}
	private synchronized static void onProviderEnabled(LocationListener locationListener, String provider) {
		LocationListener listener = listeners.get(locationListener);
		if (listener != null) {
			listener.onProviderEnabled(provider);
		}
	}
	private synchronized static void onProviderDisabled(LocationListener locationListener, String provider) {
		LocationListener listener = listeners.get(locationListener);
		if (listener != null) {
			listener.onProviderDisabled(provider);
		}
	}
}
