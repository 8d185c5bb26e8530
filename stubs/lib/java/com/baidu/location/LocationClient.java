// Stand-in for LocationClient of the Baidu location SDK (com.baidu.location), not served on Maven Central:
// start() asks the platform's LocationManager for network fixes (and GPS ones when the option opens GPS) and
// hands each fix on to the registered listeners on the main thread; stop() ends the updates.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener fixes = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation bd = new BDLocation(location);
			for (BDLocationListener l : listeners)
				l.onReceiveLocation(bd);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (option.openGps)
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, fixes, Looper.getMainLooper());
		// A span of 0 here asks for continuous updates, whereas in the Baidu SDK a span under 1000
		// ms means a single fix.
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.scanSpan, 0, fixes, Looper.getMainLooper());
	}

	public void stop() {
		manager.removeUpdates(fixes);
	}
}
