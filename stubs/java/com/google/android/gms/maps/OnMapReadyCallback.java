// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps Android API); only what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
