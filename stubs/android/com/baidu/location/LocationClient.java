/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the SDK is not served).
 * It hands on to the platform LocationManager: requestLocation() takes the last known location of
 * the enabled providers (GPS first, then network) and delivers it as a BDLocation to the
 * registered listeners on the main thread. Without a known location nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		// The option is kept but never read, so scan interval or coordinate type change nothing
		// here, unlike the SDK.
		this.option = option;
	}

	public void start() {
		// Only sets the flag; results come solely from requestLocation(), whereas the SDK's
		// start() begins locating by itself.
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Returns 0 when a request was made, 1 when the client is not started (as the SDK does).
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		Location last = lastKnownLocation();
		if (last != null) {
			final BDLocation location = new BDLocation();
			// Platform coordinates pass through unconverted, unlike the SDK, which can report its
			// own coordinate systems.
			location.setLatitude(last.getLatitude());
			location.setLongitude(last.getLongitude());
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
						listener.onReceiveLocation(location);
					}
				}
			});
		}
		return 0;
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				if (manager.isProviderEnabled(provider)) {
					Location location = manager.getLastKnownLocation(provider);
					if (location != null) {
						return location;
					}
				}
			} catch (SecurityException e) {
				// no location permission
			} catch (IllegalArgumentException e) {
				// provider not present on this device
			}
		}
		return null;
	}
}
