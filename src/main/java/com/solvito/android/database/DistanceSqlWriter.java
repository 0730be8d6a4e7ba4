/*
 * Builds an SQL expression aliased as distance: the squared latitude gap plus the squared
 * longitude gap times cos² of lat. At latitude 60 that factor is 0.25.
 */
package com.solvito.android.database;

class DistanceSqlWriter {

	String getSqlForDistanceFunction(final double lat, final double lon) {
		
		double fudge = Math.pow(Math.cos(Math.toRadians(lat)), 2);
		
		String functionTemplate = 
				"(((%1$s - latitude) * (%1$s - latitude)) + "
				+ "((%2$s - longitude) * (%2$s - longitude) * %3$s)) AS distance";
			
		// %s formats the doubles with toString, so the SQL uses a dot decimal point whatever the
		// locale.
		return String.format(functionTemplate, lat, lon, fudge);
	}
	
}
