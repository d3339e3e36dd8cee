// Stand-in for AMap's RouteSearch (com.amap.api.services.route): drive routes need AMap's route server, which
// can't be had here, so the route is the straight segment between the two points it is given, as one step,
// with the distance computed from them; answered on the main thread with code 1000 (AMap's success).
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    public static final int DRIVING_SINGLE_DEFAULT = 0;

    public interface OnRouteSearchListener {
        void onDriveRouteSearched(DriveRouteResult result, int errorCode);
    }

    public static class FromAndTo {

        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    /** The mode, points to pass, areas and road to avoid are the route server's: a straight line has none. */
    public static class DriveRouteQuery {

        final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from;
        LatLonPoint to = query.fromAndTo.to;
        float[] distance = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), distance);
        final DrivePath path = new DrivePath(Collections.singletonList(new DriveStep(Arrays.asList(from, to))), distance[0]);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDriveRouteSearched(new DriveRouteResult(Collections.singletonList(path)), 1000);
            }
        });
    }
}
