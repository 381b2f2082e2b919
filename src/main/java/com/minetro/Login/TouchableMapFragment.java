package com.minetro.Login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment wrapped in a TouchableWrapper, so that its users hear when the map is touched and released.
 */
public class TouchableMapFragment extends SupportMapFragment {

    private TouchableWrapper mTouchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mapView);
        return mTouchView;
    }

    public void setTouchListener(TouchableWrapper.OnTouchListener listener) {
        mTouchView.setTouchListener(listener);
    }
}
