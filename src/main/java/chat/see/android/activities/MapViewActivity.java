/*
 * Shows a contact's address as a marker on a Google map. onCreate reads the intent extras, and
 * initialiseViews asks for the map asynchronously; once onMapReady stores the map, it runs
 * GeocoderTask on the address text. The task makes up to three geocoder queries off the main
 * thread, shortening the address with splitAddressIfLocationNotFound after each miss, and records
 * in canFindExactLocation whether the first query matched. onPostExecute then warns when nothing
 * or only an approximate match was found, clears the map and centres it on the first result
 * through moveToEnterpriseLocation.
 */
package chat.see.android.activities;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import chat.see.android.R;
import chat.see.android.application.SeeChat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class MapViewActivity extends AppCompatActivity implements OnMapReadyCallback {

    //Used Keys
    public static final String CONTACT_NAME = "contact_name";
    public static final String CONTACT_LOCATION = "contact_location";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";


    private String contactName;
    private String contactLocation;
    private String latitude;
    private String longitude;
    private GoogleMap mMap;
    private ImageView mBackBtn;

    private SupportMapFragment mapFragment;
    /**
     * Written by GeocoderTask in the background and read in its onPostExecute, which AsyncTask
     * runs after doInBackground returns. It is true only when the full address matched on the
     * first query.
     */
    private boolean canFindExactLocation = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mapview);


        contactName = getIntent().getStringExtra(CONTACT_NAME);
        contactLocation = getIntent().getStringExtra(CONTACT_LOCATION);
        latitude = getIntent().getStringExtra(LATITUDE);
        longitude = getIntent().getStringExtra(LONGITUDE);

        initialiseViews();
        bindEvents();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Must be set before the geocoder task starts, because onPostExecute and
        // moveToEnterpriseLocation draw on this map.
        mMap = map;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // The location is always resolved from the address text
        Log.d("SEECHAT", "lat,lng not available");
        new GeocoderTask().execute(contactLocation);
    }

    private void moveToEnterpriseLocation(double lat, double lon, String address) {
        LatLng location = new LatLng(lat, lon);
        // The marker is titled with the contact's own address text, not the geocoder's result.
        mMap.addMarker(new MarkerOptions().position(location).title(contactLocation));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lon)) // Sets the center of the map to location user
                .zoom(12) // Sets the zoom
                .build(); // Creates a CameraPosition from the builder
        // animateCamera pans from the current view to the new centre at zoom 12 instead of jumping
        // there.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    private void bindEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen and returns to the one that opened it.
                MapViewActivity.this.finish();
            }
        });
    }

    private void initialiseViews() {
        mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map);
        mBackBtn = (ImageView) findViewById(R.id.mapview_back_button);
        mapFragment.getMapAsync(this);
        // A new screen starts as not exact until the first geocoder query succeeds.
        canFindExactLocation = false;
    }

    /**
     * Builds a shorter, looser query by dropping leading comma-separated parts: with more than
     * four parts it drops two, with three or four it drops one, and with two or fewer it strips
     * every digit. For example, "12 Main St, Block 2, Town, Region, Country" (five parts) becomes
     * " Town,  Region,  Country": Arrays.toString rejoins the parts with ", ", so the leading
     * spaces double, and substring removes its brackets.
     */
    private String splitAddressIfLocationNotFound(String location) {
        String[] arrLocation = location.split(",");
        String newLocationString;
        if (arrLocation.length > 4) {
            String[] newLocation = Arrays.copyOfRange(arrLocation, 2, arrLocation.length);
            String locationStr = Arrays.toString(newLocation);
            newLocationString = locationStr.substring(1, locationStr.length() - 1);
        } else if (arrLocation.length > 2) {
            String[] newLocation = Arrays.copyOfRange(arrLocation, 1, arrLocation.length);
            String locationStr = Arrays.toString(newLocation);
            newLocationString = locationStr.substring(1, locationStr.length() - 1);
        } else {
            // Example: "Main St 12, Town" becomes "Main St , Town".
            newLocationString = location.replaceAll("\\d", "");
        }
        return newLocationString;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_enterprise_map_activity));
    }

    // An AsyncTask class for accessing the GeoCoding Web Service
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>> {

        /**
         * Position of the chosen result, set in onPostExecute.
         */
        LatLng latLng = null;

        @Override
        protected List<Address> doInBackground(String... locationName) {
            // Creating an instance of Geocoder class
            Geocoder geocoder = new Geocoder(getBaseContext());
            List<Address> addresses = null;
            try {
                // Getting a maximum of 3 Address that matches the input text
                addresses = geocoder.getFromLocationName(locationName[0], 3);

                Log.d("SEECHAT", "address_try_1: " + locationName[0]);

                // A null or empty list counts as a miss. Each retry feeds the previous shortened
                // string back into splitAddressIfLocationNotFound, so the third query is shorter
                // still.
                if (addresses == null || addresses.size() == 0) {
                    String newLocationString = splitAddressIfLocationNotFound(locationName[0]);
                    Log.d("SEECHAT", "address_try_2: " + newLocationString);
                    if (newLocationString != null) {
                        addresses = geocoder.getFromLocationName(newLocationString, 3);
                        if (addresses == null || addresses.size() == 0) {
                            newLocationString = splitAddressIfLocationNotFound(newLocationString);
                            Log.d("SEECHAT", "address_try_3: " + newLocationString);
                            if (newLocationString != null) {
                                addresses = geocoder.getFromLocationName(newLocationString, 3);
                            }
                        }
                    }
                    Log.i("SEECHAT", "map location found: " + (addresses == null ? 0 : addresses.size()));
                    // A result reached through a shortened query is treated as approximate, and so
                    // is no result at all.
                    canFindExactLocation = false;
                }else{
                    canFindExactLocation = true;
                }
            } catch (IOException e) {
                // On an I/O failure the list held so far is returned, which is null or empty at
                // every call here, so onPostExecute shows the location error.
                e.printStackTrace();
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // Nothing was found, so the map is left as it was.
            if (addresses == null || addresses.size() == 0) {
                Toast.makeText(getBaseContext(), R.string.mapview_location_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // An approximate match is still shown, but with a warning.
            if(!canFindExactLocation){
                Toast.makeText(getBaseContext(), R.string.mapview_exactlocation_error, Toast.LENGTH_SHORT).show();
            }
            // Clears all the existing markers on the map
            mMap.clear();
            // Only the first matching address is shown
            Address address = addresses.get(0);
            latLng = new LatLng(address.getLatitude(), address.getLongitude());
            // The first address line is used only when the address has more than one line, that
            // is, when its maximum line index is above 0.
            String addressText = String.format("%s, %s",
                    address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
                    address.getCountryName());
            // Adding Marker on the Google Map
            moveToEnterpriseLocation(latLng.latitude, latLng.longitude, addressText);

        }
    }
}
