/*
 * Installed means the database file exists. installDatabase refuses when the file exists, checks
 * free space against the bundle's requirement, and deletes a partial file when the copy fails.
 * reinstallDatabase deletes the file first so the install is not refused.
 */
package com.solvito.android.database;

import com.solvito.android.util.PList;
import com.solvito.util.IOUtils;
import com.solvito.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Copies the bundled database, plain or else gzipped, to its file in the location.
 */
final class Sqlite3DatabaseInstallation implements Installation {

	private static final String TAG = Log.generateTag("sqlitedatabase", Sqlite3DatabaseInstallation.class);

	private final Location location;
	private final Bundle bundle;

	Sqlite3DatabaseInstallation(final Location location, final Bundle bundle,
			final ConnectionFactory connectionFactory, final PList config) {
		this.location = location;
		this.bundle = bundle;
	}

	@Override
	public InstallResult installDatabase() {
		if (databaseInstalled()) {
			return new InstallResult(InstallResult.Status.FAILURE_ALREADY_INSTALLED);
		}
		if (!location.hasSpace(bundle.requiredSpace())) {
			return new InstallResult(InstallResult.Status.FAILURE_NO_SPACE);
		}

		File file = databaseFile();
		InputStream input = null;
		OutputStream output = null;
		try {
			input = bundle.getBundleDatabase();
			// A null plain stream means only the compressed copy is bundled, and it is unpacked
			// while copying.
			if (input == null) {
				InputStream compressed = bundle.getCompressedBundleDatabase();
				if (compressed == null) {
					Log.e(TAG, "No bundled database " + bundle.filename());
					return new InstallResult(InstallResult.Status.FAILURE_OTHER);
				}
				input = new GZIPInputStream(compressed);
			}
			// Creates missing parent folders, since FileOutputStream fails when the folder is
			// absent.
			file.getParentFile().mkdirs();
			output = new FileOutputStream(file);
			IOUtils.copy(input, output);
			// Closed here rather than in finally, so a failed flush still reaches the catch and
			// the file is deleted.
			output.close();
			return new InstallResult(InstallResult.Status.SUCCESS);
		} catch (IOException e) {
			Log.e(TAG, "Failed to install the database to " + file, e);
			// A partly written file would count as installed.
			IOUtils.close(output);
			file.delete();
			return new InstallResult(InstallResult.Status.FAILURE_OTHER);
		} finally {
			// IOUtils.close ignores null, so this also covers the early return where no stream was
			// opened.
			IOUtils.close(input);
		}
	}

	@Override
	public boolean databaseInstalled() {
		return databaseFile().exists();
	}

	@Override
	public void removeOldDatabases() {
		// Only one database file name is bundled, so there is no older one to remove.
	}

	@Override
	public void removeDatabase() {
		databaseFile().delete();
	}

	@Override
	public void reinstallDatabase() {
		removeDatabase();
		// Runs after the removal, so the already-installed check passes; the install result is not
		// passed on.
		installDatabase();
	}

	private File databaseFile() {
		return new File(location.path(bundle.filename()));
	}
}
