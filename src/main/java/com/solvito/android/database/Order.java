package com.solvito.android.database;

/**
 * Sort, limit and offset for a query. Mementos are read back by OrderFactory.orderFromMemento as a
 * Sqlite3DatabaseOrder.
 */
public interface Order {

	/**
	 * Return a String representing this order in a format suitable for
	 * SQL.
	 *
	 * @return String.
	 */
	public String renderSQL();
	
	public String memento();

	/**
	 * Returns the order by string.
	 * @return String
	 */
	public String getOrder();

	public boolean isIgnoreCase();

	public int getLimit();

	public Order nextPage();

	public Order firstPage();

	public Order pageFromOffset(int offset);


	public boolean isUsingDistance();

	public Point getDistanceFrom();
}
