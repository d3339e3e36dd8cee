// Stand-in for AMap's MarkerOptions (see ../MapView.java): the icon and its anchor are drawing only, and
// nothing is drawn here.
package com.amap.api.maps.model;

public class MarkerOptions {

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
