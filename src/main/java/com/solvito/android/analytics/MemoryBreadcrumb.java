package com.solvito.android.analytics;

import java.util.ArrayList;
import java.util.List;

public class MemoryBreadcrumb implements BreadcrumbPath {
	
	private final ArrayList<String> crumbs = new ArrayList<String>();
	private int maxBreadcrumbs = 10;
	
	/**
	 * Adds a breadcrumb
	 * @param crumb a String to be used as breadcrumb
	 */
	@Override
	public void addCrumb(final String crumb) {
		
		// At or over capacity the oldest crumbs, from index 0, are dropped first, so the newest
		// crumbs stay in insertion order.
		while(!crumbs.isEmpty() && crumbs.size() >= maxBreadcrumbs) {
			// remove the first path stored
			crumbs.remove(0);
		}
		
        crumbs.add(crumb);
    }

	@Override
	public List<String> getCrumbs() {
		// A copy, so callers cannot change the stored trail.
		return new ArrayList<String>(crumbs);
	}

	@Override
	public boolean forceFlush() {
		// no-op, always in memory.
		return true;
	}

	@Override
	public void setMaxBreadcrumbs(int maxBreadcrumbs) {
		this.maxBreadcrumbs = maxBreadcrumbs;
	}
	
}
