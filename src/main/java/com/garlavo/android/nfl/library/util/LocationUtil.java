/*
 * Wraps the Android LocationManager to report which location providers are enabled, validate
 * fixes, open the location settings screen and deliver a single location fix with a timeout.
 * fetchLocation reads the static sType set through setType; with TYPE_LAST_LOCATION_FIRST it may
 * answer at once from a cached fix. Otherwise it picks a provider (the one passed in, then the
 * best coarse no-cost provider, then network, then gps) and hands off to a new LocationFetcher.
 * That fetcher registers a listener and posts a timeout, and whichever of fix, provider-disabled
 * or timeout comes first ends the fetch. When the timeout wins, sType decides whether
 * getLastKnownLocation is tried before reporting ERROR_TIME_OUT.
 */
package com.garlavo.android.nfl.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import java.util.LinkedHashSet;
import java.util.List;

public class LocationUtil {
	public static final String PASSIVE_PROVIDER = "passive";
	public static final String GPS_PROVIDER = "gps";
	public static final String NETWORK_PROVIDER = "network";

	public static final int LOCATION_SERVICES_STATUS_ENABLED = 0;
	public static final int LOCATION_SERVICES_STATUS_PASSIVE_ONLY = 1;
	public static final int LOCATION_SERVICES_STATUS_DISABLED = 2;

	public static final int TYPE_LAST_LOCATION_IGNORE = 0;
	public static final int TYPE_LAST_LOCATION_FIRST = 1;
	public static final int TYPE_LAST_LOCATION_LAST_ALL = 2;
	public static final int TYPE_LAST_LOCATION_LAST_GPS = 3;

	public static final double MIN_LONGITUDE_ABS = 0.00001;
	public static final double MIN_LATITUDE_ABS = 0.00001;

	public interface LocationCallback {
		static final int ERROR_TIME_OUT = 0;
		static final int ERROR_ERROR_LOCATION = 1;
		static final int ERROR_LOCATION_SERVICES_DISABLED = 2;

		void onSuccess(Location location);

		void onError(int errorCode);
	}

	/**
	 * Shared by every fetch and read again by the timeout runnable when it fires, so calling
	 * setType during a fetch changes that fetch's fallback.
	 */
	private static int sType = TYPE_LAST_LOCATION_LAST_GPS;

	public static void setType(int type) {
		switch (type) {
		case TYPE_LAST_LOCATION_FIRST:
		case TYPE_LAST_LOCATION_IGNORE:
		case TYPE_LAST_LOCATION_LAST_ALL:
		case TYPE_LAST_LOCATION_LAST_GPS:
			sType = type;
			break;
		default:
			throw new IllegalArgumentException("Error type.");
		}
	}

	public static LocationManager getLocationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static boolean isLocationServicesEnabled(Context context, boolean allowPassiveOnly) {
		return isLocationServicesEnabled(getLocationManager(context), allowPassiveOnly);
	}

	public static boolean isLocationServicesEnabled(LocationManager locationManager, boolean allowPassiveOnly) {
		final int status = getLocationServicesStatus(locationManager);
		if (allowPassiveOnly) {
			return status != LOCATION_SERVICES_STATUS_DISABLED;
		} else {
			return status == LOCATION_SERVICES_STATUS_ENABLED;
		}
	}

	public static int getLocationServicesStatus(Context context) {
		return getLocationServicesStatus(getLocationManager(context));
	}

	/**
	 * Null or empty provider list gives DISABLED; exactly one provider named "passive" (any case)
	 * gives PASSIVE_ONLY; any other non-empty list, e.g. [passive, network], gives ENABLED.
	 */
	public static int getLocationServicesStatus(LocationManager locationManager) {
		List<String> enabledProviders = locationManager.getProviders(true);
		if (enabledProviders != null) {
			int size = enabledProviders.size();
			if (size > 0) {
				if (size == 1) {
					String providerName = enabledProviders.get(0);
					if (PASSIVE_PROVIDER.equalsIgnoreCase(providerName)) {
						return LOCATION_SERVICES_STATUS_PASSIVE_ONLY;
					}
				}
				return LOCATION_SERVICES_STATUS_ENABLED;
			}
		}
		return LOCATION_SERVICES_STATUS_DISABLED;
	}

	public static List<String> getEnabledProviders(LocationManager locationManager) {
		return locationManager.getProviders(true);
	}

	/**
	 * A fix is rejected only when both coordinates are within 0.00001 of zero, so (0.000005, 12.3)
	 * passes while (0.000005, -0.000003) fails as a near-(0,0) reading.
	 */
	public static boolean validateLocation(Location location) {
		if (location != null) {
			double lon = Math.abs(location.getLongitude());
			double lat = Math.abs(location.getLatitude());
			if (lon < MIN_LONGITUDE_ABS && lat < MIN_LATITUDE_ABS) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * A negative requestCode uses plain startActivity, so the caller gets no onActivityResult.
	 */
	public static void openLocationSourceSettings(Activity activity, int requestCode) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (requestCode >= 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	public static void requestLocationUpdates(Context context, LocationListener listener) {
		requestLocationUpdates(getLocationManager(context), listener);
	}

	/**
	 * Registers the same listener on every enabled provider except passive with zero minimum time
	 * and distance; the caller owns removing those updates.
	 */
	public static void requestLocationUpdates(LocationManager locationManager, LocationListener listener) {
		List<String> providers = getEnabledProviders(locationManager);
		if (providers != null) {
			for (String provider : providers) {
				if (!PASSIVE_PROVIDER.equalsIgnoreCase(provider)) {
					locationManager.requestLocationUpdates(provider, 0L, 0.0F, listener);
				}
			}
		}
	}

	public static void fetchLocation(Context context, final LocationCallback callback, String provider, long timeout) {
		final LocationManager locationManager = getLocationManager(context);
		// Only TYPE_LAST_LOCATION_FIRST has a case here, and only a non-null cached fix returns
		// early; every other type, or a missing cache, falls through to a live fetch.
		switch (sType) {
		case TYPE_LAST_LOCATION_FIRST: {
			Location lastLocation = getLastKnownLocation(locationManager);
			if (lastLocation != null) {
				callback.onSuccess(lastLocation);
				return;
			}
		}
		}
		provider = getFastestProvider(locationManager, provider);
		if (provider == null) {
			// Reached when no provider was given and neither network nor gps is enabled; the
			// callback runs synchronously on the caller's thread.
			callback.onError(LocationCallback.ERROR_LOCATION_SERVICES_DISABLED);
		} else {
			LocationFetcher locationFetcher = new LocationFetcher();
			locationFetcher.fetch(locationManager, provider, callback, timeout);
		}
	}

	/**
	 * Resolution order: a non-blank provider argument is kept as is, a blank or null one asks
	 * getBestProvider for an enabled match to the coarse criteria, and only if that is null are
	 * network and then gps tried.
	 */
	private static String getFastestProvider(LocationManager locationManager, String provider) {
		if (provider == null || provider.trim().length() == 0) {
			provider = locationManager.getBestProvider(getFastestCriteria(), true);
		}
		if (provider == null) {
			if (locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
				provider = NETWORK_PROVIDER;
			} else if (locationManager.isProviderEnabled(GPS_PROVIDER)) {
				provider = GPS_PROVIDER;
			}
		}
		return provider;
	}

	private static Criteria getFastestCriteria() {
		Criteria criteria = new Criteria();
		// Coarse accuracy with no cost, speed, bearing or altitude requirement keeps the match as
		// loose as possible.
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(false);
		return criteria;
	}

	private static class LocationFetcher {
		/**
		 * Guarded by the lock in fetch; once set, later fix, disabled or timeout events do
		 * nothing, so the callback fires once per fetch.
		 */
		private boolean mCanceled = false;

		public LocationFetcher() {
			// do nothing.
		}

		public void fetch(final LocationManager locationManager, final String provider, final LocationCallback callback,
				long timeout) {
			mCanceled = false;

			// Zero-length array used only as the monitor shared by the listener and the timeout
			// runnable.
			final byte[] lock = new byte[0];

			final LocationListener locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					synchronized (lock) {
						if (!mCanceled) {
							mCanceled = true;
							locationManager.removeUpdates(this);
							// The first update ends the fetch even when invalid; it is reported as
							// ERROR_ERROR_LOCATION rather than waiting for a better one.
							if (LocationUtil.validateLocation(location)) {
								callback.onSuccess(location);
							} else {
								callback.onError(LocationCallback.ERROR_ERROR_LOCATION);
							}
						}
					}
				}

				@Override
				public void onProviderDisabled(String provider) {
					synchronized (lock) {
						if (!mCanceled) {
							mCanceled = true;
							locationManager.removeUpdates(this);
							callback.onError(LocationCallback.ERROR_LOCATION_SERVICES_DISABLED);
						}
					}
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};

			// new Handler() binds to the calling thread's Looper, so fetch must run on a thread
			// that has one. The posted runnable stays queued after a fix arrives but then finds
			// mCanceled set.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						if (!mCanceled) {
							mCanceled = true;
							locationManager.removeUpdates(locationListener);
							boolean useLastGps = false;
							// LAST_ALL falls back for any provider, LAST_GPS only when the fetch
							// used "gps"; FIRST and IGNORE go straight to the timeout error.
							switch (sType) {
							case TYPE_LAST_LOCATION_LAST_ALL:
								useLastGps = true;
								break;
							case TYPE_LAST_LOCATION_LAST_GPS:
								useLastGps = GPS_PROVIDER.equalsIgnoreCase(provider);
								break;
							}
							if (useLastGps) {
								Location lastLocation = getLastKnownLocation(locationManager);
								if (lastLocation != null) {
									callback.onSuccess(lastLocation);
									return;
								}
							}
							callback.onError(LocationCallback.ERROR_TIME_OUT);
						}
					}
				}
			}, timeout);

			// The timeout is posted before updates are requested, so it is already queued when the
			// first callback can arrive.
			locationManager.requestLocationUpdates(provider, 0L, 0.0F, locationListener);
		}
	}

	public static Location getLastKnownLocation(LocationManager locationManager) {
		List<String> providerNames = locationManager.getAllProviders();
		if (providerNames != null) {
			// The LinkedHashSet fixes the search order to gps, network and passive, then any other
			// providers; names already present keep their first position.
			LinkedHashSet<String> allProviders = new LinkedHashSet<String>();
			allProviders.add(LocationManager.GPS_PROVIDER);
			allProviders.add(LocationManager.NETWORK_PROVIDER);
			allProviders.add(LocationManager.PASSIVE_PROVIDER);
			allProviders.addAll(providerNames);
			for (String provider : allProviders) {
				try {
					Location lastLocation = locationManager.getLastKnownLocation(provider);
					// Returns the first valid cached fix in that order, not the newest. Exceptions
					// from a provider are swallowed and the next one is tried.
					if (validateLocation(lastLocation)) {
						return lastLocation;
					}
				} catch (Exception e) {
					// ignore.
				}
			}
		}
		return null;
	}
}
