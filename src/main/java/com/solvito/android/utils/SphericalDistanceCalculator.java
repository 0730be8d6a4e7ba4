/*
 * Great-circle distance in kilometres between two latitude and longitude points given in degrees,
 * by the haversine formula on a sphere of fixed radius.
 */
package com.solvito.android.utils;

/**
 * Distance calculator for co-ordinates on a sphere
 *
 */

public class SphericalDistanceCalculator {

	public static double getDistance (double lat_1, double long_1, double lat_2, double long_2) {
		double r = 6366.707019; // sphere radius in kilometres
		
		double pi = Math.PI;
		
		
		double lat1 = lat_1/180*pi;
		double long1 = long_1/180*pi;
		double lat2 = lat_2/180*pi;
		double long2 = long_2/180*pi;
		
		// haversine formula
		double d = 2 * Math.asin(Math.sqrt(
									Math.pow(
												Math.sin((lat1-lat2)/2), 2) +
									Math.cos(lat1)*Math.cos(lat2)*
									Math.pow(
												Math.sin((long1-long2)/2),2) 
									)
							) * r;

		// The result is rounded to whole kilometres but returned as a double: one degree of
		// longitude along the equator gives about 111.12 km, returned as 111.0.
		return Math.round(d);
		
	}
    
}
