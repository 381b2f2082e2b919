/*
 * Tracks three flags (touched, camera moving and settled) from the map's camera listeners and the
 * fragment's touch listener, and reports changes through the abstract callbacks. A camera stop or
 * a finger release settles the map only when the other condition also holds, and the settled and
 * unsettled callbacks fire only on a change of state.
 */
package com.minetro.Login;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Turns the touches of a TouchableMapFragment and the moves of its map's camera into callbacks: touched and
 * released, unsettled while the camera moves, settled when it stops and the map is not held.
 */
public abstract class MapStateListener {

    private boolean mMapTouched = false;
    /**
     * Starts false, so the first settle reports onMapSettled, but a move before any settle reports
     * nothing.
     */
    private boolean mMapSettled = false;
    private boolean mCameraMoving = false;
    private final GoogleMap mMap;

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        this.mMap = map;
        // These setters replace any camera listeners set earlier on this map.
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                mCameraMoving = true;
                unsettleMap();
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                mCameraMoving = false;
                // Reported at every camera stop, even while a finger still holds the map.
                onMapChangeCamera(mMap.getCameraPosition());
                if (!mMapTouched) {
                    settleMap();
                }
            }
        });
        // Needs the fragment's view to exist, since its wrapper is only made in onCreateView.
        touchableMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() {
                mMapTouched = true;
                onMapTouched();
            }

            @Override
            public void onRelease() {
                mMapTouched = false;
                onMapReleased();
                if (!mCameraMoving) {
                    settleMap();
                }
            }
        });
    }

    private void settleMap() {
        if (!mMapSettled) {
            mMapSettled = true;
            onMapSettled();
        }
    }

    private void unsettleMap() {
        if (mMapSettled) {
            mMapSettled = false;
            onMapUnsettled();
        }
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();

    public abstract void onMapChangeCamera(CameraPosition cameraPosition);
}
