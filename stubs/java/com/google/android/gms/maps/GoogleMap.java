// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API): draws nothing, keeps and logs
// the markers and the camera position it is given.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final String TAG = "GoogleMap";

    private final UiSettings mUiSettings = new UiSettings();
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        Log.i(TAG, "marker \"" + options.getTitle() + "\" at " + options.getPosition());
    }

    public void clear() {
        mMarkers.clear();
        Log.i(TAG, "markers cleared");
    }

    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.mCameraPosition;
        Log.i(TAG, "camera moved to " + mCameraPosition);
    }

    /**
     * The markers added since the last clear(), in order.
     */
    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    /**
     * The last camera position animated to, or null before any move.
     */
    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
