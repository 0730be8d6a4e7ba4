/*
 * Contract for address lookups and reverse lookups, with results optionally limited to a box.
 */
package com.solvito.util.geocoder;

public interface Geocoder {
    public GeocodeResult geocode(String address);
    public GeocodeResult reverseGeocode(GeoPoint location);

    public void limitResultsByBoundingBox(BoundingBox box);
}
