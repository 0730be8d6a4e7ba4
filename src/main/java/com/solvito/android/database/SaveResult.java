/*
 * Saving succeeds, or fails while opening, preparing or executing.
 */
package com.solvito.android.database;

/**
 * Outcome of Repository.saveEntity.
 */
public enum SaveResult {
	SaveResultOK,
	SaveResultFailedOpenConnection,
	SaveResultFailedPrepareStatement,
	SaveResultFailedExecuteSave
}
