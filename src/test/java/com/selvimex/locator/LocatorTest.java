/*
 * Checks the Locator tile end to end in Robolectric. tech1 logs in, the test turns on both
 * location providers and may take the network away, taps the tile, and then feeds one location fix
 * to the provider the app listens on. The shadowed geocoder turns any fix into one fixed address,
 * so the map fragment's text can be compared exactly. fix must run after the tile tap, because it
 * asserts the app has already registered one listener on that provider. After a fix or a cancelled
 * request, the tests check that every listener was removed.
 */
package com.selvimex.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.locator.activity.LocationsResultActivity;
import com.selvimex.locator.fragment.LocationsMapViewFragment;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** tech1's Locator tile: the device's current location opens the locator results on its map view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocatorTest.ShadowPresentGeocoder.class)
public class LocatorTest {

    /**
     * One server instance serves the whole class.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** The device's geocoder: present, answering the device's address. */
    @Implements(Geocoder.class)
    public static class ShadowPresentGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so the app can turn the fix into an address.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "233 S Wacker Dr");
            address.setLocality("Chicago");
            address.setAdminArea("IL");
            address.setCountryName("United States");
            address.setPostalCode("60606");
            return Collections.singletonList(address);
        }
    }

    /** tech1 logs in; the device (the host's part) has its network and GPS location on, online or not. */
    private static AppCompatActivity home(boolean online) throws Exception {
        AppCompatActivity home = Launcher.home("tech1", "Tech1Pass!");
        ShadowLocationManager device = device(home);
        // Both providers are enabled, leaving the app free to choose; which one it listens on is
        // what the tests check.
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (!online) {
            // Clearing the active network info makes the connectivity manager report no network.
            shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        return home;
    }

    private static ShadowLocationManager device(Activity home) {
        return shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
    }

    /** The device finds its place through the provider. */
    private static void fix(Activity home, String provider) {
        // Exactly one update listener must be registered on this provider before the fix is sent:
        // the network provider when online, the GPS provider when offline.
        assertEquals(1, device(home).getLocationUpdateListeners(provider).size());
        Location location = new Location(provider);
        location.setLatitude(41.8781);
        location.setLongitude(-87.6298);
        location.setTime(System.currentTimeMillis());
        device(home).simulateLocation(location);
        // Idling the main looper delivers the location to the listener and runs whatever the app
        // posts in response, such as starting the results screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String mapText(LocationsResultActivity results) {
        Fragment map = results.getSupportFragmentManager().findFragmentById(R.id.display_location_result);
        // An exact class match, so any other fragment in the container, a subclass included, fails
        // the test.
        assertEquals(LocationsMapViewFragment.class, map.getClass());
        return ((TextView) map.getView().findViewById(R.id.txt_locator_content)).getText().toString();
    }

    @Test
    public void theTileOpensTheMapViewOnTheDevicesPlaceTitledLocator() throws Exception {
        AppCompatActivity home = home(true);
        Launcher.tapTile(home, "Locator");
        fix(home, LocationManager.NETWORK_PROVIDER);

        LocationsResultActivity results = (LocationsResultActivity) Launcher.startedBy(home);
        // The text joins the address line, locality, admin area, country and postal code with
        // commas, then adds the fix's latitude and longitude in brackets and a zoom of 5.
        assertEquals("233 S Wacker Dr, Chicago, IL, United States, 60606,  (41.8781, -87.6298) zoom 5", mapText(results));
        TextView header = results.getSupportActionBar().getCustomView().findViewById(R.id.txt_res_locator_header);
        assertEquals("Locator", header.getText().toString());
        // Once the fix arrived, the app removed its listeners from every provider.
        assertTrue(device(home).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void offlineTheGpsFixIsUsed() throws Exception {
        AppCompatActivity home = home(false);
        Launcher.tapTile(home, "Locator");
        fix(home, LocationManager.GPS_PROVIDER);

        // Offline, only a GPS fix is sent, and its coordinates still reach the map text.
        assertTrue(mapText((LocationsResultActivity) Launcher.startedBy(home)).contains("(41.8781, -87.6298)"));
    }

    @Test
    public void cancellingTheLocationRequestOpensNothing() throws Exception {
        AppCompatActivity home = home(true);
        Launcher.tapTile(home, "Locator");
        // The latest dialog is the location request shown after the tap; cancelling it must remove
        // the listeners and start no screen.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(device(home).getLocationUpdateListeners().isEmpty());

        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
