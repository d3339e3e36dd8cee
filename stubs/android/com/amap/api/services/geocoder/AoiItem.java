// Stand-in for AMap's AoiItem (see GeocodeSearch.java): an area of interest.
package com.amap.api.services.geocoder;

public class AoiItem {

    private final String aoiName;

    AoiItem(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAoiName() {
        return aoiName;
    }
}
