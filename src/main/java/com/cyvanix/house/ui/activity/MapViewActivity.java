/*
 * Lets the user pick a location by panning an AMap map under a marker that stays in the screen
 * centre, and shows that point's coordinates and reverse-geocoded address. onCreate reads the
 * starting coordinates and a page type from the Intent, then runs the location permission check,
 * and the map is set up in initMap only once permissions are granted or not needed. Each finished
 * camera move stores the new centre in the latitude and longitude fields, bounces the marker and
 * starts an asynchronous reverse-geocode search, whose listener fills address and aoiName. The
 * confirm button then hands these fields back, either through static AppConfig fields or through
 * an activity result.
 */
package com.cyvanix.house.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.cyvanix.house.R;
import com.cyvanix.house.app.AppManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.StringUtils;

public class MapViewActivity extends AppCompatActivity {

    @ViewInject(R.id.mapview_du)
    TextView coordinateText ;
    @ViewInject(R.id.mapview_addres)
    TextView addressText ;

    /**
     * The MapView's own lifecycle calls are forwarded from this activity's onCreate, onResume,
     * onPause, onSaveInstanceState and onDestroy, which keeps the map's state in step with the
     * activity.
     */
    private MapView mapView ;
    private AMap aMap ;
    private GeocodeSearch geocodeSearch ;

    /** 画在地图中间的marker，拖动地图时marker跟随在地图中央 **/
    private Marker centerMarker = null;

    /**
     * Current map centre; it starts from the Intent extras and is overwritten on every finished
     * camera move, so the value confirmed is always the last resting centre.
     */
    private double latitude = 0.0;
    private double longitude = 0.0 ;
    /**
     * Filled only by a successful reverse-geocode result; a failed search leaves the previous
     * value in place.
     */
    private String address = "" ;
    /**
     * Holds the first AOI name from the last geocode result, or the formatted address when no AOI
     * came back; for page type "0" it can also come from the Intent.
     */
    private String aoiName = "" ;
    /**
     * "0" selects the static-AppConfig way of returning the pick in onClick; any other value
     * selects the activity-result way.
     */
    private String pageType = "1" ;

    private static String backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION";

    /**
     * Default request set; checkPermissions may replace it with a longer array before it is used.
     */
    protected String[] permissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_mapview);
        x.view().inject(MapViewActivity.this);
        AppManager.getAppManager().addActivity(MapViewActivity.this);

        mapView = findViewById(R.id.mapview_map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);

        // Page type must be present in the Intent, since it is compared with equals right below
        // and again on confirm.
        pageType = getIntent().getStringExtra("pagetype") ;
        // A 0.0 default is treated by initMap as "no coordinate given" and replaced there.
        latitude = getIntent().getDoubleExtra("latitude", 0.0) ;
        longitude = getIntent().getDoubleExtra("longitude", 0.0) ;
        if (pageType.equals("0"))
        {
            aoiName = getIntent().getStringExtra("AoiName") ;
        }

        checkPermissions();
    }

    @Event({R.id.mapview_back, R.id.mapview_btnok})
    private void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mapview_back:
                AppManager.getAppManager().finishActivity(MapViewActivity.this);
                break ;
            case R.id.mapview_btnok:
                // For page type "0" an empty AOI name blocks confirmation with a toast and keeps
                // the activity open; the break skips the finish call below.
                if ((pageType.equals("0")) && (StringUtils.isEmpty(aoiName)))
                {
                    Toast.makeText(MapViewActivity.this, "请重新选择地址信息", Toast.LENGTH_LONG).show() ;
                    break ;
                } else if (pageType.equals("0"))
                {
                    Toast.makeText(MapViewActivity.this, "位置确认中...", Toast.LENGTH_LONG).show() ;
                    // Page type "0" passes the pick through static AppConfig fields with a flag
                    // set to 1, so whatever reads them can tell a pick was made; coordinates are
                    // stored as strings.
                    AppConfig.addressPickedFlag = 1 ;
                    AppConfig.pickedLatitude = latitude + "" ;
                    AppConfig.pickedLongitude = longitude + "" ;
                    AppConfig.pickedAoiName = aoiName ;
                } else
                {
                    Intent intent = new Intent();
                    intent.putExtra("Latitude", latitude) ;
                    intent.putExtra("Longitude", longitude) ;
                    intent.putExtra("AddresInfo", address) ;
                    intent.putExtra("AddresAoiName", aoiName) ;
                    // Other page types return the coordinates, formatted address and AOI name as
                    // extras under result code 13.
                    setResult(13, intent);
                }
                AppManager.getAppManager().finishActivity(MapViewActivity.this) ;
                break ;
        }
    }

    private void initMap() {
        // Reuses an existing AMap instance if initMap runs more than once.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // 参数默认为定位模式为定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        myLocationStyle.myLocationType(5);

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);

        geocodeSearch = new GeocodeSearch(this);

        // 如果编辑页面传递过来的经纬度为空，则进行定位存储的经纬度，然后进行地址编码反编码查询
        if ((latitude == 0) || (longitude ==0))
        {
            // If either passed coordinate is 0, the stored AppConfig coordinates are used when
            // both strings are non-empty; otherwise a fixed coordinate is used.
            if (!(AppConfig.latitude.equals("")) && !(AppConfig.longitude.equals("")))
            {
                latitude = Double.parseDouble(AppConfig.latitude) ;
                longitude = Double.parseDouble(AppConfig.longitude) ;
            } else
            {
                latitude = 35.11238696636581 ;
                longitude = 117.16888033574035 ;
            }
        }
        LatLng mLatlng = new LatLng(latitude, longitude);
        // Moves the camera straight to the start point with zoom 18, tilt 30 and bearing 30.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatlng, 18, 30, 30)));
        coordinateText.setText("坐标点：(" + latitude + "," + longitude + ")") ;

        // The centre marker and the first address search wait for the map to load, because
        // addCenterMarker needs a working projection to place the marker in screen pixels.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {
                // 添加中心点Marker
                addCenterMarker();

                searchAddress(new LatLonPoint(latitude, longitude)) ;
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                //根据地图的中心点坐标设置marker的位置
                LatLng mapTarget = cameraPosition.target;
                // Every finished pan or zoom replaces the stored coordinates with the new camera
                // target, then refreshes the marker, the coordinate text and the address.
                latitude = mapTarget.latitude ;
                longitude = mapTarget.longitude ;
                // 将marker移到地图中心
                setMarkerPosition(mapTarget);

                //创建动画跳起效果
                coordinateText.setText("坐标点：(" + latitude + "," + longitude + ")") ;
                animateMarkerUp();
                searchAddress(new LatLonPoint(latitude, longitude)) ;
            }
        });

        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 1000 is treated as a usable result; any other code just shows a
                // retry toast and keeps the old address.
                if (rCode == 1000) {
                    if ((result != null) && (result.getRegeocodeAddress() != null) && (result.getRegeocodeAddress().getFormatAddress() != null))
                    {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        address = regeocodeAddress.getFormatAddress() ;
                        addressText.setText("地址：" + address) ;
                        // The formatted address is the fallback AOI name, so after a successful
                        // result with a non-null address the confirm check in onClick only rejects
                        // an empty address string.
                        aoiName = regeocodeAddress.getFormatAddress() ;
                        if (regeocodeAddress.getAois().size() > 0) {
                            aoiName = regeocodeAddress.getAois().get(0).getAoiName() ;
                        }
                    } else {
                        Toast.makeText(MapViewActivity.this, "所选坐标点未返回地址信息", Toast.LENGTH_LONG).show() ;
                        addressText.setText("地址：未返回") ;
                    }
                } else {
                    Toast.makeText(MapViewActivity.this, "定位返回地址信息出错,请重试", Toast.LENGTH_SHORT).show() ;
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });


    }

    private void addCenterMarker() {
        // Converts the geographic camera target into screen pixels so the marker can be pinned to
        // that pixel position.
        LatLng centerLatLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(centerLatLng);
        centerMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.purple_pin)));
        //设置中心点marker的位置
        centerMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    private void setMarkerPosition(LatLng mapTarget){
        // 地图加载完成前还没有中心点marker
        if (centerMarker != null) {
            centerMarker.setPosition(mapTarget);
        }
    }

    public void animateMarkerUp() {
        if (centerMarker != null) {
            //centerMarker为要执行动画的marker
            LatLng target = centerMarker.getPosition();
            //使用TranslateAnimation,填写一个需要移动的目标点
            Point startPoint = aMap.getProjection().toScreenLocation(target);
            startPoint.y -= dpToPx(this, 125);
            LatLng endLatLng = aMap.getProjection().fromScreenLocation(startPoint);
            TranslateAnimation translateAnimation = new TranslateAnimation(endLatLng);
            //设置插值器,控制移动速度
            Interpolator interpolator = new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // input<=0.5时marker上升，input>0.5时marker下落，从而形成弹跳效果
                    if (input <= 0.5) {
                        // Rises from 0 at input 0 to 0.5 at input 0.5, so the marker climbs to
                        // half the 125 dp offset, about 62 dp.
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        // Falls back from 0.5 to 0 at input 1; for example input 0.75 gives 0.5 -
                        // sqrt(0.25 × 0.75) ≈ 0.067, so the marker ends where it started.
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));

                    }
                }
            };
            translateAnimation.setInterpolator(interpolator);
            // 整个移动所需要的时间
            translateAnimation.setDuration(600);
            //设置动画
            centerMarker.setAnimation(translateAnimation);
            //开始动画
            centerMarker.startAnimation();

        } else {
            Log.e("amap", "screenMarker is null");
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; with density 3.0, 125 dp gives
        // 375.5, which becomes 375.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据经纬度，进行逆地理编码异步查询
     */
    private void searchAddress(LatLonPoint latLonPoint) {
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);
        // Asynchronous; the answer arrives in the onRegeocodeSearched listener set up in initMap,
        // which needs geocodeSearch created first.
        geocodeSearch.getFromLocationAsyn(query);
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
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

    /**
     * 保存地图当前的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁地图
        mapView.onDestroy();
    }

    // Android Q及以上且targetSdkVersion>28时追加后台定位权限
    private void checkPermissions() {
        // On Android Q and later with a target above P the background location permission is added
        // to the array, but findDeniedPermissions leaves it out, so it is never part of the
        // request.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && getApplicationContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P) {
            permissions = new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    backgroundLocationPermission
            };
        }
        // Below Android M, or with an older target SDK, permissions are granted at install time
        // and the map is set up at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            requestLocationPermissions(permissions);
        } else {
            initMap();
        }
    }

    private void requestLocationPermissions(String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> permissionList = findDeniedPermissions(permissions);
                // When nothing is missing the map is set up directly; otherwise setup waits for
                // onRequestPermissionsResult with request code 0.
                if (permissionList != null && permissionList.size() > 0) {
                    String[] temp = new String[permissionList.size()];
                    permissionList.toArray(temp);
                    // requestPermissions is looked up and called through reflection with request
                    // code 0, which must match the check in onRequestPermissionsResult.
                    Method requestPermissions = getClass().getMethod("requestPermissions", String[].class, int.class);
                    requestPermissions.invoke(this, temp, 0);
                } else {
                    initMap();
                }
            }
        } catch (Throwable e) {

        }
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> denyPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String value : permissions) {
                    //这里同时检测了是否配置这个权限以及这个权限状态是否被允许
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
                    // A permission counts as missing if it is not granted or if the system says a
                    // rationale should be shown, which also covers earlier refusals.
                    if ((Integer) checkSelfMethod.invoke(this, value) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, value)) {
                        if (!backgroundLocationPermission.equals(value) ) {
                            denyPermissions.add(value);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return denyPermissions;
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {
        // Only request code 0, sent by requestLocationPermissions, is handled; the map is set up
        // only when every requested permission was granted.
        if (requestCode == 0) {
            if (!hasAllPermissionGranted(paramArrayOfInt)) {
                showPermissionDialog();
            } else {
                initMap();
            }
        }
    }

    /**
     * 检查是否获取到全部权限
     */
    private boolean hasAllPermissionGranted(int[] grantResults) {
        // An empty results array gives true, so the map is set up even if the request returned no
        // answers.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 显示提示信息
     *
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(R.string.notifyMsg);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MapViewActivity.this, "定位失败，无法显示地图定位", Toast.LENGTH_LONG).show();
            }
        });

        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        // Not cancelable, so the user must pick either "取消", which only shows a toast and leaves
        // the map unset, or "设置".
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     *
     */
    private void openAppSettings() {
        // Opens the system details page for this app's own package, where permissions can be
        // changed by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }
}
