// Stand-in for AMap's Polyline (see ../MapView.java): a line on the map; nothing is drawn here.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {

    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = options.points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
