/*
 * Serves bitmaps from an in-memory map shared by resource ids, file paths and URLs, decoding on a
 * miss. loadBitmap checks the map first, then the disk cache in BitmapsCaching, then downloads the
 * image, stores it in the map and saves it to disk on a separate thread. getBitmapSize makes an
 * extra request to read image bounds so a sample size can be set. delete recycles and evicts an
 * entry; AttachmentHelper uses this when attachments are deleted.
 */
package com.sysabex.service.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.sysabex.service.webapi.NetworkStateChecker;
import com.sysabex.service.webapi.RESTClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class BitmapLoader {
	
	/**
	 * Keys are mixed: Integer resource ids from bitmapFromResource and String paths or URLs from
	 * the other methods.
	 */
	private static HashMap<Object, Bitmap> sLoadedBitmaps;
	
	static {
		sLoadedBitmaps = new HashMap<Object, Bitmap>();
	}
	
	public static Bitmap bitmapFromResource(Context context, int id) {
    	
        Bitmap bitmap = null;
        
        // A cached resource bitmap is returned without checking whether it was recycled. If
        // decoding runs out of memory, nothing is cached and null is returned.
        if (sLoadedBitmaps.containsKey(id)) {
        	bitmap = sLoadedBitmaps.get(id);
        } else {
        	try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);    
                sLoadedBitmaps.put(id, bitmap);
            } catch (OutOfMemoryError ex) {
            	ex.printStackTrace();
            } finally {
                System.gc();
            }
        }        
        
        return bitmap;
    }
		
	public static void updateBitmap(String path, Bitmap bitmap) {
		// Any previous bitmap under this path is replaced without being recycled.
		sLoadedBitmaps.put(path, bitmap);
	}
	
	public static Bitmap getBitmap(String path) {		
		Bitmap bitmap = null;
		
		// A null or recycled entry counts as a miss, so a failed decode that stored null is
		// retried on the next call.
		if (sLoadedBitmaps.containsKey(path) && sLoadedBitmaps.get(path) != null && !sLoadedBitmaps.get(path).isRecycled()) {
			bitmap = sLoadedBitmaps.get(path);
		} else {		
			try {		
				BitmapFactory.Options options = new BitmapFactory.Options();
	        	// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving memory at the
	        	// cost of alpha.
	        	options.inPreferredConfig = Bitmap.Config.RGB_565;
	        	options.inDither = true;
	        		        	
				bitmap = BitmapFactory.decodeFile(path, options);		    	
		    	sLoadedBitmaps.put(path, bitmap);
			} catch (OutOfMemoryError ex) {
			} finally {
				System.gc();
			}
		}	    
		
        return bitmap;		
	}
	
	public static Bitmap loadBitmap(final String imageUrl, Point bitmapSize, final boolean storeInIdentityCache) {
		
		Bitmap bitmap = null;
		final String TAG = "BitmapLoader";
		Log.i(TAG, "Load URL " + imageUrl);
		
		// Lookup order is memory map, then disk cache, then network. Offline with no cached copy,
		// the result is null, as it is after any exception. A null or recycled entry is a miss.
		Bitmap cached = sLoadedBitmaps.get(imageUrl);
		if ( cached != null && !cached.isRecycled() ) {
			bitmap = cached;
		} else {			
			try {
				
				BitmapFactory.Options options = null;
				
				if (bitmapSize != null) {
					options = getBitmapSize(imageUrl);
					
					// Sampling applies only when both the bounds and the target size are known.
					// The longer side sets the factor: a 1000x500 image with target x 250 gives
					// 1000 / 250 = 4.
					if (options.outHeight > 0 && options.outWidth > 0 && bitmapSize.x > 0 && bitmapSize.y > 0)  {
						options.inJustDecodeBounds = false;
						options.inSampleSize = (options.outWidth > options.outHeight) ? (options.outWidth / bitmapSize.x) : (options.outHeight / bitmapSize.y);					
					}
				}								
				
				// A disk-cache hit is returned without being added to sLoadedBitmaps;
				// BitmapsCaching keeps its own map.
				Bitmap cachedImage = BitmapsCaching.getCachedBitmap(imageUrl, storeInIdentityCache);
				
				if (cachedImage != null) {
					bitmap = cachedImage;
				}
				else if (NetworkStateChecker.getInstance().isNetworkConnected()) {
	
					URL url = new URL(imageUrl);
	
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					connection.setRequestProperty( "User-Agent", RESTClient.getUserAgent() );
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();	
					bitmap = BitmapFactory.decodeStream(input, null, options);
					input.close();
					connection.disconnect();
					
					// The map entry is set before the disk save, so later calls hit memory while
					// the PNG is still being written.
					sLoadedBitmaps.put(imageUrl, bitmap);
					
					final Bitmap savingBitmap = bitmap;
					
					// Saving runs on a new thread so the caller does not wait for compression and
					// file I/O.
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {							
							BitmapsCaching.saveBitmap(imageUrl, savingBitmap, storeInIdentityCache);						
						}
					});
					
					thread.start();
					
				}
			} catch (Exception e)  {
				e.printStackTrace();
			}
		}

		return bitmap;
	
	}
		
	private static BitmapFactory.Options getBitmapSize(String imageUrl) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		try {
			URL url = new URL(imageUrl);					
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();	
			connection.setRequestProperty( "User-Agent", RESTClient.getUserAgent() );
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, new Rect(), options);
			input.close();

			connection.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		} 		
		return options;
	}
	
	public static void delete(String path) {		
		// The bitmap is recycled as well as removed, so any holder of the old reference now has an
		// unusable bitmap.
		if ( sLoadedBitmaps.containsKey(path) ) {
			Bitmap bitmap = sLoadedBitmaps.get(path);			
			if ( bitmap != null && !bitmap.isRecycled() ) {
				try {
					bitmap.recycle();
				} catch (Exception ex) {ex.printStackTrace();}
			} 
			sLoadedBitmaps.remove(path);
		}
	}
}
