/*
 * Loads bitmaps from app resources, local files or HTTP URLs and keeps them in one static map
 * shared by all callers. Resource IDs are stored as boxed Integers and paths or URLs as Strings in
 * that same map. Entries stay until delete recycles and removes them or updateBitmap replaces
 * them.
 */
package com.sysabex.identity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class BitmapLoader {
	public final static String SDK_USER_AGENT = "Sysabex-android-sdk-1.1";
	private static HashMap<Object, Bitmap> sLoadedBitmaps = new HashMap<Object, Bitmap>();
	
	public static Bitmap bitmapFromResource(Context ctx, int drawableResourceID) {
		Bitmap result = null;
		
		// A cached entry is returned as is, without a recycled check.
		if(sLoadedBitmaps.containsKey(drawableResourceID)) {
			result = sLoadedBitmaps.get(drawableResourceID);
		}
		else {
			try {
				try {
					result = BitmapFactory.decodeResource(ctx.getResources(), drawableResourceID);
					sLoadedBitmaps.put(drawableResourceID, result);
				}
				catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			finally {
				System.gc();
			}
		}
		
		return result;
	}
	
	public static void updateBitmap(String imageUrl, Bitmap bmp) {
		sLoadedBitmaps.put(imageUrl, bmp);
	}

	public static Bitmap getBitmap(String imgPath) {
		Bitmap result = null;

		// Null or recycled entries are treated as misses and the file is decoded again.
		if(sLoadedBitmaps.containsKey(imgPath) && sLoadedBitmaps.get(imgPath) != null && !sLoadedBitmaps.get(imgPath).isRecycled()) {
			result = sLoadedBitmaps.get(imgPath);
		}
		else {
			try {	
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// RGB_565 uses two bytes per pixel instead of four, with dithering to soften the
				// reduced colour depth.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inDither = true;
				result = BitmapFactory.decodeFile(imgPath, opts);
				// decodeFile returns null when the file cannot be decoded, and that null is stored
				// too.
				sLoadedBitmaps.put(imgPath, result);
			}
			catch (OutOfMemoryError e) {
				
			}
			finally {
				System.gc();
			}
		}
		
		return result;
	}
	
	public static Bitmap loadBitmap(String imageUrl, Point size, boolean storeInIdentityCache) {
		Bitmap result = null;
		
		if(sLoadedBitmaps.containsKey(imageUrl)) {
			result = sLoadedBitmaps.get(imageUrl);
		}
		else {
			HttpURLConnection urlConnection = null;
			try {	
				BitmapFactory.Options opts = null;
				if(size != null) {
					// Dimensions come from a separate request made by getBitmapSize, so the image
					// is downloaded twice when a size is given.
					opts = getBitmapSize(imageUrl);
					opts.inJustDecodeBounds = false;
					if(opts.outHeight > 0 && opts.outWidth > 0 && size.x > 0 && size.y > 0) {
						// Scales by the longer side: a 1600x1200 image with size 400x300 gives
						// 1600/400 = 4, decoding at 400x300.
						opts.inSampleSize = (opts.outWidth > opts.outHeight) ? opts.outWidth/size.x : opts.outHeight/size.y;
					}
				}
				
				URL url = new URL(imageUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("User-Agent", SDK_USER_AGENT);
				urlConnection.setDoInput(true);
				urlConnection.connect();
				InputStream input = urlConnection.getInputStream();
				if(opts != null) {
					result = BitmapFactory.decodeStream(input, new Rect(), opts);
				}
				else {
					result = BitmapFactory.decodeStream(input);
				}
				input.close();
				
				// Only successful decodes are cached, so failed URLs are retried on the next call.
				if(result != null) {
					sLoadedBitmaps.put(imageUrl, result);
				}
			}
			catch (Exception e) {
				result = null;
			}
			finally {
				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		
		return result;
	}
	
	private static BitmapFactory.Options getBitmapSize(String imageUrl) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(imageUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("User-Agent", SDK_USER_AGENT);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream input = urlConnection.getInputStream();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, new Rect(), opts);
			input.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if(urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return opts;
	}
	
	public static void delete(String imgPath) {
		if(sLoadedBitmaps.containsKey(imgPath)) {
			Bitmap bmp = sLoadedBitmaps.get(imgPath);
			if(bmp != null) {
				try {
					bmp.recycle();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			sLoadedBitmaps.remove(imgPath);
		}		
	}
}
