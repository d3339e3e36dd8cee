// Stand-in for AMap's Projection (see MapView.java): Web Mercator screen pixels around the camera target,
// which sits at the centre of the map view.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {

    private final View view;
    private final AMap map;

    Projection(View view, AMap map) {
        this.view = view;
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = 256 * Math.pow(2, camera.zoom);
        return new Point((int) Math.round((worldX(latLng) - worldX(camera.target)) * size + view.getWidth() / 2.0),
                (int) Math.round((worldY(latLng) - worldY(camera.target)) * size + view.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double size = 256 * Math.pow(2, camera.zoom);
        double x = worldX(camera.target) + (point.x - view.getWidth() / 2.0) / size;
        double y = worldY(camera.target) + (point.y - view.getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private static double worldX(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    private static double worldY(LatLng latLng) {
        double lat = Math.toRadians(latLng.latitude);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }
}
