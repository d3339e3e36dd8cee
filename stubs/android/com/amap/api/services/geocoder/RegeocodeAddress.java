// Stand-in for AMap's RegeocodeAddress (see GeocodeSearch.java): with no geocoder here, the address and its
// one AOI are named by the coordinates, as the stand-in AMapLocation names its AOI.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RegeocodeAddress {

    private final String formatAddress;

    RegeocodeAddress(LatLonPoint point) {
        formatAddress = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public List<AoiItem> getAois() {
        return Collections.singletonList(new AoiItem(formatAddress));
    }
}
