package com.solvito.android.database;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A position: x is the latitude and y the longitude.
 */
public class Point implements Serializable {

	private static final long serialVersionUID = -2958462730511357218L;

	@JsonProperty("x")
	private double x;

	@JsonProperty("y")
	private double y;

	/**
	 * Jackson needs this to rebuild an order's point from its memento.
	 */
	public Point() {
	}

	public Point(final double x, final double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
