/*
 * Keeps downloaded bitmaps on disk in an "images_cache" folder under one of two base directories,
 * plus an in-memory map in front of them. The directory paths must be set through the two setters
 * before use. The isIdentityCache flag picks the base directory on both lookup and save. Files are
 * named by the URL's hashCode, and the memory map uses the same key; BitmapLoader.loadBitmap reads
 * from here and calls saveBitmap for new downloads.
 */
package com.sysabex.service.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class BitmapsCaching {
	
	private static final String CACHE_FOLDER = "images_cache";
	private static String sAppDirPath;
	private static String sTestingAppDirPath;
	/**
	 * Keyed only by url.hashCode(), so the directory flag matters only when memory misses.
	 */
	private static HashMap<Integer, Bitmap> sCachedBitmaps = new HashMap<Integer, Bitmap>();
	
	public static void setAppDirPath(String appDirPath) {
		sAppDirPath = appDirPath;
	}
	
	public static void setTestedAppDirPath(String appDirPath) {
		sTestingAppDirPath = appDirPath;
	}
	
	public static Bitmap getCachedBitmap(String url, boolean isIdentityCache) {
		
		Bitmap cachedBitmap = null;
		
		// A memory hit returns without touching disk, whichever directory was asked for.
		if (sCachedBitmaps.containsKey(url.hashCode())) {
			cachedBitmap = sCachedBitmaps.get(url.hashCode());
		}
		else {
			String dirPath;
			
			if (isIdentityCache) {
				dirPath = sAppDirPath;
			}
			else {
				dirPath = sTestingAppDirPath;
			}
			
			cachedBitmap = null;		
			
			File iconsDir = new File(dirPath, CACHE_FOLDER);		
			if (!iconsDir.exists()) {		
				iconsDir.mkdir();
			}						

			// The file name is the decimal hash code, matching what saveBitmap writes.
			File bitmapFile = new File(iconsDir, String.valueOf(url.hashCode()));
			
			if (bitmapFile.exists()) {
				try {
					FileInputStream  fileInputStream = new FileInputStream(bitmapFile);
					cachedBitmap = BitmapFactory.decodeStream(fileInputStream);
					
					sCachedBitmaps.put(url.hashCode(), cachedBitmap);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return cachedBitmap;
	}
	
	public static void saveBitmap(String url, Bitmap bitmap, boolean isIdentityCache) {
		String dirPath;
		
		if (isIdentityCache) {
			dirPath = sAppDirPath;
		}
		else {
			dirPath = sTestingAppDirPath;
		}
		
		// mkdir makes only the images_cache level, so the base directory must already exist.
		File iconsDir = new File(dirPath, CACHE_FOLDER);		
		if (!iconsDir.exists()) {		
			iconsDir.mkdir();
		}		

		File bitmapFile = new File(iconsDir, String.valueOf(url.hashCode()));
		
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile);
			// PNG is lossless, so the quality value has no effect and reloads match the downloaded
			// pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			
			// The memory entry is added only after the file was written without an exception.
			sCachedBitmaps.put(url.hashCode(), bitmap);
		} catch (Exception ex) {
			ex.printStackTrace();			
		}		
	}	
}
