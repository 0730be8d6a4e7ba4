/*
 * Pairs one geocoding match's address text with its location and its bounding box.
 */
package com.solvito.util.geocoder;

public class GeocodeResultItem {

    private BoundingBox boundingBox;
    private String formattedAddress;
    private GeoPoint location;

    public GeocodeResultItem(BoundingBox boundingBox, String formattedAddress,
                             GeoPoint location) {
        this.boundingBox = boundingBox;
        this.formattedAddress = formattedAddress;
        this.location = location;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }


    public BoundingBox getBoundingBox() {
        return boundingBox;
    }


    public GeoPoint getLocation() {
        return location;
    }


    public double getMaxRadius() {
        // Passes this item's own location, so repeated calls reuse the box's cached corner
        // distances.
        return boundingBox.getMaxRadius(location);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Each part begins on a new line, so the text starts with a newline.
        sb.append("\nlocation Geopoint: " + location.toString());
        sb.append("\nformatted address: " + formattedAddress);
        sb.append("\nbounding box: " + boundingBox.toString());
        return sb.toString();
    }
}
