/*
 * Stores downloaded asset bytes as files and reads them back as a Bitmap or Drawable. Each asset
 * type maps to its own folder: PPCDialog assets go under external storage when it is mounted, and
 * other types go under the app's cache directory. saveFile first calls trimCache, which empties a
 * type's folder once its total size reaches that type's limit, and then writes the bytes. The
 * loaders return null when the file is absent.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

class AdFileCache {
	/**
	 * Offers only static helpers and cannot be instantiated.
	 */
	private AdFileCache() {
	};
	/*
	 * retrieve stored bitmap file
	 */
	protected static Bitmap loadBitmap(final Context context, final String name, final AssetType assetType) {
		final File bitmapFile = getCacheFile(context, assetType, name);
		Bitmap bitmap = null;
		if (bitmapFile != null && bitmapFile.exists()) {
			final String fullPath = bitmapFile.getAbsolutePath();
			// decodeFile returns null when the file cannot be decoded, so callers get null for
			// both a missing file and an unreadable one.
			bitmap = BitmapFactory.decodeFile(fullPath);
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	private static File getCacheFile(final Context context, final AssetType assetType, final String cacheName) {

		String fullPath = null;

		switch (assetType) {
		default:
			fullPath = context.getCacheDir() + File.separator + AssetType.Tinmoo.getFolderName() + File.separator + assetType.toString();
			break;
			
		case PPCDialog:
			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
				fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AssetType.Tinmoo.getFolderName() + File.separator + assetType.getFolderName();
				break;
			}
		}

		File cacheFile = null;

		if (fullPath != null) {
			final File cacheDir = new File(fullPath);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

			cacheFile = new File(cacheDir, cacheName);
		}

		return cacheFile;
	}

	private static void trimCache(final Context context, final AssetType assetType) {

		String fullPath = null;
		int totalFolderSize = 0;
		int maxFolderSize;

		switch (assetType) {
		default:
			maxFolderSize = 500 * 1024; // 500KB
			fullPath = context.getCacheDir() + File.separator + AssetType.Tinmoo.getFolderName() + File.separator + assetType.getFolderName();
			break;
			
		case PPCDialog:
			maxFolderSize = 10 * 1024 * 1024; // 10MB
			break;
		}

		if (fullPath != null) {
			final File cacheDir = new File(fullPath);

			if (cacheDir.listFiles() != null) {
				for (final File f : cacheDir.listFiles()) {
					totalFolderSize += f.length();
				}
			}

			// Limits are in bytes, 500 * 1024 = 512000 for most types. Three files of 200 KB sum
			// to 614400, which reaches the limit, so every file and then the folder are deleted.
			// The folder is cleared as a whole, not oldest file first.
			if (totalFolderSize >= maxFolderSize) {
				// a directory can only be deleted once it is empty
				final File[] cachedFiles = cacheDir.listFiles();
				if (cachedFiles != null) {
					for (final File f : cachedFiles) {
						f.delete();
					}
				}
				cacheDir.delete();
			}
		}

		return;

	}
	/*
	 * store raw data as a cache file
	 */
	protected static void saveFile(final Context context, final String name, final AssetType assetType, final byte[] data) {
		
		// Null data neither trims nor writes.
		if (data == null)
			return;
		
		// Trimming happens before the write, so the trim of a save never deletes the file that
		// save writes.
		trimCache(context, assetType);
		
		FileOutputStream fOut = null;
		
		try {			
			final File cacheFile = getCacheFile(context, assetType, name);
			
			if (cacheFile != null) {
				fOut = new FileOutputStream(cacheFile);
				fOut.write(data);
				fOut.flush();
			}

		} catch (final Exception e) {
			Log.i("TinmooSDK", "FileOutputStream write error...");
		} finally {
			// The finally block closes the stream whether or not the write failed, and a close
			// failure is only logged.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (final IOException e) {
					Log.i("TinmooSDK", "FileOutputStream close error...");
				}
			}
		}

		return;

	}
	
	/**
	 * createFromPath returns null for an unreadable file. The density call then throws, and every
	 * exception there is caught, so the drawable, which may be null, is still returned.
	 */
	protected static Drawable loadDrawable(final Context context, final String name, final AssetType assetType) {

		final File drawableFile = getCacheFile(context, assetType, name);
		Drawable drawable = null;
		if (drawableFile != null && drawableFile.exists()) {
			drawable = Drawable.createFromPath(drawableFile.getAbsolutePath());

			try {
				// setTargetDensity is looked up and invoked reflectively
				Method setDensityMethod = BitmapDrawable.class.getMethod("setTargetDensity", DisplayMetrics.class);
				setDensityMethod.invoke(drawable, context.getResources().getDisplayMetrics());
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		
		return drawable;
	}
	
}
