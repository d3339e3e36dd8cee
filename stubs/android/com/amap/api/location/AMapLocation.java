// Stand-in for AMap's AMapLocation (see AMapLocationClient.java): a location, or an error code with its
// info. With no geocoder here, the AOI name is made from the coordinates.
package com.amap.api.location;

import android.location.Location;

import java.util.Locale;

public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location location) {
        super(location);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return errorInfo + " #" + errorCode;
    }

    public String getAoiName() {
        return errorCode == 0 ? String.format(Locale.US, "%.6f,%.6f", getLatitude(), getLongitude()) : "";
    }
}
