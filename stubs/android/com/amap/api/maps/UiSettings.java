// Stand-in for AMap's UiSettings (see MapView.java): the map's buttons, none of which is drawn here.
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
