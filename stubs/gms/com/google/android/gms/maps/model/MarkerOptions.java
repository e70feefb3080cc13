// Google Play services stand-in.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private String mTitle;
    private LatLng mPosition;

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Accepts null, which Play services rejects.
     */
    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
