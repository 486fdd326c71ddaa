/*
 * Tracks the device location through Android's LocationManager as a single shared instance,
 * passing each fix to the reverse-geocoding and status handling of AbstractLocationMgr.
 * startUpdates registers one listener on the best provider, and that listener picks the provider
 * again whenever one is enabled or disabled. When no provider can be used, or the provider reports
 * that it is out of service or unavailable, the status becomes disabled and a
 * locationUpdateFailure view event is posted.
 */
package com.soltatra.app.managers;

import android.content.Context;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.soltatra.app.AppResource;
import com.soltatra.app.util.Util;

public class LocationMgr extends AbstractLocationMgr {
	private static final String CLASS_TAG = LocationMgr.class.getSimpleName();
	private static LocationMgr mInstance;

	private MyLocationListener mMyLocationListener;
	protected LocationManager mLocationMgr;
	private Geocoder mReverseGeocoder;

	public static LocationMgr getLocationMgr() {
		if (mInstance == null) {
			mInstance = new LocationMgr();
		}
		return mInstance;
	}

	@Override
	protected Geocoder getReverseGeocoder() {
		// Created on first use, with AppResource as its context.
		if (mReverseGeocoder == null) {
			mReverseGeocoder = new Geocoder(AppResource.getInstance());
		}
		return mReverseGeocoder;
	}

	private LocationMgr() {
		setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusUnknown);
		mLocationMgr = (LocationManager) AppResource.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Resets the address before any fix arrives. The listener is created once and reused, so
	 * cancelUpdates removes the same one.
	 */
	public void startUpdates() {
		setAddress("Unknown location");
		if (mMyLocationListener == null) {
			mMyLocationListener = new MyLocationListener();
		}
		updateBestProvider();
	}

	/** Before any startUpdates there is no listener, and nothing to remove. */
	public void cancelUpdates() {
		if (mMyLocationListener != null) {
			mLocationMgr.removeUpdates(mMyLocationListener);
		}
	}

	@Override
	public LocationServiceStatus getLocationServiceStatus() {
		return super.getLocationServiceStatus();
	}

	/**
	 * GPS is chosen whenever it is enabled and the gpsdisabled dictionary value is not true;
	 * otherwise the best enabled provider for default criteria is used. Updates are requested at
	 * most every 3000 ms and 3 m of movement.
	 */
	protected void updateBestProvider() {
		boolean gpsDisabled = Util.getBool(DictMgr.getInstance().getDictValueForKey("gpsdisabled"));
		String bestProvider;
		if (mLocationMgr.getProviders(true).contains(LocationManager.GPS_PROVIDER) && !gpsDisabled) {
			bestProvider = LocationManager.GPS_PROVIDER;
		} else {
			bestProvider = mLocationMgr.getBestProvider(new Criteria(), true);
		}
		if (bestProvider != null) {
			mLocationMgr.requestLocationUpdates(bestProvider, 3000, 3, mMyLocationListener);
		} else {
			setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusDisabled);
			AppResource.getInstance().handleViewEventUsingHandler("locationUpdateFailure");
		}
	}

	private class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			// Any fix counts as proof that location works, and is passed on for reverse geocoding.
			setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusEnabled);
			getReverseGeocode(loc);
		}

		public void onProviderDisabled(String provider) {
			updateBestProvider();
		}

		public void onProviderEnabled(String provider) {
			updateBestProvider();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Any other status value leaves the status unchanged.
			if (status == LocationProvider.AVAILABLE) {
				setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusEnabled);
			} else if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusDisabled);
				AppResource.getInstance().handleViewEventUsingHandler("locationUpdateFailure");
				if (LogMgr.isLoggable(Log.INFO)) {
					LogMgr.info(CLASS_TAG, "Location Provider failed status: " + status);
				}
			}
		}
	}
}
