/*
 * Finds a device location either from positioning or by geocoding a place name, each run as a
 * background task. A lookup returns TaskMetadata whose id comes from a process-wide counter and
 * keys the task in a map. Position tasks return the last best known location at once if there is
 * one. Otherwise they ask the network provider for updates and block for up to 30 seconds until a
 * fix or cancellation wakes them. Geocode tasks take the first geocoder result. On completion each
 * task reports to every registered listener unless it was cancelled through removeTask.
 */
package com.solvito.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.solvito.util.BackgroundTaskExecutor;
import com.solvito.util.geocoder.BoundingBox;
import com.solvito.util.geocoder.GeoPoint;
import com.solvito.util.geocoder.GeocodeResult;
import com.solvito.util.geocoder.GeocodeResultItem;
import com.solvito.util.geocoder.GoogleGeocodeOptions;
import com.solvito.util.geocoder.GoogleGeocoder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Service for locating the user based on either provided location name
 * (geocoded to give final location) or else using best available
 * location (from physical position).
 */
public class LocationFinder {
	private static final String TAG = LogUtil.generateTag("LocationFinder", LocationFinder.class);

	public static final String EXTRA_GEOCODE_MAX_RADIUS = "EXTRA_GEOCODE_MAX_RADIUS";
	
	/**
	 * Milliseconds, passed directly to Object.wait.
	 */
	private static final int LOCATION_UPDATE_TIMEOUT = 30000; // 30 seconds
	
	/**
	 * Static, so ids are unique across all LocationFinder instances in the process; the first id
	 * is 1.
	 */
	private static int nextTaskId = 1;
	
	private static synchronized int getNextTaskId() {
		return nextTaskId++;
	}
	
	public static class TaskMetadata {
		public final int id;
		public final Type type;
		
		public TaskMetadata(int id, Type type) {
			this.id = id;
			this.type = type;
		}
		
		/**
		 * A null type yields false here and in isGeocode.
		 */
		public boolean isPosition() {
			return type != null ? type.equals(Type.Position) : false;
		}
		
		public boolean isGeocode() {
			return type != null ? type.equals(Type.Geocode) : false;
		}
		
		public enum Type {
			Position,
			Geocode
		}
	}
	
	public interface Listener {
		public void onLocationFound(TaskMetadata metadata, Location location);
		public void onFindingLocationFailed(TaskMetadata metadata);
	}
	
	/**
	 * Tracks a task's lifecycle in state. The cancel flag is what onComplete checks before
	 * notifying listeners.
	 */
	private static abstract class LocationTask extends BackgroundTaskExecutor.Task<Location> {
		protected static final int STATE_AWAITING_START = 0;
		protected static final int STATE_FINDING_LOCATION = 1;
		protected static final int STATE_LOCATION_FOUND = 2;
		protected static final int STATE_FINDING_FAILED = 3;
		protected static final int STATE_CANCELLED = 4;
		
		protected int state = STATE_AWAITING_START;
		protected boolean cancel = false;
		protected TaskMetadata metadata;
		
		public LocationTask(TaskMetadata metadata) {
			this.metadata = metadata;
		}
		
		/**
		 * True both before doInBackground has run and while it is running.
		 */
		public boolean isFindingLocation() {
			return state == STATE_AWAITING_START || state == STATE_FINDING_LOCATION;
		}
		
		@Override
		public void cancel() {
			this.cancel = true;
			this.state = STATE_CANCELLED;
		}
	}
	
	private class GeocodeLocationTask extends LocationTask {

		private String locationName;
		private BoundingBox boundingBox;
		private String regionalBias;
		
		public GeocodeLocationTask(TaskMetadata metadata, String locationName,
				BoundingBox boundingBox, String regionalBias) {
			super(metadata);
			this.locationName = locationName;
			this.boundingBox = boundingBox;
			this.regionalBias = regionalBias;
		}
		
		@Override
		protected void onComplete(Location location) {
			if (!cancel) {
				if (location != null) {
					state = STATE_LOCATION_FOUND;
					notifyListenersLocationFound(metadata, location);
				} else {
					state = STATE_FINDING_FAILED;
					notifyListenersFindingLocationFailed(metadata);
				}
			}
		}

		@Override
		protected Location doInBackground() {
			Location location = null;
			state = STATE_FINDING_LOCATION;
			
			GoogleGeocoder geocoder = new GoogleGeocoder();
			if (boundingBox != null) {
				geocoder.limitResultsByBoundingBox(boundingBox);
			}
			GoogleGeocodeOptions geocodeOptions = new GoogleGeocodeOptions(locationName, false);
			if (regionalBias != null) {
				geocodeOptions.setRegionalBias(regionalBias);
			}
			if (!cancel) {
				GeocodeResult result = geocoder.geocode(geocodeOptions);
				// Only the first result is used; any status other than OK, or an empty list,
				// leaves location null.
				if (result.getStatus() == GeocodeResult.ResultStatus.OK && !result.getResults().isEmpty()) {
					GeocodeResultItem firstResultItem = result.getResults().get(0);
					GeoPoint firstResultLocation = firstResultItem.getLocation();
					location = new Location("KKLocationFinder");
					location.setLatitude(firstResultLocation.getLatitude());
					location.setLongitude(firstResultLocation.getLongitude());
					
					Bundle extras = new Bundle();
					// Listeners can read the first result's maximum radius from the location
					// extras under this key.
					extras.putDouble(EXTRA_GEOCODE_MAX_RADIUS, firstResultItem.getMaxRadius());
					location.setExtras(extras);
				}
			}
			return location;
		}
		
	}
	
	/**
	 * Acts as its own LocationListener and its own monitor. doInBackground waits on this object,
	 * and onLocationChanged or cancel wakes it.
	 */
	private class PositionLocationTask extends LocationTask implements LocationListener {

		private Location location;

		public PositionLocationTask(TaskMetadata metadata, Location cachedBestLocation) {
			super(metadata);
			// A non-null cached location makes doInBackground return immediately without
			// requesting updates.
			this.location = cachedBestLocation;
		}

		@Override
		protected void onComplete(Location location) {
			// Unregisters again here, because a timeout or cancellation ends the task without
			// onLocationChanged having removed the listener.
			LocationHelper.removeUpdates(applicationContext, this);
			if (!cancel) {
				if (location != null) {
					state = STATE_LOCATION_FOUND;
					notifyListenersLocationFound(metadata, location);
				} else {
					state = STATE_FINDING_FAILED;
					notifyListenersFindingLocationFailed(metadata);
				}
			}
		}

		@Override
		protected Location doInBackground() {
			state = STATE_FINDING_LOCATION;
			if (location == null) {
				try {
					// Zero minimum time and distance ask for updates as often as the network
					// provider delivers them. If registration throws, the task completes with null
					// and listeners get a failure.
					LocationHelper.requestLocationUpdates(applicationContext,
							LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);
				} catch (Exception e) {
					Log.w(TAG, "Failed to find location", e);
					return null;
				}
				if (!cancel) {
					synchronized (this) {
						try {
							// Returns after a fix, a cancel or the timeout. An interrupt also ends
							// the wait, and the location held at that moment is returned.
							wait(LOCATION_UPDATE_TIMEOUT);
						} catch (InterruptedException e) {
						}
					}
				} else {
					return null;
				}
				// Still null if the timeout elapsed without a fix.
				return location;
			} else {
				return location;
			}
		}

		/**
		 * Besides setting the flag, wakes a doInBackground blocked in wait so the task ends
		 * without waiting out the timeout.
		 */
		@Override
		public void cancel() {
			super.cancel();
			synchronized (this) {
				notifyAll();
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			LocationHelper.removeUpdates(applicationContext, this);
			this.location = location;
			synchronized (this) {
				notifyAll();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
		
	}
	
	private Context applicationContext;
	/**
	 * Copy-on-write, so a listener may add or remove listeners during a notification without
	 * disturbing the loop.
	 */
	private Set<Listener> listeners = new CopyOnWriteArraySet<Listener>();
	/**
	 * Entries stay after a task completes and are removed only by removeTask.
	 */
	private Map<Integer, LocationTask> backgroundLocationTasks = new HashMap<Integer, LocationTask>();
	
	public LocationFinder(Context context) {
		// Keeps the application context rather than the given one, so long-running tasks do not
		// hold on to the caller's context.
		this.applicationContext = context.getApplicationContext();
	}
	
	public void addListener(Listener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Looks for location based on current position.
	 * @return Unique identifier for use when cancelling task
	 */
	public TaskMetadata findLocationFromPositioning() {
		int id = getNextTaskId();
		TaskMetadata metadata = new TaskMetadata(id, TaskMetadata.Type.Position);
		// May be null, in which case the task requests a fresh network fix.
		Location cachedLocation = LocationHelper.getLastBestLocation(applicationContext);
		LocationTask task = new PositionLocationTask(metadata, cachedLocation);
		backgroundLocationTasks.put(id, task);
		BackgroundTaskExecutor.getInstance().addTask(task);
		return metadata;
	}
	
	/**
	 * Looks for location based on a local name e.g "Paris", optionally
	 * bounded by a {@link BoundingBox}
	 * @return Unique identifier for use when cancelling task
	 */
	public TaskMetadata findLocationFromName(String locationName, BoundingBox boundingBox, String regionalBias) {
		int id = getNextTaskId();
		TaskMetadata metadata = new TaskMetadata(id, TaskMetadata.Type.Geocode);
		LocationTask task = new GeocodeLocationTask(metadata, locationName, boundingBox, regionalBias);
		backgroundLocationTasks.put(id, task);
		BackgroundTaskExecutor.getInstance().addTask(task);
		return metadata;
	}
	
	/**
	 * Whether the task for id is currently trying to find a location.
	 * Will be false if the task has completed (or been cancelled).
	 */
	public boolean isTaskFindingLocation(int taskId) {
		LocationTask task = backgroundLocationTasks.get(taskId);
		return task != null ? task.isFindingLocation() : false;
	}
	
	/**
	 * Removes given task. If task is currently being executed
	 * the operation will be cancelled.
	 * @param taskId Identifier from {@link #findLocationFromPositioning()} or {@link #findLocationFromName(String, BoundingBox, String)}
	 */
	public void removeTask(int taskId) {
		LocationTask task = backgroundLocationTasks.get(taskId);
		if (task != null) {
			// Cancelling before removal stops onComplete from notifying listeners if the task is
			// still running.
			task.cancel();
			backgroundLocationTasks.remove(taskId);
		}
	}
	
	private void notifyListenersLocationFound(TaskMetadata metadata, Location location) {
		for (Listener l : listeners) {
			l.onLocationFound(metadata, location);
		}
	}
	
	private void notifyListenersFindingLocationFailed(TaskMetadata metadata) {
		for (Listener l : listeners) {
			l.onFindingLocationFailed(metadata);
		}
	}
	
}
