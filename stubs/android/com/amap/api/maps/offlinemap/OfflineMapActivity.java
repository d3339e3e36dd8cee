// Stand-in for AMap's OfflineMapActivity (com.amap.api.maps.offlinemap): AMap's offline-map download screen
// needs AMap's servers and is not rebuilt; showScr() has no page of its own to show.
package com.amap.api.maps.offlinemap;

import android.app.Activity;

public class OfflineMapActivity extends Activity {

    public void showScr() {
    }
}
