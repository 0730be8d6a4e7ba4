/*
 * Models a latitude/longitude rectangle from its north-east and south-west corners and derives the
 * other two corners in the constructor. getMaxRadius returns the largest distance in kilometres
 * from a point to any corner. It caches the four distances for the last point given, so the box
 * carries mutable state between calls. BOUNDINGBOX_UK is a shared box parsed from two constant
 * coordinate strings.
 */
package com.solvito.util.geocoder;

public class BoundingBox {

    private static final String BOUNDINGBOX_UK_NE = "60.877008,1.68153";
    private static final String BOUNDINGBOX_UK_SW = "49.95999,-7.57216";

    //this is very approx for UK.
    //it will, by its approximate nature, skew the results
    //returned from the geocoder, but at least it'll keep them
    //within the UK.
    public static BoundingBox BOUNDINGBOX_UK = new BoundingBox( GeoPoint.createFromString(BOUNDINGBOX_UK_NE)
                                                                    , GeoPoint.createFromString(BOUNDINGBOX_UK_SW)
                                                              );

    private GeoPoint northEast;
    private GeoPoint southEast;
    private GeoPoint southWest;
    private GeoPoint northWest;

    /**
     * Null until the first getMaxRadius call; after that, it is the point whose corner distances
     * the fields below hold.
     */
    private GeoPoint geopointLastUsedToCalculateMaxRadius = null;
    private float distanceToNE;
    private float distanceToSW;
    private float distanceToNW;
    private float distanceToSE;

    public BoundingBox(GeoPoint northEast, GeoPoint southWest) {
        this.northEast = northEast;
        this.southWest = southWest;

        // NW takes NE's latitude and SW's longitude, and SE takes the reverse: NE (2,3) and SW
        // (0,1) give NW (2,1) and SE (0,3).
        northWest = new GeoPoint(northEast.getLatitude(), southWest.getLongitude());
        southEast = new GeoPoint(southWest.getLatitude(), northEast.getLongitude());
    }

    public GeoPoint getNorthEast() {
        return northEast;
    }

    public GeoPoint getSouthWest() {
        return southWest;
    }

    public float getMaxRadius(GeoPoint locationWithinBox) {
        // The point is compared with equals, so an equal but distinct point also reuses the cached
        // distances.
        if(geopointLastUsedToCalculateMaxRadius == null
            || geopointLastUsedToCalculateMaxRadius.equals(locationWithinBox) == false) {
            //cache the distances so repeated calls with the same point
            //don't have to call distanceTo again
            geopointLastUsedToCalculateMaxRadius = locationWithinBox;
            distanceToNE = Float.valueOf(String.valueOf(northEast.distanceTo(locationWithinBox)));
            distanceToSW = Float.valueOf(String.valueOf(southWest.distanceTo(locationWithinBox)));
            distanceToNW = Float.valueOf(String.valueOf(northWest.distanceTo(locationWithinBox)));
            distanceToSE = Float.valueOf(String.valueOf(southEast.distanceTo(locationWithinBox)));
        }

        // The farthest of the four corners sets the radius.
        float radius = Math.max(distanceToNE, distanceToSW);
        radius = Math.max(radius, distanceToNW);
        radius = Math.max(radius, distanceToSE);
        return radius;
    }

    public boolean isPointWithinBox(GeoPoint point) {
        if (point == null) {
            return false;
        }
        // Every edge is inclusive, so a point exactly on a corner is inside; a null point is
        // outside.
        return northEast.getLatitude() >= point.getLatitude()
            && northEast.getLongitude() >= point.getLongitude()
            && southWest.getLatitude() <= point.getLatitude()
            && southWest.getLongitude() <= point.getLongitude();
    }

    @Override
    public String toString() {
        return "NE:: " + northEast.toString() + " SE:: " + southEast.toString()
            + " SW:: " + southWest.toString() + " NW:: " +  northWest.toString();
    }
}
