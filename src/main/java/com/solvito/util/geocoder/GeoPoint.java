package com.solvito.util.geocoder;

/**
 * A latitude/longitude pair in degrees, checked against its valid range on construction.
 */
public class GeoPoint {

    public enum DistanceUnit {Miles, Km}
    //Radius of the globe in km / miles
    private static final double EARTH_RADIUS_KM_APPROX = 6371.1;
    private static final double EARTH_RADIUS_MILES_APPROX = 3963.1676;

    private double latitude;
    private double longitude;

    /**
     *
     * @param point String of parsable doubles, split by a comma (,)
     * @return
     * @throws IllegalArgumentException if point == null or point is not two parsable doubles
     */
    public static GeoPoint createFromString(String point) throws IllegalArgumentException {
        if (point == null) {
            throw new IllegalArgumentException("Attempted to construct a GeoPoint with a null string");
        }

        // Surrounding parentheses are stripped, so "(51.5,-0.12)" parses. Double.parseDouble ignores
        // spaces around each number.
        String[] coords = point.replaceAll("\\(","").replaceAll("\\)","").trim().split(",");
        if (coords.length != 2) {
            throw new IllegalArgumentException("Geopoint constructor was not passed a string in the expected format");
        }
        // A malformed number throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        double lat = Double.parseDouble(coords[0]);
        double lng = Double.parseDouble(coords[1]);
        return new GeoPoint(lat,lng);
    }

    /**
     *
     * @param latitude -90 <-> +90
     * @param longitude -180 <-> +180
     */
    public GeoPoint(double latitude, double longitude) {
        if (latitude > 90 || latitude < -90) {
            throw new IllegalArgumentException("The valid range of a latitude is -90 -> +90");
        }
        if (longitude > 180 || longitude < -180) {
            throw new IllegalArgumentException("The valid range of a longitude is -180 -> +180");
        }
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the distance between the two points.
     * @param otherPoint
     * @return distance in kilometers
     */
    public double distanceTo(GeoPoint otherPoint) {
        return distanceTo(otherPoint, DistanceUnit.Km);
    }

    /**
     * Returns the distance between the two points in the desired unit.
     * Of course, can be somewhat approximate.
     * @param otherPoint
     * @return distance in the desired unit, or 0 if otherPoint == null
     */
    public double distanceTo(GeoPoint otherPoint, DistanceUnit desiredDistanceUnit) {
        // A null unit throws NullPointerException on the equals call.
        double radiusToUse = 0;
        if (desiredDistanceUnit.equals(DistanceUnit.Km)) {
            radiusToUse = EARTH_RADIUS_KM_APPROX;
        }
        else if (desiredDistanceUnit.equals(DistanceUnit.Miles)) {
            radiusToUse = EARTH_RADIUS_MILES_APPROX;
        }

        // The zero distance for a null point is returned before any coordinates are read.
        if (otherPoint == null) {
            return 0;
        }
        double lat1 = this.getLatitude();
        double lat2 = otherPoint.getLatitude();
        double lon1 = this.getLongitude();
        double lon2 = otherPoint.getLongitude();

        double dLat = Math.toRadians(lat2-lat1);
        double dLon = Math.toRadians(lon2-lon1);

        // Haversine formula. From (0,0) to (0,1), c is about 0.017453 rad, so the distance is
        // 6371.1 * 0.017453, about 111.2 km.
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = radiusToUse * c;
        return d;
    }

    @Override
    /**
     * Outputs the geopoint as a comma separated latitude then
     * longitude
     * e.g. "52.4466,4.64"
     */
    public String toString() {
        // This "lat,lng" form is what createFromString parses and what is sent as latlng in
        // geocode requests.
        return getLatitude() + "," + getLongitude();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GeoPoint geoPoint = (GeoPoint) o;

        // Double.compare treats 0.0 and -0.0 as different but NaN as equal to itself.
        return Double.compare(geoPoint.latitude, latitude) == 0
            && Double.compare(geoPoint.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long temp;
        int result;
        // Both +0.0 and -0.0 compare equal to +0.0 here, so either zero hashes as 0.
        temp = longitude != +0.0d ? Double.doubleToLongBits(longitude) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = latitude != +0.0d ? Double.doubleToLongBits(latitude) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
