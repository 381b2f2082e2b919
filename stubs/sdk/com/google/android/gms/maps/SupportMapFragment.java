// Stand-in for Google Play services maps (not served here): a plain view that hands a GoogleMap to getMapAsync.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // There is no main-thread check here, unlike the real method, which throws
        // IllegalStateException when called off the main thread.
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** A light plain surface; one finger dragged over it pans the camera. */
    static final class MapView extends FrameLayout {
        GoogleMap map;
        private float lastX, lastY;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xEE, 0xEC, 0xE4));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger panning is handled here; the pinch-zoom, rotate and tilt gestures of
            // the real map do nothing.
            if (event.getAction() == MotionEvent.ACTION_MOVE && map.getUiSettings().scroll) {
                CameraPosition c = map.getCameraPosition();
                double degreesPerPixel = 360 / (256 * Math.pow(2, c.zoom) * getResources().getDisplayMetrics().density);
                LatLng target = new LatLng(c.target.latitude + (event.getY() - lastY) * degreesPerPixel,
                        c.target.longitude - (event.getX() - lastX) * degreesPerPixel);
                map.move(new CameraPosition(target, c.zoom, c.tilt, c.bearing), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
