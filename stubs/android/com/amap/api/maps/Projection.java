// Stand-in for AMap's Projection (see MapView.java): Web Mercator screen pixels around the camera target,
// which sits at the centre of the map view.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class Projection {

    private final View view;
    private final AMap map;

    Projection(View view, AMap map) {
        this.view = view;
        this.map = map;
    }

    /**
     * Only the camera's target and zoom place a point here; the tilt and bearing it holds are
     * ignored, whereas AMap's own projection follows a tilted or rotated map.
     */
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
        return fromWorld(x, y);
    }

    /** The camera that shows the bounds inside the view less the padding, zoomed in no further than 19. */
    CameraPosition cameraFor(LatLngBounds bounds, int padding) {
        double west = worldX(bounds.southwest), east = worldX(bounds.northeast);
        double north = worldY(bounds.northeast), south = worldY(bounds.southwest);
        double zoom = Math.min(Math.log((view.getWidth() - 2.0 * padding) / ((east - west) * 256)),
                Math.log((view.getHeight() - 2.0 * padding) / ((south - north) * 256))) / Math.log(2);
        return new CameraPosition(fromWorld((west + east) / 2, (north + south) / 2), (float) Math.min(zoom, 19), 0, 0);
    }

    private static LatLng fromWorld(double x, double y) {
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
