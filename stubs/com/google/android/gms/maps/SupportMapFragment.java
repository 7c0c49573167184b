// Stand-in for Google Maps' SupportMapFragment: a support Fragment whose view is the stand-in map.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private View view;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new View(inflater.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                map.draw(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                return map.onTouch(e);
            }
        };
        map = new GoogleMap(view);
        for (OnMapReadyCallback c : pending) getMapAsync(c);
        pending.clear();
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) pending.add(callback);
        else view.post(() -> callback.onMapReady(map));
    }
}
