/*
 * Obtains a device location and reports it to a caller-supplied Handler as Messages whose what is
 * a ProcessMessage ordinal. ProcessLBS posts LOADING and a delayed TIMEOUT, then asks the fused
 * location API of a GoogleApiClient for updates, connecting first when the client is not
 * connected, after which onConnected starts them. If the client fails to connect, it falls back to
 * one LocationManager update from a provider picked by chooseProvider. Each result path clears the
 * Handler's pending messages, which cancels TIMEOUT, before sending LOCATION_UPDATE or
 * GPS_NOT_ENABLED. SetHandler must be called first, or results are dropped.
 */
package com.fendevan.storeapp.general.engine;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class StoreAppLBSEngine implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * The ordinals are the codes receivers see in Message.what: NONE 0, LOADING 1, LOCATION_UPDATE
	 * 2, GPS_NOT_ENABLED 3, TIMEOUT 4. Reordering the constants changes those codes.
	 */
	public enum ProcessMessage{
		NONE,
		LOADING,
		LOCATION_UPDATE,
		GPS_NOT_ENABLED,
		TIMEOUT
	};
	
	public enum USELBS {
		USE_AUTO,
		USE_GPS,
		USE_NET,
	};
	
	public static StoreAppLBSEngine instance;
	
	private ProcessMessage processState;
	
	private HandlerThread mParseDataThread;
	private Handler mWorkHandler;
	
	private Handler outerHandler;
	
	private USELBS lbsChoosed;
	
	/**
	 * This is overwritten on every GetInstance call but read only by the constructor, so only the
	 * first caller's context is used for the LocationManager and the client.
	 */
	private static Context context;
	
	/**
	 * Set by updateLBS. The status, provider-disabled and last-known-location paths read it.
	 */
	private String lastProvider;
	private LocationManager locationManager;
	
	private boolean isGpsLBSEnabled;
	private boolean isNetLBSEnabled;
	
	private LocationRequest mLocationRequest;	
	private GoogleApiClient mLocationClient;
	private GPLocationListener mGPLocationListener;
	
	/**
	 * True after onConnected and false after InterruptLBS. It decides whether the last known
	 * location comes from the fused API or from LocationManager.
	 */
	private boolean isLocationConnected;
	
	/**
	 * Returns the single shared engine, building it on first use.
	 */
	public static StoreAppLBSEngine GetInstance(Context appcontext) {
		context = appcontext;
		if (instance != null) {
			return instance;
		}
		return instance = new StoreAppLBSEngine();
	}
	
	private StoreAppLBSEngine() {
		mParseDataThread = null;
		mWorkHandler = null;
		
		mParseDataThread = new HandlerThread(this.toString());
		mParseDataThread.start();
		mWorkHandler = new Handler(mParseDataThread.getLooper());
		processState = ProcessMessage.NONE;
		
		outerHandler = null;
		
		lbsChoosed = USELBS.USE_AUTO;
		
		isLocationConnected = false;
		
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		mLocationRequest = LocationRequest.create();
		// High accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// 60 seconds interval.
		mLocationRequest.setInterval(60*1000);
		// 60 seconds fastest interval.
		mLocationRequest.setFastestInterval(60*1000);
		mGPLocationListener = new GPLocationListener();
		mLocationClient = new GoogleApiClient.Builder(
				context.getApplicationContext())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		// Connecting is asynchronous: onConnected or onConnectionFailed follows later. Because of
		// this, fused updates start on connection even before ProcessLBS is called.
		mLocationClient.connect();
		
	}
	
	public void SetHandler(Handler handler) {
		outerHandler = handler;
	}
	
	public Handler GetHandler() {
		return outerHandler;
	}
	
	public static Criteria createCoarseCriteria() {
	    Criteria c = new Criteria();
	    c.setAccuracy(Criteria.ACCURACY_COARSE);
	    c.setAltitudeRequired(false);
	    c.setBearingRequired(false);
	    c.setSpeedRequired(false);
	    c.setCostAllowed(true);
	    c.setPowerRequirement(Criteria.POWER_LOW);
	    return c;
	}
	
	/**
	 * The TIMEOUT is due 20000 ms, that is 20 s, later unless a result path clears the Handler
	 * first.
	 */
	public void ProcessLBS() {
		if(outerHandler != null) {
			outerHandler.sendEmptyMessage(ProcessMessage.LOADING.ordinal());
			//in case we never get any location message.
			outerHandler.sendEmptyMessageDelayed(ProcessMessage.TIMEOUT.ordinal(), 20000);
		}
		processState = ProcessMessage.LOADING;
		updateLBSwithLocationclient();
	}
	
	/**
	 * After this, the next ProcessLBS finds the client disconnected and reconnects it, and
	 * onConnected restarts updates.
	 */
	public void InterruptLBS() {
		locationManager.removeUpdates(this);
		isLocationConnected = false;
		if(mLocationClient.isConnected() || mLocationClient.isConnecting()) {
			mLocationClient.disconnect();
		}
	}
	
	/**
	 * Also refreshes the two provider-enabled flags. In AUTO mode with either provider on, the
	 * result is the best enabled provider for coarse criteria, which can be null. In every other
	 * case the result is "network" unless GPS is chosen and enabled, giving "gps". For example,
	 * AUTO with both providers off, or USE_GPS with GPS off, still returns "network".
	 */
	public String chooseProvider() {		
		String provider = "network";
		isGpsLBSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetLBSEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if(lbsChoosed == USELBS.USE_AUTO) {
			if(isGpsLBSEnabled || isNetLBSEnabled) {
				// getBestProvider may return null when no enabled provider matches, and updateLBS
				// treats that as no provider.
				provider = locationManager.getBestProvider(createCoarseCriteria(), true);
			}
		} else {
			if(lbsChoosed == USELBS.USE_GPS && isGpsLBSEnabled) {
				provider = LocationManager.GPS_PROVIDER;
			}
		}
		
		return provider;
	}
	
	private void updateLBS() {
		lastProvider = chooseProvider();
		// A null or empty provider name is treated as no provider and reported as GPS_NOT_ENABLED.
		if(lastProvider == null || lastProvider.isEmpty()) {
			if(outerHandler != null) {
				//cancel timeout message
				outerHandler.removeCallbacksAndMessages(null);
				Message retmsg = Message.obtain();
				retmsg.what = ProcessMessage.GPS_NOT_ENABLED.ordinal();
				retmsg.obj = lastProvider == null ? null : locationManager.getLastKnownLocation(lastProvider);
				outerHandler.sendMessage(retmsg);								
			}
			processState = ProcessMessage.NONE;
		} else {
			Criteria mCriteria = new Criteria();
			try {
				// A SecurityException, such as one raised when location permission is missing, is
				// reported as GPS_NOT_ENABLED with no location.
				locationManager.requestSingleUpdate(lastProvider, this, null);
			} catch (SecurityException e) {
				if(outerHandler != null) {
					//cancel timeout message
					outerHandler.removeCallbacksAndMessages(null);
					Message retmsg = Message.obtain();
					retmsg.what = ProcessMessage.GPS_NOT_ENABLED.ordinal();
					retmsg.obj = null;
					outerHandler.sendMessage(retmsg);								
				}
			}
			processState = ProcessMessage.LOADING;
		}
	}
	
	public void setLBSType(USELBS type) {
		lbsChoosed = type;
	}
	
	public USELBS getLBSType() {
		return lbsChoosed;
	}
	
	/**
	 * Gives null when the client is not connected and no provider has been chosen yet.
	 */
	public Location getGoogleServiceLastKnownLocation() {
		Location current = null;
		if(!isLocationConnected && lastProvider != null) {
			current = locationManager.getLastKnownLocation(lastProvider);
		}
		if(isLocationConnected) {
			current = LocationServices.FusedLocationApi
				.getLastLocation(mLocationClient);
		} 
		
		return current;
	}
	
	/**
	 * Clearing the static instance lets the next GetInstance build a new engine.
	 */
	@Override
	protected void finalize() throws Throwable {
		mLocationClient.disconnect();
		mParseDataThread.interrupt();
		mParseDataThread = null;
		instance = null;
	}

	/**
	 * Receives the LocationManager fix requested by updateLBS.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if(outerHandler != null) {
			//cancel timeout message
			outerHandler.removeCallbacksAndMessages(null);
			Message retmsg = Message.obtain();
			retmsg.what = ProcessMessage.LOCATION_UPDATE.ordinal();
			retmsg.obj = location;
			outerHandler.sendMessage(retmsg);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if(status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
			if(outerHandler != null) {
				//cancel timeout message
				outerHandler.removeCallbacksAndMessages(null);
				// The last known location is sent as the result.
				Message retmsg = Message.obtain();
				retmsg.what = ProcessMessage.LOCATION_UPDATE.ordinal();
				// The last known location may be null, and it is still sent as a LOCATION_UPDATE.
				retmsg.obj = locationManager.getLastKnownLocation(lastProvider);
				outerHandler.sendMessage(retmsg);
			}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {		
		// Choosing the provider again and requesting a fresh single update.
		updateLBS();
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Only the provider currently in use matters, and its name is compared ignoring case.
		if(lastProvider.equalsIgnoreCase(provider)) {
			if(outerHandler != null) {
				//cancel timeout message
				outerHandler.removeCallbacksAndMessages(null);
				outerHandler.sendEmptyMessage(ProcessMessage.GPS_NOT_ENABLED.ordinal());
				
			}
		} 
	}

	/**
	 * Implementation of {@link com.google.android.gms.location.LocationListener}.
	 */
	private final class GPLocationListener implements
			com.google.android.gms.location.LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// Removing fused updates after the first fix means each request yields one fix,
			// instead of one every 60 s.
			if(mLocationClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mLocationClient, mGPLocationListener);
			}

			if(outerHandler != null) {
				//cancel timeout message
				outerHandler.removeCallbacksAndMessages(null);
				Message retmsg = Message.obtain();
				retmsg.what = ProcessMessage.LOCATION_UPDATE.ordinal();
				retmsg.obj = location;
				outerHandler.sendMessage(retmsg);
			}
		}
	}
	
	/**
	 * When both providers are off, GPS_NOT_ENABLED is sent, but the fused request below still goes
	 * ahead.
	 */
	private void updateLBSwithLocationclient() {
		isGpsLBSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetLBSEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if(!isGpsLBSEnabled && !isNetLBSEnabled) {
			if(outerHandler != null) {
				//cancel timeout message
				outerHandler.removeCallbacksAndMessages(null);
				outerHandler.sendEmptyMessage(ProcessMessage.GPS_NOT_ENABLED.ordinal());								
			}
		}
		if(mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mLocationClient, mLocationRequest, mGPLocationListener);
		} else {
			mLocationClient.connect();
		}
	}

	/**
	 * Without the fused client, the engine falls back to a LocationManager single update.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		updateLBS();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		isLocationConnected = true;
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mLocationClient, mLocationRequest, mGPLocationListener);
	}

	/**
	 * Nothing is done here, so isLocationConnected stays true while the connection is suspended.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		
	}
}
