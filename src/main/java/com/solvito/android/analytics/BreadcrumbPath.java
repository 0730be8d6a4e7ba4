package com.solvito.android.analytics;

import java.util.List;

/**
 * A bounded trail of string crumbs; forceFlush lets crumbs held in memory be persisted or sent.
 */
public interface BreadcrumbPath {

	/**
	 * Set the maximum number of breadcrumbs to keep in the collection
	 * @param maxBreadcrumbs an int giving the max
	 */
	public void setMaxBreadcrumbs(int maxBreadcrumbs);
	
	/**
	 * Adds a breadcrumb
	 * @param crumb a String to be used as breadcrumb
	 */
	public void addCrumb(String crumb);
	
	/**
	 * gets the breadcrumb path as a List
	 */
	public List<String> getCrumbs();
	
	/**
	 * Implementations must send / store all in memory breadcrumbs so far
	 * @return true if it worked, false if it didn't
	 */
	public boolean forceFlush();
}
