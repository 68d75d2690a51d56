/*
 * Runs the business directory screen. onCreate gets the LocationManager, binds the search field
 * and adds the fragment on first creation, and typing is forwarded to whatever callback is held in
 * the static field. Location goes through bindLocation: permission first, then an enabled
 * provider, then requestLocation, which uses the last known fix or one single update. Either way
 * onLocationFound stores curLocation and broadcasts CURRENT_LOCATION_FOUND.
 * onRequestPermissionsResult calls bindLocation again once the permission is granted, and
 * onDestroy drops any update still pending.
 */
package chat.see.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import chat.see.android.R;
import chat.see.android.application.Constants;
import chat.see.android.application.SeeChat;
import chat.see.android.callbacks.SearchTextChangeCallBack;
import chat.see.android.fragments.EnterpriseContactsFragment;

/**
 * Business directory search. The search field's text goes to the callback the hosted
 * EnterpriseContactsFragment registers; the current location comes from the framework
 * LocationManager and is announced through local broadcasts.
 */
public class EnterpriseContactsActivity extends ToolbarActivity {

    /**
     * The fragment listens for the location broadcasts only while this is true. There are no Play
     * services here, the framework LocationManager serves the location, so it stays true.
     */
    public static boolean googlePlayServiceAvailable = true;
    /**
     * Held statically, so it stays registered across activity instances until it is replaced;
     * while it is null, search typing goes nowhere.
     */
    private static SearchTextChangeCallBack searchTextChangeCallBack;
    /**
     * Lets onRequestPermissionsResult tell this permission request apart from any other.
     */
    private static final int REQ_LOCATION = 333;

    /**
     * Stays null until onLocationFound runs; checkLocationEnabled uses that null to decide whether
     * a fetch is still needed.
     */
    public Location curLocation;
    private LocationManager mLocationManager;

    /**
     * Only onLocationChanged acts: the single update asked for in requestLocation arrives here and
     * takes the same path as a last known fix.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocationFound(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void setSearchTextChangeListener(SearchTextChangeCallBack callBack) {
        searchTextChangeCallBack = callBack;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_contacts);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        setUpActionBar(getResources().getString(R.string.my_directory));
        bindSearchField();

        // Skipped on restore, where the fragment manager already brings the fragment back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.enterprise_contacts_container, new EnterpriseContactsFragment())
                    .commit();
        }
    }

    private void bindSearchField() {
        EditText searchField = (EditText) findViewById(R.id.enterprise_search_et);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // All three watcher hooks check for null, so typing before any callback is
                // registered is simply ignored.
                if (searchTextChangeCallBack != null)
                    searchTextChangeCallBack.beforeTextChanged();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchTextChangeCallBack != null)
                    searchTextChangeCallBack.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchTextChangeCallBack != null)
                    searchTextChangeCallBack.afterTextChanged(s.toString());
            }
        });
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null when both the network and the GPS provider are off.
     */
    private String getEnabledProvider() {
        // Network is preferred when both providers are on; with only GPS enabled this returns
        // GPS_PROVIDER.
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return LocationManager.NETWORK_PROVIDER;
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return LocationManager.GPS_PROVIDER;
        return null;
    }

    /**
     * The location button: asks for the permission, or for location to be switched on, and then
     * fetches the current location.
     */
    public void bindLocation() {
        // The branches run in order. Without the permission, the system dialog is shown and its
        // answer returns through onRequestPermissionsResult, which calls this again. With the
        // permission but no provider on, the location settings screen opens. Only when both hold
        // is a location requested.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_LOCATION);
        } else if (getEnabledProvider() == null) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            requestLocation();
        }
    }

    /**
     * Broadcasts whether location is on. When it is on and allowed but not yet known, it is
     * fetched.
     */
    public void checkLocationEnabled() {
        String provider = getEnabledProvider();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(provider != null ? Constants.LOCATION_ENABLED : Constants.LOCATION_DISABLED));
        // Fetches at most until a fix is stored; after that, later calls only broadcast the
        // enabled or disabled state.
        if (provider != null && curLocation == null && hasLocationPermission()) {
            requestLocation();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocation() {
        // Checks again because location can be switched off between the caller's check and this
        // call.
        String provider = getEnabledProvider();
        if (provider == null)
            return;
        Location lastKnown = mLocationManager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            onLocationFound(lastKnown);
        } else {
            // A null Looper delivers the callback on the calling thread's looper, here the main
            // thread.
            mLocationManager.requestSingleUpdate(provider, mLocationListener, null);
        }
    }

    private void onLocationFound(Location location) {
        curLocation = location;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.CURRENT_LOCATION_FOUND));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the real permission state rather than grantResults, so a denial ends here without
        // asking again.
        if (requestCode == REQ_LOCATION && hasLocationPermission()) {
            bindLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_contacts_activity));
    }

    @Override
    protected void onDestroy() {
        // Removing the listener keeps a still-pending single update from reaching a destroyed
        // activity.
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }
}
