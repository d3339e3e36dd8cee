// Stand-in for AMap's MyLocationStyle (see ../MapView.java): the my-location layer is drawing only, and
// nothing is drawn here.
package com.amap.api.maps.model;

public class MyLocationStyle {

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }
}
