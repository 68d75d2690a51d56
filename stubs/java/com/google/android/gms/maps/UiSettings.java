// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API); only what the app calls.
package com.google.android.gms.maps;

import android.util.Log;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        Log.i("GoogleMap", "my-location button enabled: " + enabled);
    }
}
