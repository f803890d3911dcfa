/*
 * Gets a current location fix and turns it into an address. onRequestCurrentLocation registers
 * this object for updates from the network provider when internet is available and that provider
 * is enabled; otherwise it tries GPS after ConnectionManager's GPS check, optionally showing a
 * cancelable spinner. Each onLocationChanged call geocodes the fix twice, once into a comma-joined
 * string and once into an Address list. Each geocode removes the update registration and closes
 * the spinner, which stops further fixes after a non-null one. Cancelling the spinner stops
 * updates and sets isForceFullCancel, which later results pass to the listener.
 */
package com.selvimex.androidutils.mzlocationhandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.networkconnection.ConnectionManager;

import java.util.List;
import java.util.Locale;

public class MZLocaionManager implements LocationListener {
	
	AppCompatActivity activity;
	Bundle bundle;
	MZLocationListener mzLocationListener;
	LocationManager locationManager;
	ProgressDialog progressDialog;
	/**
	 * Set only by the boolean overload and kept for later calls of the no-argument overload.
	 */
	boolean showProgressDialog=false;
	/**
	 * Once the spinner is cancelled this is never reset, so every later result from this object
	 * reports a cancel.
	 */
	boolean isForceFullCancel=false;
	

	public MZLocaionManager(AppCompatActivity activity, Bundle bundle, MZLocationListener mzLocationListener) {
		this.activity = activity;
		this.bundle = bundle;
		this.mzLocationListener = mzLocationListener;
	}
	
	public void onRequestCurrentLocation(boolean showdilaog){
		this.showProgressDialog = showdilaog;
		onRequestCurrentLocation();
	}
	
	/**
	 * If neither provider can be registered, nothing is requested, no spinner is shown and the
	 * listener is never called.
	 */
	public void onRequestCurrentLocation(){
		locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			boolean registered = false;
			if (ConnectionManager.getInstance().isInternetAvailable(activity) 
					&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				
				// A minimum time and distance of 0 ask for fixes as often as the provider supplies
				// them; the removal done during geocoding limits delivery to roughly one.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,this);
				registered = true;

			} else if(ConnectionManager.getInstance().isGpsEnableDialog(activity, bundle)) {
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
					registered = true;
				}
			}
			
			// The dialog is shown only when a provider was registered.
			if (showProgressDialog && registered) {
				showProgressDialog(activity);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Both callbacks get the same fix. The string lookup runs first and already removes
		// updates and closes the spinner; the list lookup then geocodes the same point again.
		mzLocationListener.onRecieveCurrentLocation(getAddreessByUsinglocation(location),location);
		mzLocationListener.onRecieveCurrentAdrdressLocation(getAddreessesByUsinglocation(location),location,isForceFullCancel);
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * This method gives multiple addresses
	 */
	public List<Address> getAddreessesByUsinglocation(Location location){
		// Returns null for a null location, a missing geocoder or a geocoding exception; because
		// one result is requested, the list holds at most one address.
		List<Address> addresses=null;
		if (location != null) {
		Double lattitude = location.getLatitude();
		Double longitude = location.getLongitude();
		Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
		// Without a geocoder backend, updates are still removed and the spinner closed, so it does
		// not stay on screen.
		if (geocoder.isPresent()) {
			try {
				addresses = geocoder.getFromLocation(lattitude, longitude, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Cleanup runs whether geocoding succeeds or throws.
				locationManager.removeUpdates(this);
				closeProgressDialog();
			}
		}else {
			locationManager.removeUpdates(this);
			closeProgressDialog();
		}
		}
		return addresses;
	}

	public String getAddreessByUsinglocation(Location location) {
		// Starts as "latitude,longitude", for example 12.5,77.25, so a failed or empty geocode
		// still returns the coordinates.
		StringBuilder stringBuilder = new StringBuilder();
		if (location != null) {
			Double lattitude = location.getLatitude();
			Double longitude = location.getLongitude();
			stringBuilder.append(lattitude);
			stringBuilder.append("," + longitude);
			Log.d("CC#"+MZLocaionManager.class, " lattitude, longitude:"+ stringBuilder.toString());
			Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
			if (geocoder.isPresent()) {
				try {
					List<Address> addresses = geocoder.getFromLocation(
							lattitude, longitude, 1);
					if (addresses != null && addresses.size()>0  && addresses.get(0) != null) {
						// Replaces the coordinates with the address parts. Each non-null part is
						// followed by ", ", so a result with only locality Pune and country India
						// gives "Pune, India, ".
						stringBuilder = new StringBuilder();
						stringBuilder.append(addresses.get(0)
								.getAddressLine(0) != null ? (addresses
										.get(0).getAddressLine(0) + ", ") : "");
						stringBuilder.append(addresses.get(0).getLocality() != null ? (addresses
								.get(0).getLocality() + ", ") : "");
						stringBuilder.append(addresses.get(0).getAdminArea() != null ? (addresses
								.get(0).getAdminArea() + ", ") : "");
						stringBuilder.append(addresses.get(0).getCountryName() != null ? (addresses
								.get(0).getCountryName() + ", ") : "");
						stringBuilder.append(addresses.get(0).getPostalCode() != null ? (addresses
								.get(0).getPostalCode() + ", ") : "");
						stringBuilder.append(addresses.get(0).getFeatureName() != null ? (addresses
								.get(0).getFeatureName() + ", ") : "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					locationManager.removeUpdates(this);
					closeProgressDialog();
				}
			} else {
				locationManager.removeUpdates(this);
				closeProgressDialog();
			}
		}
		return stringBuilder.toString();
	}

	private void showProgressDialog(AppCompatActivity activity){
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Fetching Address Please wait...");
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Lets the user cancel with the back key, which fires the cancel listener below; that
		// listener stops updates but never calls mzLocationListener.
		progressDialog.setCancelable(true);
		progressDialog.show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isForceFullCancel=true;
				locationManager.removeUpdates(MZLocaionManager.this);
			}
		});
	}
	/**
	 * Errors while dismissing are swallowed, and the reference is always cleared so a later
	 * request creates a fresh dialog.
	 */
	private void closeProgressDialog(){
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception exception) {
		} finally {
			progressDialog = null;
		}
	}
}
