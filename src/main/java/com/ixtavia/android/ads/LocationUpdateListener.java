package com.ixtavia.android.ads;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Takes one fix into the fetcher and then stops listening, so each request leaves no listener
 * behind.
 */
class LocationUpdateListener implements LocationListener {
  final AdFetcher fetcher;
  private final LocationManager manager;

  LocationUpdateListener(AdFetcher fetcher, LocationManager manager) {
    this.fetcher = fetcher;
    this.manager = manager;
  }

  public void onLocationChanged(Location location) {
    // Stored before updateLocation is called, so that call runs with this fix in place.
    fetcher.location = location;
    fetcher.updateLocation();
    // Unregistering after the first fix makes the listener one-shot; later fixes no longer reach
    // the fetcher.
    manager.removeUpdates(this);
  }

  public void onStatusChanged(String provider, int status, Bundle extras) { }

  public void onProviderEnabled(String provider) { }

  public void onProviderDisabled(String provider) { }
}
