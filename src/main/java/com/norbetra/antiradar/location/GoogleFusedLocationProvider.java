/*
 * Supplies locations through Google Play services' fused provider, started in stages.
 * startLocationUpdates builds a high-accuracy LocationRequest and connects the GoogleApiClient,
 * and onConnected then runs a location-settings check. The check either reports location as
 * disabled or goes on to requestFreshLocation, which subscribes locationCallback and pushes the
 * last cached fix; every fix, streamed or cached, ends in the same LocationUpdateHandler.
 * stopLocationUpdates removes the subscription, cancels a pending settings check and disconnects,
 * while connection loss or failure only marks the provider inactive. GNSS status forwarding
 * mirrors the platform provider, but the LocationManager is looked up on each call.
 */
package com.norbetra.antiradar.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.norbetra.antiradar.NavApplication;

class GoogleFusedLocationProvider extends LocationProvider implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Used for connection state and the settings check; the fused client below carries the actual
	 * location updates.
	 */
	private final GoogleApiClient mGoogleApiClient;
	FusedLocationProviderClient fusedLocationClient;

	/**
	 * Built only in startLocationUpdates when the client is neither connected nor connecting, and
	 * read later by the settings check and the update request.
	 */
	private LocationRequest mLocationRequest;
	/**
	 * Kept so stopLocationUpdates can cancel a settings check that has not answered yet.
	 */
	private PendingResult<LocationSettingsResult> pendingResult;
	private final LocationUpdateHandler mLocationUpdateHandler;

	private GnssStatus.Callback gnssStatusCallback;
	private GpsStatus.Listener gpsStatusListener;
	private LocationManager locationManager;

    GoogleFusedLocationProvider(@NonNull LocationProviderContext context) {
        super(context);

		fusedLocationClient = LocationServices.getFusedLocationProviderClient(NavApplication.get());
		mGoogleApiClient = new GoogleApiClient.Builder(NavApplication.get())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

        mLocationUpdateHandler = new LocationUpdateHandler(context);

		// Forwards only the newest fix of each batch and ignores batches that have none.
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult.getLastLocation() != null)
					mLocationUpdateHandler.onLocationChanged(locationResult.getLastLocation());
			}
		};
	}

	private void requestSettingsCheck() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
			.addLocationRequest(mLocationRequest);
		builder.setAlwaysShow(true);
		pendingResult = LocationServices.SettingsApi.checkLocationSettings(
			mGoogleApiClient, builder.build());

		pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
				// RESOLUTION_REQUIRED marks the provider inactive, reports location disabled and
				// stops here. SETTINGS_CHANGE_UNAVAILABLE marks it inactive but still falls
				// through to requestFreshLocation, as do success and any other code.
				switch (locationSettingsResult.getStatus().getStatusCode()) {
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						setActive(false);
						notifyLocationDisabled();
						return;

					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						setActive(false);
						break;
				}

				requestFreshLocation();
			}
		});
	}

	private void requestFreshLocation() {
		// Returns quietly if the client disconnected while the settings check was pending.
		if (!mGoogleApiClient.isConnected())
			return;

		// Looper.myLooper() ties the callbacks to the looper of the thread running this method.
		if (fusedLocationClient != null)
			fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());

		LocationAnalyzer.INSTANCE.onLocationUpdatesRequested();

		// Delivers the cached fix once, in addition to the stream; a null cached fix is skipped.
		Task<Location> task = fusedLocationClient.getLastLocation();
		task.addOnSuccessListener(new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				if (location != null)
					mLocationUpdateHandler.onLocationChanged(location);
			}
		});
	}

	/**
	 * Makes the same two analyzer calls as onConnectionFailed: record the disabled state, then
	 * recompute.
	 */
	private static void notifyLocationDisabled() {
		LocationAnalyzer.INSTANCE.onLocationDisabled();
		LocationAnalyzer.INSTANCE.updateLocationState();
	}

	@Override
    protected void stopStatusListening() {
        if (Build.VERSION.SDK_INT >= 24) {
            if (gnssStatusCallback != null) {
                // The LocationManager is fetched on every call and null-checked rather than held
                // from construction.
                locationManager = (LocationManager) NavApplication.get().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    try {
                        if (gnssStatusCallback != null)
                            locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                    } catch (SecurityException e) {
                    }
                }
                gnssStatusCallback = null;
            }
        } else {
            locationManager = (LocationManager) NavApplication.get().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                if (gpsStatusListener != null) {
                    try {
                        locationManager.removeGpsStatusListener(gpsStatusListener);
                    } catch (SecurityException e) {
                    }
                    gpsStatusListener = null;
                }
            }
        }
    }

    @Override
    protected void startStatusListening() {
        if (Build.VERSION.SDK_INT >= 24) {
            if (gnssStatusCallback == null) {
                gnssStatusCallback = new GnssStatus.Callback() {
                    @Override
                    public void onFirstFix(int ttffMillis) {
                        LocationAnalyzer.INSTANCE.onGpsFirstFix();
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        LocationAnalyzer.INSTANCE.onGpsSatelliteStatus();
                    }
                };
            }

            locationManager = (LocationManager) NavApplication.get().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    locationManager.registerGnssStatusCallback(gnssStatusCallback);
                } catch (SecurityException e) {
                }
            }
        } else {
            if (gpsStatusListener == null) {
                gpsStatusListener = new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {
                        switch (event) {
                            case GpsStatus.GPS_EVENT_FIRST_FIX:
                                LocationAnalyzer.INSTANCE.onGpsFirstFix();
                                break;

                            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                                LocationAnalyzer.INSTANCE.onGpsSatelliteStatus();
                                break;
                        }
                    }
                };
            }

            locationManager = (LocationManager) NavApplication.get().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    locationManager.addGpsStatusListener(gpsStatusListener);
                } catch (SecurityException e) {
                }
            }
        }
    }

	@Override
	protected void startLocationUpdates() {
		// Only a fresh connect rebuilds the request: if the client is already connected or
		// connecting, a changed update interval is not applied until after stopLocationUpdates.
		// With an interval of 1000 ms, the fastest accepted rate is 500 ms.
		if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
			long interval = LocationAnalyzer.INSTANCE.getUpdateInterval();
			mLocationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, interval)
				.setWaitForAccurateLocation(false)
				.setMinUpdateIntervalMillis(interval / 2)
				.build();
			// connect() is asynchronous, so updates begin only in onConnected, yet the provider is
			// marked active straight away.
			mGoogleApiClient.connect();
			setActive(true);
		} else
			setActive(true);
	}

	@Override
	protected void stopLocationUpdates() {
		// Removal uses the same locationCallback instance that requestFreshLocation registered.
		if (fusedLocationClient != null)
			fusedLocationClient.removeLocationUpdates(locationCallback);

		if (pendingResult != null && !pendingResult.isCanceled())
			pendingResult.cancel();

		mGoogleApiClient.disconnect();
		setActive(false);
	}

	@Override
	public void onConnected(Bundle bundle) {
		requestSettingsCheck();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Only marks the provider inactive; nothing here reconnects or requests updates again.
		setActive(false);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {
		setActive(false);
		LocationAnalyzer.INSTANCE.onLocationDisabled();
		LocationAnalyzer.INSTANCE.updateLocationState();
	}

	/**
	 * Assigned once in the constructor and kept as a field, so registration and removal use the
	 * identical object.
	 */
	LocationCallback locationCallback;
}
