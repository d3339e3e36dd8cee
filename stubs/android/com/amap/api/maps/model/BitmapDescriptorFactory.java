// Stand-in for AMap's BitmapDescriptorFactory (see ../MapView.java).
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
