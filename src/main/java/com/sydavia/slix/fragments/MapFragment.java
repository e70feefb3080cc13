/*
 * Shows one place on a Google map. A factory sets either a street address or coordinates. When the
 * map is ready, the address is geocoded if no coordinates are set, a marker is placed there, the
 * camera animates to it, and the hosting MainActivity's loading indicator is hidden.
 * onSaveInstanceState and onCreate carry the place across recreation, as an address string plus a
 * two-element latitude/longitude array. A location services client is built and connected in
 * onCreate and disconnected in onDestroy, and onActivityResult reconnects it after a connection
 * failure has been resolved. The map is requested again on every onStart.
 */
package com.sydavia.slix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sydavia.slix.MainActivity;
import com.sydavia.slix.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * A {@link SupportMapFragment} subclass. Use the {@link MapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MapFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = "MapFragment";

    /**
     * onActivityResult compares against this request code to recognise the result of the
     * resolution activity started in onConnectionFailed.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private GoogleApiClient mGoogleApiClient;
    private CameraUpdate mUserLocation;

    /**
     * Used only while mLatLng is null; once geocoding succeeds the coordinates take over.
     */
    private String mAddress;
    /**
     * Comes from a factory, from the saved state bundle, or from geocoding mAddress in onMapReady.
     */
    private LatLng mLatLng;
    private GoogleMap mMap;

    public MapFragment() {
    }

    public static MapFragment newInstance(String address) {
        MapFragment fragment = new MapFragment();
        // The factories write fields directly rather than fragment arguments. A fragment the
        // system rebuilds through the empty constructor gets its place back only from the bundle
        // written in onSaveInstanceState.
        fragment.mAddress = address;
        return fragment;
    }

    /**
     * Null or empty strings become "0.0", so newInstance(null, "2.35") yields (0.0, 2.35). A
     * non-numeric string makes Double.parseDouble throw NumberFormatException here.
     */
    public static MapFragment newInstance(String latitude, String longitude) {
        if (latitude == null || latitude.isEmpty()) {
            latitude = "0.0";
        }
        if (longitude == null || longitude.isEmpty()) {
            longitude = "0.0";
        }

        MapFragment fragment = new MapFragment();
        fragment.mLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        return fragment;
    }

    public static MapFragment newInstance(LatLng latLng) {
        MapFragment fragment = new MapFragment();
        fragment.mLatLng = latLng;
        return fragment;
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When Play services offers a resolution, its activity is launched and its outcome arrives
        // in onActivityResult; otherwise only a toast is shown and the client stays unconnected.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_location), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CONNECTION_FAILURE_RESOLUTION_REQUEST:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Only RESULT_OK retries the connection; a cancelled resolution leaves the
                        // client as it was.
                        mGoogleApiClient.connect();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment gets its place back from the saved state.
        if (savedInstanceState != null) {
            mAddress = savedInstanceState.getString("address");
            double[] latLng = savedInstanceState.getDoubleArray("latLng");
            if (latLng != null) {
                mLatLng = new LatLng(latLng[0], latLng[1]);
            }
        }

        // The client is built once per instance, but connect() is called on every onCreate.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The address is written even when null. The coordinate array is written only when
        // coordinates exist, so onCreate's null check then leaves mLatLng null and the address is
        // geocoded again.
        outState.putString("address", mAddress);
        if (mLatLng != null) {
            outState.putDoubleArray("latLng", new double[]{mLatLng.latitude, mLatLng.longitude});
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map may come after the user has left.
        if (getActivity() == null) {
            return;
        }
        mMap = googleMap;

        // Any failure here, such as a geocoder I/O error or no match, is logged, the rest of the
        // steps are skipped and loading is hidden.
        try {
            // Geocode our address if there are no coordinates
            if (mLatLng == null) {
                Geocoder coder = new Geocoder(getContext());
                // Asks for at most one match, so an empty result list makes get(0) throw
                // IndexOutOfBoundsException.
                List<Address> addresses = coder.getFromLocationName(mAddress,1);
                Address location = addresses.get(0);

                // Storing the result means later onMapReady calls and the saved state reuse these
                // coordinates without another geocoder lookup.
                mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }

            // Prepare a marker for our location
            MarkerOptions ourMarker = new MarkerOptions()
                    .title("Our location")
                    .position(mLatLng);
            mMap.addMarker(ourMarker);

            // Prepare a camera position centred on our location
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(mLatLng)
                    .zoom(17)
                    .build();

            // Zoom 17 is close enough to show individual streets around the marker.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // Hide the loading dialog
            ((MainActivity)getActivity()).hideLoading();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            ((MainActivity)getActivity()).hideLoading();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        onConnected(null);
    }
}
