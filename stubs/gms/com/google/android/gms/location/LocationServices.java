// Google Play services stand-in: names the location API.
package com.google.android.gms.location;

public class LocationServices {

    public static final Object API = new Object();
}
