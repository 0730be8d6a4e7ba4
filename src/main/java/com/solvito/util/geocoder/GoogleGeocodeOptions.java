/*
 * Holds the parameters for one geocoding request. The constructor chosen fixes whether it looks up
 * an address or a point. The bounding box and region stay null unless they are set.
 */
package com.solvito.util.geocoder;

import com.solvito.util.StringUtils;

public class GoogleGeocodeOptions {

    private String address;
    private GeoPoint location;
    private BoundingBox boundingBox;
    private boolean sensor;
    private String regionalBias;
    /**
     * True for address lookups and false for point lookups; the request builder uses it to pick
     * the address or latlng parameter.
     */
    private boolean geocoding;

    public GoogleGeocodeOptions(String address, boolean sensor) {
        // isEmpty trims, so whitespace-only addresses are rejected as well.
        if (StringUtils.isEmpty(address)) {
            throw new IllegalArgumentException("Attempted to pass through a null address. Not valid for geocoding");
        }
        geocoding = true;
        this.address = address;
        this.sensor = sensor;
    }

    public GoogleGeocodeOptions(GeoPoint location, boolean sensor) {
        if (location == null) {
            throw new IllegalArgumentException("Attempted to pass through a null GeoPoint. Not valid for reverse geocoding");
        }
        geocoding = false;
        this.location = location;
        this.sensor = sensor;
    }

    public String getAddress() {
        return address;
    }

    public GeoPoint getLocation() {
        return location;
    }

    /**
     * Sent as the bounds request parameter, unlike GoogleGeocoder's own filtering of results.
     */
    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public void setRegionalBias(String regionalBias) {
        this.regionalBias = regionalBias;
    }

    public String getRegionalBias() {
        return regionalBias;
    }

    public boolean getSensor() {
        return sensor;
    }

    public boolean isGeocoding() {
        return geocoding;
    }
}
