// Stand-in for AMap's AMap controller (see MapView.java): keeps the camera, markers, lines and projection, and calls
// the map-loaded and camera-change listeners. A test moves the camera with moveCamera, as a drag would.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private boolean loaded;
    private CameraUpdate pendingBounds;
    private OnMapLoadedListener loadedListener;
    private OnCameraChangeListener cameraListener;

    AMap(MapView view) {
        projection = new Projection(view, this);
    }

    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (pendingBounds != null) {
                moveCamera(pendingBounds);
            }
            notifyLoaded();
        }
    }

    /** Told on the main thread once the map has loaded, also when set afterwards. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
        if (loaded) {
            notifyLoaded();
        }
    }

    private void notifyLoaded() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadedListener != null) {
                    loadedListener.onMapLoaded();
                }
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    /** Bounds need the view's size: before the map has loaded they are kept until it has. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null && !loaded) {
            pendingBounds = update;
            return;
        }
        camera = update.bounds == null ? update.position : projection.cameraFor(update.bounds, update.padding);
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return projection;
    }

    /** The options' icon and anchor are drawing only. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(projection);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options);
    }

    public List<Marker> getMapScreenMarkers() {
        // This lists every marker ever added, on screen or not, unlike AMap's, which lists only
        // those in view.
        return markers;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // The my-location layer is drawing only: nothing is drawn here.
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }
}
