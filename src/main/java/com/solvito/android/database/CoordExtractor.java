/*
 * Parses a latitude and a longitude out of a call-style string into a Point.
 */
package com.solvito.android.database;

class CoordExtractor {

	Point extract(final String wholeFunction) {
		
		// Takes the text between the first ( and the first ), so POINT(51.5, -0.1) gives 51.5 and
		// -0.1, because parseDouble trims the spaces. A missing ), fewer than two numbers or
		// non-numeric text throws.
		int openBrace = wholeFunction.indexOf("(") + 1; //add 1 to get past it
		int closingBrace = wholeFunction.indexOf(")");
		String substring = wholeFunction.substring(openBrace, closingBrace);
		String[] split = substring.split(",");
		
		double latitude = Double.parseDouble(split[0]);
		double longitude = Double.parseDouble(split[1]);
		
		return new Point(latitude, longitude);
	}
	
	static class Point {
		
		public final double latitude;
		public final double longitude;
		
		Point(final double latitude, final double longitude) {
			this.latitude = latitude;
			this.longitude = longitude; 
		}
		
	}
}
