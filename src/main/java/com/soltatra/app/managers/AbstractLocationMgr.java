package com.soltatra.app.managers;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

/**
 * Keeps the device's location status, and its address as the dictionary value "address" (so a
 * value shows it as {$address}).
 */
public abstract class AbstractLocationMgr {
	private static final String CLASS_TAG = AbstractLocationMgr.class.getSimpleName();

	public enum LocationServiceStatus { LocationServiceStatusUnknown, LocationServiceStatusEnabled, LocationServiceStatusDisabled }

	private LocationServiceStatus mLocationServiceStatus = LocationServiceStatus.LocationServiceStatusUnknown;

	public LocationServiceStatus getLocationServiceStatus() {
		return mLocationServiceStatus;
	}

	void setLocationServiceStatus(LocationServiceStatus status) {
		mLocationServiceStatus = status;
	}

	void setAddress(String address) {
		DictMgr.getInstance().setDictValue("address", address);
	}

	protected abstract Geocoder getReverseGeocoder();

	/** Sets the address to the first line of the first address found at the location. */
	void getReverseGeocode(Location location) {
		try {
			List<Address> addresses = getReverseGeocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty())
				setAddress(addresses.get(0).getAddressLine(0));
		} catch (IOException e) {
			LogMgr.warn(CLASS_TAG, e);
		}
	}
}
