/*
 * Shows a driving route on an AMap map: a pin at the store position passed in the intent, a marker
 * at the position stored in AppConfig, and an asynchronous route search between them. When the
 * answer arrives, the first path is drawn and the camera fits both markers. The activity passes
 * its own lifecycle calls on to the MapView.
 */
package com.cyvanix.house.ui.activity;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.cyvanix.house.R;
import com.cyvanix.house.ui.uibase.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;

/**
 * 驾车路线：从首页定位的位置到首页推荐店铺
 */
public class MapDriveRouteActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {

    @ViewInject(R.id.mapdriveroute_map)
    MapView mapView;

    private AMap aMap;
    private Marker storeMarker;
    private Marker userMarker;
    private Polyline routeLine;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_mapdriveroute);
    }

    @Override
    public void initData() {
        // MapView needs onCreate before getMap returns a usable map; passing null restores no
        // saved state.
        mapView.onCreate(null);
        aMap = mapView.getMap();
        // Missing extras default to 0, which puts the pin at latitude 0, longitude 0.
        LatLng storeLatLng = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longintude", 0));
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(storeLatLng, 16, 0, 0)));
        // An anchor of 0.5, 0.5 centres the icon on the point instead of standing it on its bottom
        // edge.
        storeMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
        storeMarker.setPosition(storeLatLng);
        // AppConfig holds the position as strings; parseDouble throws if either one is null or not
        // a number.
        LatLng userLatLng = new LatLng(Double.parseDouble(AppConfig.latitude), Double.parseDouble(AppConfig.longitude));
        userMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location)));
        userMarker.setPosition(userLatLng);

        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // Runs asynchronously, and the result comes back through onDriveRouteSearched. Null
        // waypoints, null avoid areas and an empty avoid road ask for a plain route.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(
                new LatLonPoint(userLatLng.latitude, userLatLng.longitude), new LatLonPoint(storeLatLng.latitude, storeLatLng.longitude)),
                RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, ""));
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // 1000 is the AMap success code; any other code, a null result or an empty path list shows
        // one toast and draws nothing.
        if (errorCode != 1000 || result == null || result.getPaths().isEmpty()) {
            showToast("路线规划失败");
            return;
        }
        List<LatLng> points = new ArrayList<>();
        // Only the first path is used; the polylines of its steps are joined in order into one
        // line.
        for (DriveStep step : result.getPaths().get(0).getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                points.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
        routeLine = aMap.addPolyline(new PolylineOptions().addAll(points));
        // The bounds cover both markers with 100 pixels of padding, so both ends stay on screen.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder()
                .include(userMarker.getPosition()).include(storeMarker.getPosition()).build(), 100));
    }

    @Override
    public void initListeners() {
    }

    @Event(R.id.mapdriveroute_back)
    private void onClick(View v) {
        closeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
