/*
 * Tests drive LocationMgr through Robolectric's shadow of the platform LocationManager. start()
 * enables only the providers given and disables the rest, then starts an app whose reporting type
 * names its event log and whose view logs a location event on locationUpdateFailure. Each start
 * uses its own reporting type, so AdsTest.logs(type) reads only the failures of that start, and
 * the tests check the service status, the address found for a fix and which provider gets the
 * listener.
 */
package com.soltatra.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;

import com.soltatra.app.AdsTest;
import com.soltatra.app.TestApp;
import com.soltatra.app.managers.AbstractLocationMgr.LocationServiceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Locale;

/** Location updates while a view is shown: the provider, the address of a fix, and failures. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	/**
	 * The manager is a single instance for the whole class, so its system LocationManager, and the
	 * shadow over it, stay the same across starts.
	 */
	static final LocationMgr MGR = LocationMgr.getLocationMgr();

	/** Enables just the providers given, then starts an app whose view logs its location failures. */
	static ShadowLocationManager start(String type, String... providers) throws Exception {
		ShadowLocationManager shadow = Shadows.shadowOf(MGR.mLocationMgr);
		// Every provider is set explicitly, so a provider enabled by an earlier start is turned
		// off unless passed again.
		for (String provider : MGR.mLocationMgr.getAllProviders())
			shadow.setProviderEnabled(provider, Arrays.asList(providers).contains(provider));
		TestApp.start("<app><reporting type='" + type + "'/><view id='v'><event name='locationUpdateFailure' method='failed'/>"
				+ "</view></app>", "{\"scripts\": {\"failed\": [{\"action\": \"event_log\", \"type\": \"location\", \"value\": \"failed\"}]}}");
		return shadow;
	}

	@Test
	public void aFixEnablesTheStatusAndGivesTheAddress() throws Exception {
		// The reverse geocoder's shadow is given this address before the app starts, so the first
		// fix resolves to it.
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "1 Main St, Springfield");
		Shadows.shadowOf(MGR.getReverseGeocoder()).setFromLocation(Arrays.asList(address));
		ShadowLocationManager shadow = start("loc1", LocationManager.GPS_PROVIDER);
		// Until a fix arrives the address key holds a default text.
		assertEquals("Unknown location", DictMgr.getInstance().getDictValueForKey("address"));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.1);
		fix.setLongitude(-89.6);
		// The simulated fix goes to the GPS listener; the address lookup is expected to finish
		// after the looper runs.
		shadow.simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		assertEquals(LocationServiceStatus.LocationServiceStatusEnabled, MGR.getLocationServiceStatus());
		assertEquals("1 Main St, Springfield", DictMgr.getInstance().getDictValueForKey("address"));
		// No failure was logged for a working provider.
		assertEquals(0, AdsTest.logs("loc1").size());
	}

	@Test
	public void noProviderOrAnUnavailableOnePostsTheFailure() throws Exception {
		// With no provider enabled, the status is disabled and the view's failure event is logged
		// at once.
		start("loc2");
		assertEquals(LocationServiceStatus.LocationServiceStatusDisabled, MGR.getLocationServiceStatus());
		assertEquals("UserEvent {type=location, value=failed}", AdsTest.logs("loc2").get(0));

		ShadowLocationManager shadow = start("loc3", LocationManager.NETWORK_PROVIDER);
		// The listener registered on the network provider is told the provider is temporarily
		// unavailable, as the platform would report it.
		shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).get(0)
				.onStatusChanged(LocationManager.NETWORK_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		ShadowLooper.idleMainLooper();
		assertEquals(LocationServiceStatus.LocationServiceStatusDisabled, MGR.getLocationServiceStatus());
		// That status counts as one failure, logged by the view's event.
		assertEquals(1, AdsTest.logs("loc3").size());
	}

	@Test
	public void gpsIsChosenWhenEnabledElseTheBestEnabledProvider() throws Exception {
		ShadowLocationManager shadow = start("loc4", LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
		// With GPS enabled, only GPS gets a listener, even though network is enabled too.
		assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertTrue(shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		// Cancelling removes the GPS listener, so the next start's registrations are the only ones
		// on the shadow.
		MGR.cancelUpdates();
		start("loc5", LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER);
		assertTrue(shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		// Without GPS, network is chosen over passive.
		assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
	}
}
