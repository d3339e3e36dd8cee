// Stand-in for AMap's marker TranslateAnimation (see ../../MapView.java): moves a marker towards a point.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation {

    public final LatLng target;
    public Interpolator interpolator;
    public long duration;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
