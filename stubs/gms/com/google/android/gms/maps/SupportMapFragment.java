// Google Play services stand-in: its view is a text view where the map writes.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opaque and clickable, as a map is.
        TextView view = new TextView(getContext());
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);
        return view;
    }

    /** Hands the map over once the view is attached. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        final TextView view = (TextView) getView();
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(new GoogleMap(view));
            }
        });
    }
}
