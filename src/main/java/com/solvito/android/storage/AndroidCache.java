/*
 * Stores resources on the device's file system, one file per Uri, and reads them back as streams.
 * Each operation first turns the Uri into an absolute path: the key generator gives a relative
 * name, which is joined to the cache directory, rejected if it resolves outside that directory,
 * and remembered in a map. The cache directory is chosen lazily under a lock. An external-storage
 * folder marked with .nomedia is preferred, and the app's internal cache dir is used otherwise. A
 * single shared instance is handed out by getInstance.
 */
package com.solvito.android.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.solvito.android.util.LogUtil;
import com.solvito.util.IOUtils;
import com.solvito.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidCache implements CacheLocation {

	private static final String EXTERNAL_CACHE_DIR_FORMAT = "/Android/data/%s/cache/";
	private static final String TAG = LogUtil.generateTag("kkutils", AndroidCache.class);

	protected final Context context;

	/**
	 * Shared by every getInstance caller and set only once, so the Context from the first call is
	 * the one kept.
	 */
	private static CacheLocation instance;

	/**
	 * Memo of Uri to absolute file path, filled by getCachedFileAbsolutePath only after the path
	 * has passed the containment check.
	 */
	private final ConcurrentHashMap<Uri, String> urlToFilePath;

	private final UniqueKeyGenerator generator;

	/**
	 * Null until first needed, unless getPreferredCachePath supplies one; getCacheDir recomputes
	 * it whenever it is null or no longer exists.
	 */
	private File cachePath;

	private final FileSystemState fileSystemState;

	public static synchronized CacheLocation getInstance(Context context) {
		if (AndroidCache.instance == null) {
			AndroidCache.instance = new AndroidCache(context);
		}
		return AndroidCache.instance;
	}

	protected AndroidCache(Context context) {
		this(context, new FileSystemState() {

			@Override
			public File getExternalStorageDirectory() {
				return Environment.getExternalStorageDirectory();
			}

			@Override
			public String getExternalStorageState() {
				return Environment.getExternalStorageState();
			}

		}, new ConcurrentHashMap<Uri, String>());
	}

	/**
	 * Both overridable factory methods run before fileSystemState and urlToFilePath are assigned,
	 * so overrides must not use those fields.
	 */
	AndroidCache(Context context, FileSystemState fileSystemState,
			ConcurrentHashMap<Uri, String> uriStringConcurrentHashMap) {
		this.context = context;
		generator = this.getUniqueNameGenerator();
		this.cachePath = getPreferredCachePath();
		this.fileSystemState = fileSystemState;
		urlToFilePath = uriStringConcurrentHashMap;
	}

	protected File getPreferredCachePath() {
		return null;
	}

	protected UniqueKeyGenerator getUniqueNameGenerator() {
		return new UniqueKeyGenerator();
	}

	public boolean deleteCachedUri(Uri url) {
		// A null path means the key escaped the cache directory, so nothing can be stored there
		// and deletion counts as done; a missing file also counts as deleted.
		String filePath = getCachedFileAbsolutePath(url, context);
		if (filePath == null) {
			return true;
		}
		File f = new File(filePath);
		boolean exists = f.exists();
		return !exists || f.delete();
	}

	@Override
	public boolean isUriCached(Uri url) {
		String filePath = getCachedFileAbsolutePath(url, context);
		return filePath != null && new File(filePath).exists();
	}

	/**
	 * Returns an inputStream to the resource associated with a uri.
	 * 
	 * @param url
	 * @return
	 * @throws CacheAccessError if there is no usable cached file
	 */
	@Override
	public InputStream getResource(Uri url) throws CacheAccessError {
		InputStream toReturn = null;
		String filePath = getCachedFileAbsolutePath(url, context);
		String cacheExceptionMessage = null;
		Exception cacheException = null;

		if (filePath != null && new File(filePath).exists()) {
			try {
				toReturn = new FileInputStream(filePath);
				// An empty file is treated like a miss: the stream is closed and the
				// CacheAccessError below is thrown instead.
				if (toReturn.available() == 0) {
					cacheExceptionMessage = "file is zero length";
					IOUtils.close(toReturn);
					toReturn = null;
				}
			} catch (FileNotFoundException e) {
				cacheException = e;
			} catch (IOException e) {
				cacheExceptionMessage = "io exception reading from stream";
				cacheException = e;
			}
		} else {
			cacheExceptionMessage = "file does not exist";
		}

		if (toReturn != null) {
			return toReturn;
		} else {
			throw new CacheAccessError(cacheExceptionMessage, cacheException);
		}
	}

	@Override
	public boolean putResource(Uri url, InputStream toPut) throws CacheAccessError {
		String filePath = getCachedFileAbsolutePath(url, context);
		FileOutputStream output = null;
		try {
			// Returns false without writing when the key resolves outside the cache directory; the
			// finally block still closes toPut.
			if (filePath == null) {
				return false;
			}
			output = getFileOutputStream(filePath);
			if (output == null) {
				return false;
			}
			IOUtils.copy(toPut, output);
			return true;
		} catch (IOException e) {
			// A partial copy is removed, so it is not later served as the cached resource.
			IOUtils.close(output);
			new File(filePath).delete();
			throw new CacheAccessError(e);
		} finally {
			IOUtils.close(output);
			IOUtils.close(toPut);
		}
	}

	/**
	 * Creates dirs required for a file, and returns a stream to that file.
	 * 
	 * @param filePath
	 * @return
	 * @throws FileNotFoundException
	 */
	private FileOutputStream getFileOutputStream(String filePath) throws FileNotFoundException {
		File file = new File(filePath);
		File parent = file.getParentFile();
		// The generated name may hold subfolders taken from the Uri path, e.g. host/img/a.png, so
		// the parents are created first; a failed mkdirs surfaces as FileNotFoundException from
		// the stream constructor.
		if (!parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream output;
		output = new FileOutputStream(file);
		return output;
	}

	private String getCachedFileAbsolutePath(Uri url, Context context) {
		String fileName = urlToFilePath.get(url);
		if (fileName == null) {
			File cacheDir = getCacheDir(context);
			fileName = cacheDir.getAbsolutePath() + File.separator + generator.generateKey(url);
			if (!isInsideDirectory(cacheDir, new File(fileName))) {
				return null;
			}
			urlToFilePath.put(url, fileName);
		}
		return fileName;
	}

	private boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling such as /cache2 from matching the base
			// /cache. Canonical paths resolve .., so a key like ../x that lands on /data/x fails,
			// and the caller returns null.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// Synchronized: determineCachePath clears cachePath before setting it again.
	private synchronized File getCacheDir(Context context) {
		if (this.cachePath == null || !this.cachePath.exists()) {
			this.determineCachePath(context);
		}

		return this.cachePath;
	}

	private void determineCachePath(Context context) {
		this.cachePath = null;

		// Any state other than MEDIA_MOUNTED, including read-only media, goes straight to internal
		// storage.
		if (Environment.MEDIA_MOUNTED.equals(fileSystemState.getExternalStorageState())) {
			// Use external cache dir.
			File dir = new File(fileSystemState.getExternalStorageDirectory().getAbsolutePath()
					+ String.format(EXTERNAL_CACHE_DIR_FORMAT, context.getPackageName()));
			if (dir.mkdirs()) {
				File noMedia = new File(dir, ".nomedia");
				if (!noMedia.exists()) {
					try {
						noMedia.createNewFile();
						if (noMedia.exists()) {
							cachePath = dir;
							Log.i(TAG, "Using external storage as cache.");
						}
					} catch (IOException e) {
						Log.i(TAG, "Could not create .nomedia file, falling back to internal cache.");
					}
				}
			} else {
				Log.i(TAG, "Could not create cache directory on external storage, falling back to internal cache.");
			}
		} else {
			Log.i(TAG, "No external storage mounted, falling back to internal cache.");
		}

		// Every branch above that leaves cachePath null falls back to the internal cache dir here.
		if (cachePath == null) {
			cachePath = context.getCacheDir();
		}
	}

	/**
	 * Wraps Environment's external-storage calls; the package-private constructor accepts another
	 * implementation.
	 */
	public interface FileSystemState {

		public File getExternalStorageDirectory();

		public String getExternalStorageState();

	}

}
