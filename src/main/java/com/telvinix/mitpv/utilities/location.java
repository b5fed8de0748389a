/*
 * Reads the phone's last known position once, in the constructor, taking the newest fix among
 * enabled providers. Latitude and longitude stay 0.0 when no permission or fix is available.
 */
package com.telvinix.mitpv.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Última ubicación conocida del teléfono, que se envía en el campo geo.
 */
public class location {

	private double latitude;
	private double longitude;

	public location(Context context) {
		// Either fine or coarse permission is enough; with neither, nothing is read.
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return;
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			// The newest fix wins; for example, a network fix at time 2000 beats a GPS fix at time
			// 1000.
			if (last != null && (best == null || last.getTime() > best.getTime()))
				best = last;
		}
		if (best != null) {
			latitude = best.getLatitude();
			longitude = best.getLongitude();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
