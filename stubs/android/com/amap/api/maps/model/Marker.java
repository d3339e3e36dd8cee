// Stand-in for AMap's Marker (see ../MapView.java): a point on the map; its animation moves the position
// from where it is towards the animation's target by the interpolated fraction.
package com.amap.api.maps.model;

import android.animation.ValueAnimator;
import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.animation.TranslateAnimation;

public class Marker {

    private final Projection projection;
    private LatLng position;
    private TranslateAnimation animation;

    public Marker(Projection projection) {
        this.projection = projection;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPositionByPixels(int x, int y) {
        // This is kept as a coordinate, so it pans with the map, whereas AMap keeps such a marker
        // on that pixel.
        position = projection.fromScreenLocation(new Point(x, y));
    }

    public void setAnimation(TranslateAnimation animation) {
        this.animation = animation;
    }

    public void startAnimation() {
        final LatLng from = position;
        final LatLng to = animation.target;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animation.duration);
        animator.setInterpolator(animation.interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float f = (Float) animator.getAnimatedValue();
                position = new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                        from.longitude + (to.longitude - from.longitude) * f);
            }
        });
        animator.start();
    }
}
