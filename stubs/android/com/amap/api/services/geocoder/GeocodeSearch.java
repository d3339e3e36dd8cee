// Stand-in for AMap's GeocodeSearch (com.amap.api.services.geocoder): reverse geocoding needs AMap's servers,
// so this answers with an address made from the coordinates it is given, on the main thread, with code 1000
// (AMap's success).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(query.getPoint())), 1000);
            }
        });
    }
}
