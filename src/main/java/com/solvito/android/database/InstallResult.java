/*
 * Immutable holder for the single Status outcome of a database install attempt, whether a success
 * kind or a failure reason.
 */
package com.solvito.android.database;

public class InstallResult {

	public final Status status;

    public InstallResult(final Status aStatus) {
		this.status = aStatus;
	}
	
	public enum Status {
		SUCCESS,
		SUCCESS_UPDATED_FROM_BUNDLE,
		FAILURE_NO_SPACE, 
		FAILURE_ALREADY_INSTALLED,
		FAILURE_OTHER;
	}
}
