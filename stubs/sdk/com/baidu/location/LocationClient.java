// Stand-in for the Baidu location SDK (a location device, not available here): delivers the position of the System property piaoshu.location ("lat,lon").
package com.baidu.location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable deliver = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** The first fix is posted to the main thread at once. */
	public void start() {
		if (!started) {
			started = true;
			main.post(deliver);
		}
	}

	public void stop() {
		started = false;
		main.removeCallbacks(deliver);
	}

	/** A GPS fix (61) at piaoshu.location, or a failed one (62, at 4.9E-324) without a usable setting. */
	private static BDLocation locate() {
		String setting = System.getProperty("piaoshu.location");
		if (setting != null) {
			String[] parts = setting.split(",");
			if (parts.length == 2) {
				try {
					return new BDLocation(61, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
				} catch (NumberFormatException e) {
					// falls through to a failed fix
				}
			}
		}
		return new BDLocation(62, Double.MIN_VALUE, Double.MIN_VALUE);
	}
}
