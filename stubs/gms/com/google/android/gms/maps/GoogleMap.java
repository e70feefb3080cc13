// Google Play services stand-in: writes markers and camera as text in the map's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private final TextView mView;

    GoogleMap(TextView view) {
        mView = view;
    }

    public void addMarker(MarkerOptions options) {
        mView.append("Marker \"" + options.getTitle() + "\" at " + options.getPosition() + "\n");
    }

    public void animateCamera(CameraUpdate update) {
        CameraPosition position = update.mCameraPosition;
        mView.append("Camera at " + position.target + ", zoom " + position.zoom + "\n");
    }
}
