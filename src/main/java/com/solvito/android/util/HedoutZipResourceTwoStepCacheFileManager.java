/*
 * Serves images from a two-level cache and, when a request carries width and height query
 * parameters, builds a resized copy of the secondary-cache image in the primary cache. A lookup
 * tries the primary cache first, then the secondary. The resize path reads the secondary image
 * twice: once for its bounds and once for a downsampled decode. It then fits, fills or stretches
 * the bitmap to the requested size, chosen by the URL's scale_type parameter, stores it as JPEG in
 * the primary cache and returns it from there.
 */
package com.solvito.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import com.solvito.android.storage.CacheAccessError;
import com.solvito.android.storage.CacheLocation;
import com.solvito.util.IOUtils;
import com.solvito.util.Log;
import com.solvito.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class HedoutZipResourceTwoStepCacheFileManager extends TwoStepCacheFileManager {
	/**
	 * Query parameter whose integer value is matched against HedOutImageScaleType ids; when it is
	 * absent the FILL mode is used.
	 */
	public static final String HEDOUT_IMAGE_SCALE_TYPE_TERM = "scale_type";

    HedoutZipResourceTwoStepCacheFileManager(Context applicationContext, CacheLocation cache) {
		super(applicationContext, cache);
	}

	/**
	 * Returns null when neither cache can supply the resource. A CacheAccessError from either
	 * cache is printed and the lookup falls through rather than propagating.
	 */
	@Override
	protected InputStream retrieveFromCache(Uri url){
		//first try primary
		if (defaultCache.isUriCached(url)){
			// If reading the primary entry fails, control falls through to the secondary cache
			// instead of returning.
			try {
				return defaultCache.getResource(url);
			} catch (CacheAccessError cacheAccessError) {
				cacheAccessError.printStackTrace();
			}
		}

		if (secondaryCache.isUriCached(url)){
			try {
				// Out-parameter: isResourceCopyToPrimaryCacheRequired writes the parsed width and
				// height into this point.
				final Point requestDimensions = new Point();
				if (isResourceCopyToPrimaryCacheRequired(url, requestDimensions)){
					copyToPrimaryCache(url, requestDimensions);
					// Reads back from the primary cache what the copy just stored, so later calls
					// for the same URL are answered by the first check above.
					return defaultCache.getResource(url);
				}
				// Without both width and height in the URL, the secondary entry is returned
				// unscaled and nothing is copied.
				return secondaryCache.getResource(url);
			} catch (CacheAccessError cacheAccessError) {
				cacheAccessError.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Decodes at a reduced sample size first so that a large source need not be fully loaded
	 * before being scaled down to the requested size.
	 */
	private void copyToPrimaryCache(Uri url, Point requestDimensions) {
		Point bitmapActualSize = getBitmapActualDimensions(url);
		// The secondary cache could not be read, so there is nothing to copy.
		if (bitmapActualSize == null) {
			return;
		}
		int scaleValue = getScaleValue(bitmapActualSize, requestDimensions);
		Bitmap bmpLowRes = loadLowResBitmap(scaleValue, url);
		if (bmpLowRes != null){
			HedOutImageScaleType scaleType = getHedoutImageScaleType(url);
			Bitmap scaledBitmap;
			// FIT, FILL and STRETCH are the only cases; an unknown scale_type id has already
			// thrown in getHedoutImageScaleType.
			scaledBitmap = convertToRequiredDimensions(bmpLowRes, requestDimensions, scaleType);
			try {
				ByteArrayInputStream stream = getByteArrayInputStream(scaledBitmap);
				defaultCache.putResource(url, stream);
			} catch (CacheAccessError err) {
				err.printStackTrace();
			} finally {
				// Both bitmaps are recycled in finally, so their pixel memory is released whether
				// or not putResource succeeded.
				if (scaledBitmap != null){
					scaledBitmap.recycle();
				}
				bmpLowRes.recycle();
			}
		}
	}

	/**
	 * Maps the scale_type query value to a mode. If the value is missing or non-numeric, FILL is
	 * returned. A numeric id other than 1, 2 or 3 throws IllegalStateException, which is not a
	 * CacheAccessError and so propagates out of retrieveFromCache.
	 */
	private HedOutImageScaleType getHedoutImageScaleType(Uri url) {
		HedOutImageScaleType scaleType = null;
		String id = url.getQueryParameter(HEDOUT_IMAGE_SCALE_TYPE_TERM);

		if (id == null) {
			scaleType = HedOutImageScaleType.FILL;
		} else {
			// Preset to FILL's id so that a failed parse below still selects FILL.
			Integer intId = HedOutImageScaleType.FILL.id;
			try {
				intId = Integer.valueOf(id);
			} catch (NumberFormatException nfe) {
				Log.d("HedoutZipResourceTwoStepCacheFileManager", "ignoring failed  number conversion of " + id + " continuing with default of FILL", nfe);
			}
			
			if (HedOutImageScaleType.FIT.id == intId) {
				scaleType = HedOutImageScaleType.FIT;
			} else if (HedOutImageScaleType.FILL.id == intId) {
				scaleType = HedOutImageScaleType.FILL;
			} else if (HedOutImageScaleType.STRETCH.id == intId) {
				scaleType = HedOutImageScaleType.STRETCH;
			} else {
				throw new IllegalStateException("Unknown HedOutScaleType applied to url term: " + intId);
			}
		}
		return scaleType;
	}

	/**
	 * Compresses at JPEG quality 100, so the primary cache always holds JPEG data whatever the
	 * source format, and any transparency is dropped.
	 */
	private ByteArrayInputStream getByteArrayInputStream(Bitmap scaledBitmap){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bitmapdata = bos.toByteArray();
		ByteArrayInputStream stream = new ByteArrayInputStream(bitmapdata);
		return stream;
	}

	private Bitmap convertToRequiredDimensions(Bitmap bmpLowRes, Point requestDimensions, HedOutImageScaleType scaleType) {
		Bitmap scaledBitmap;
		switch (scaleType) {
			case STRETCH:
				scaledBitmap = convertByStretch(bmpLowRes, requestDimensions);
				break;
			case FILL:
				scaledBitmap = convertByFill(bmpLowRes, requestDimensions);
				break;
			case FIT:
				// The whole image, scaled to lie within the requested size with its aspect ratio.
				float fit = Math.min((float) requestDimensions.x / bmpLowRes.getWidth(),
						(float) requestDimensions.y / bmpLowRes.getHeight());
				// Example: 400x300 source, 200x200 request: min(0.5, 0.667) = 0.5, giving a
				// 200x150 result.
				scaledBitmap = Bitmap.createScaledBitmap(bmpLowRes, Math.round(bmpLowRes.getWidth() * fit),
						Math.round(bmpLowRes.getHeight() * fit), true);
				break;
			default:
				throw new IllegalStateException("We only support Fill(1) and Stretch(2) ");
		}
		return scaledBitmap;
	}

	/**
	 * Scales straight to the requested size, so the aspect ratio is distorted when it differs from
	 * the source's.
	 */
	private Bitmap convertByStretch(Bitmap bmpLowRes, Point requestDimensions) {
		return Bitmap.createScaledBitmap(bmpLowRes, requestDimensions.x, requestDimensions.y, true);
	}

	/**
	 * Crops the largest centred window with the requested aspect ratio, then scales it to the
	 * exact size. Example: 400x300 source, 200x200 request: scale = min(2, 1.5) = 1.5, window
	 * 300x300, origin (50, 0), crop, then scale to 200x200.
	 */
	private Bitmap convertByFill(Bitmap bitmap, Point p) {
		float fillScale = getFillScale(bitmap.getWidth(), bitmap.getHeight(), p.x, p.y);
		Point scaledOuterWindowSize = calculateScaledWindowSize(p, fillScale);
		Point origin = calculateOrigin(bitmap, scaledOuterWindowSize);

		//then crop to be the visible window
		Bitmap croppedBmp = Bitmap.createBitmap(bitmap, origin.x, origin.y, scaledOuterWindowSize.x, scaledOuterWindowSize.y);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBmp, p.x, p.y, false);
		
		// createScaledBitmap may return its input unchanged when the size already matches, so
		// recycling the crop in that case would destroy the result.
		if (croppedBmp != scaledBitmap){
			croppedBmp.recycle();
		}
		return scaledBitmap;
	}

	/**
	 * Centres the window on the bitmap; integer division can shift the origin left or up by one
	 * pixel for odd sizes.
	 */
	private Point calculateOrigin(Bitmap bitmap, Point scaledOuterWindowSize) {
		return new Point(
							(bitmap.getWidth() / 2) - (scaledOuterWindowSize.x / 2), 
							(bitmap.getHeight() / 2) - (scaledOuterWindowSize.y / 2)
						);
	}

	/**
	 * Converts the requested size into source pixels; the cast truncates, for example 200 * 1.5 =
	 * 300.
	 */
	private Point calculateScaledWindowSize(Point p, float fillScale) {
		int scaledOuterWindowWidth = (int)(p.x * fillScale);
		int scaledOuterWindowHeight = (int)(p.y * fillScale);
		Point scaledOuterWindowSize = new Point(scaledOuterWindowWidth, scaledOuterWindowHeight);
		return scaledOuterWindowSize;
	}

	/**
	 * Each ratio gives source pixels per output pixel. Taking the smaller ratio makes the scaled
	 * window fit inside the source along both axes.
	 */
	private float getFillScale(int width, int height, int outWidth, int outHeight) {
        float xScale = (float)width / outWidth;
        float yScale = (float)height / outHeight;

        return Math.min(xScale, yScale);

    }
	
	/**
	 * Returns null if the secondary cache cannot be read or the stream does not decode as a
	 * bitmap.
	 */
	private Bitmap loadLowResBitmap(int scaleSize, Uri url) {
		Bitmap bmpLowRes = null;
		InputStream fis = null;
		
		try {
			fis = secondaryCache.getResource(url);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scaleSize;
			bmpLowRes = BitmapFactory.decodeStream(fis, null, options);
		} catch (CacheAccessError err) {
			err.printStackTrace();
		} finally {
			IOUtils.close(fis);
		}
		return bmpLowRes;
	}


    /**
     * Counts halvings that keep both sides at least the requested size. Example: 1000x800 actual,
     * 200x200 requested: 1000x800 halves to 500x400 (2), then to 250x200 (3), then 125 is below
     * 200, so it stops and returns 3.
     */
    private int getScaleValue(Point bitmapActualSize, Point outerWindowSize) {
		int scaleSize = 1;
		int widthTmp = bitmapActualSize.x;
		int heightTmp = bitmapActualSize.y;
		while (true) {
			if (((widthTmp / 2) < outerWindowSize.x)
					|| ((heightTmp / 2) < outerWindowSize.y)) {
				break;
			}
			widthTmp /= 2;
			heightTmp /= 2;
			scaleSize++;
		}
		return scaleSize;
	}

	/**
	 * inJustDecodeBounds reads only the image header, filling outWidth and outHeight without
	 * allocating pixels.
	 */
	private Point getBitmapActualDimensions(Uri url) {
		InputStream fis = null;
		try {
			fis = secondaryCache.getResource(url);	
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fis, null, options);
			return new Point(options.outWidth, options.outHeight);
		} catch (CacheAccessError err) {
			err.printStackTrace();
		} finally {
			IOUtils.close(fis);
		}
		return null;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on a non-numeric value. This is not a
	 * CacheAccessError, so it propagates out of retrieveFromCache.
	 */
	private boolean isResourceCopyToPrimaryCacheRequired(Uri url, Point requestDimensions) {
		String xdimString = url.getQueryParameter("width");
		String ydimString = url.getQueryParameter("height");

		// Both parameters must be non-empty for a copy; otherwise requestDimensions is left as it
		// was.
		boolean doCopy = false;
		if (!StringUtils.isEmpty(xdimString) && !StringUtils.isEmpty(ydimString)){
			requestDimensions.x = Integer.parseInt(xdimString);
			requestDimensions.y = Integer.parseInt(ydimString);
			doCopy = true;
		}
		return doCopy;
	}
	 
	/**
	 * The id values are the integers expected in the scale_type query parameter.
	 */
	public enum HedOutImageScaleType {
		FILL(1), STRETCH(2), FIT(3);

		public final int id;
		HedOutImageScaleType(int id){
			this.id = id;
		}
	}
}
