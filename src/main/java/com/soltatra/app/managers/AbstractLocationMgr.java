package com.soltatra.app.managers;

import android.location.Geocoder;
import android.location.Location;

/**
 * Keeps the device's location status and address.
 */
public abstract class AbstractLocationMgr {
	public enum LocationServiceStatus { LocationServiceStatusUnknown, LocationServiceStatusEnabled, LocationServiceStatusDisabled }

	private LocationServiceStatus mLocationServiceStatus = LocationServiceStatus.LocationServiceStatusUnknown;
	private String mAddress;

	public LocationServiceStatus getLocationServiceStatus() {
		return mLocationServiceStatus;
	}

	void setLocationServiceStatus(LocationServiceStatus status) {
		mLocationServiceStatus = status;
	}

	void setAddress(String address) {
		mAddress = address;
	}

	protected abstract Geocoder getReverseGeocoder();

	void getReverseGeocode(Location location) {
	}
}
