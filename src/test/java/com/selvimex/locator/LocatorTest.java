package com.selvimex.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.mzlocationhandler.MZLocaionManager;
import com.selvimex.androidutils.mzlocationhandler.MZLocationListener;
import com.selvimex.locator.activity.LocationsResultActivity;
import com.selvimex.locator.fragment.LocationDetailsFragment;
import com.selvimex.locator.fragment.LocationsMapViewFragment;
import com.selvimex.locator.fragment.LocatorHelpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The current-location helper and the locator results screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = LocatorTest.ShadowPresentGeocoder.class)
public class LocatorTest {

    /** The device's geocoder: present, answering the address set here. */
    @Implements(Geocoder.class)
    public static class ShadowPresentGeocoder {
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** What the helper's listener heard. */
    private static class Heard implements MZLocationListener {
        final List<String> addressTexts = new ArrayList<>();
        List<Address> addresses;

        @Override
        public void onRecieveCurrentLocation(String address, Location location) {
            addressTexts.add(address);
        }

        @Override
        public void onRecieveCurrentAdrdressLocation(List<Address> addresses, Location location, boolean cancelled) {
            this.addresses = addresses;
        }
    }

    private static Location fix(String provider) {
        Location location = new Location(provider);
        location.setLatitude(41.8781);
        location.setLongitude(-87.6298);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private Heard requestLocation(boolean online, String expectedProvider) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "233 S Wacker Dr");
        address.setLocality("Chicago");
        address.setAdminArea("IL");
        address.setCountryName("United States");
        address.setPostalCode("60606");
        ShadowPresentGeocoder.addresses = Collections.singletonList(address);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        if (!online) {
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(locationManager);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Heard heard = new Heard();
        new MZLocaionManager(activity, new Bundle(), heard).onRequestCurrentLocation(false);
        assertEquals(1, shadow.getLocationUpdateListeners(expectedProvider).size());
        shadow.simulateLocation(fix(expectedProvider));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
        return heard;
    }

    @Test
    public void onlineTheNetworkFixComesWithItsAddressAndUpdatesStop() {
        Heard heard = requestLocation(true, LocationManager.NETWORK_PROVIDER);
        assertEquals(Collections.singletonList("233 S Wacker Dr, Chicago, IL, United States, 60606, "), heard.addressTexts);
        assertEquals("Chicago", heard.addresses.get(0).getLocality());
    }

    @Test
    public void offlineTheGpsProviderIsUsed() {
        Heard heard = requestLocation(false, LocationManager.GPS_PROVIDER);
        assertEquals(1, heard.addressTexts.size());
    }

    private LocationsResultActivity openResults(String srcFragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationsResultActivity.class);
        intent.putExtra("srcFragment", srcFragment);
        intent.putExtra("typeOfLocator", "Dealer Locator");
        intent.putExtra("searched_location", "Chicago, IL");
        intent.putExtra("searched_lattitude", "41.8781");
        intent.putExtra("searched_longitude", "-87.6298");
        intent.putExtra("selectedCategory", "Service");
        intent.putExtra("selected_res_location",
                "[{\"name\":\"North Ridge Service\",\"latitude\":\"41.9\",\"longitude\":\"-87.65\"}]");
        intent.putExtra("zoomlevel", 9);
        LocationsResultActivity activity = Robolectric.buildActivity(LocationsResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String shownText(Fragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.txt_locator_title)).getText() + "\n"
                + ((TextView) fragment.getView().findViewById(R.id.txt_locator_content)).getText();
    }

    @Test
    public void theResultsOpenTheFragmentNamedBySrcFragmentWithThePlaceAndCoordinates() {
        String[] sources = {"LocatorHelpFragment", "OverViewFragment", "MapViewFragment"};
        Class<?>[] shown = {LocatorHelpFragment.class, LocationDetailsFragment.class, LocationsMapViewFragment.class};
        for (int i = 0; i < sources.length; i++) {
            LocationsResultActivity activity = openResults(sources[i]);
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.display_location_result);
            assertEquals(shown[i], fragment.getClass());
            assertTrue(shownText(fragment), shownText(fragment).contains("Chicago, IL"));
            TextView header = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.txt_res_locator_header);
            assertEquals("Dealer Locator", header.getText().toString());
        }
        String map = shownText(openResults("").getSupportFragmentManager().findFragmentById(R.id.display_location_result));
        assertTrue(map, map.contains("Chicago, IL (41.8781, -87.6298) zoom 9"));
        assertTrue(map, map.contains("North Ridge Service (41.9, -87.65)"));
    }

    @Test
    public void theForcePortraitFeatureLocksThePortraitOrientation() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, openResults("").getRequestedOrientation());
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", 0).edit()
                .putString("app_properties", "{\"features\":[\"FEATURE_FORCE_ENABLE_PORTRAIT\"]}").commit();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openResults("").getRequestedOrientation());
    }
}
