// Stand-in for the Google Maps Android API v2 (not served by any registry): keeps state, draws no map.
// The fragment shows a plain grey view; getMap() returns the one GoogleMap of this fragment.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return view;
    }

    /**
     * Never null here, even before onCreateView; the library returns null until its map is ready.
     */
    public GoogleMap getMap() {
        synchronized (this) {
            if (map == null) {
                map = new GoogleMap(this);
            }
            return map;
        }
    }
}
