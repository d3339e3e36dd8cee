// Stand-in for AMap's GeocodeResult (see GeocodeSearch.java): forward geocoding is never asked for here.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
