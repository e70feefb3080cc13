// Google Play services stand-in.
package com.google.android.gms.maps.model;

public class CameraPosition {

    public LatLng target;
    public float zoom;

    public static class Builder {
        private final CameraPosition mPosition = new CameraPosition();

        public Builder target(LatLng target) {
            mPosition.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mPosition.zoom = zoom;
            return this;
        }

        /**
         * Returns one shared object; later setter calls change it.
         */
        public CameraPosition build() {
            return mPosition;
        }
    }
}
