// Google Play services stand-in.
package com.google.android.gms.location;

public class LocationServices {

    public static final Object API = new Object();
}
