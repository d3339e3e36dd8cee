package com.cyvanix.house.ui.activity;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cyvanix.house.R;
import com.cyvanix.house.ui.uibase.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 店铺位置：地图中心显示首页推荐店铺的坐标
 */
public class MapDriveRouteActivity extends BaseActivity {

    @ViewInject(R.id.mapdriveroute_map)
    MapView mapView;

    private AMap aMap;
    private Marker storeMarker;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_mapdriveroute);
    }

    @Override
    public void initData() {
        mapView.onCreate(null);
        aMap = mapView.getMap();
        LatLng storeLatLng = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longintude", 0));
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(storeLatLng, 16, 0, 0)));
        storeMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
        storeMarker.setPosition(storeLatLng);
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
