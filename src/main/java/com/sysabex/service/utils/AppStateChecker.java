/*
 * Polls the visible app once a second on the service handler and reacts when that app no longer
 * matches a running package. The shared instance is started with start, which takes the handler
 * from UberService and posts the first check. Each check reposts itself while the running flag is
 * set. stop clears the flag, the listener and any pending check. A matched package has its info
 * stored on the service; otherwise the listener's onAppClosing is called.
 */
package com.sysabex.service.utils;

import android.os.Handler;

import com.sysabex.common.models.PackageInfo;
import com.sysabex.service.UberService;

public class AppStateChecker {

	private static final String TAG = "AppStateChecker";
	
	public interface OnAppStateChanged {
		
		void onAppResuming();
		
		void onAppClosing();	
	}	
		
	private OnAppStateChanged mListener;
	
	/**
	 * This is the gap between checks, and the first check also waits this long after start.
	 */
	private static final int DELAY = 1000; // msec
	
	private static AppStateChecker sInstance;
	
	/**
	 * The flag is static, so getIsRunning reports polling state without an instance. checkAppState
	 * reads it to end the repost chain.
	 */
	private static boolean mIsRunning = false;
		
	private Handler mHandler;
	
	private Runnable mHandlerCallback = new Runnable() {
		@Override
		public void run () {
			checkAppState();
		};
	};

	public static boolean getIsRunning () {
		return mIsRunning;
	}
	
	private AppStateChecker () {		
	}
	
	/**
	 * The second null check inside the lock stops two racing threads from each creating an
	 * instance.
	 */
	public static AppStateChecker getInstance () {		
		if (sInstance == null)  { 
			synchronized( AppStateChecker.class ) {
				if (sInstance == null) { 
					sInstance = new AppStateChecker();
				}
			}
		}

		return sInstance;
	}
	
	public void setListener (OnAppStateChanged listener) {
		mListener = listener;
	}
	
	public void start () {			
		// A second start while running does nothing, so start posts at most one check chain.
		if(!mIsRunning) {
			mIsRunning = true;			
			mHandler = UberService.instance().getHandler();
			mHandler.postDelayed(mHandlerCallback, DELAY);
		}		
	}
	
	public void stop () {	
		// Clearing the flag alone would end the chain at its next run; removeCallbacks also drops
		// the run already queued. Because the listener is cleared here, a later start needs
		// setListener again.
		mIsRunning = false;
		mListener = null;
		if (mHandler != null) {
			mHandler.removeCallbacks(mHandlerCallback);
		}				
	}
	
	private void checkAppState () {		
		if(!mIsRunning)	{
			return;
		}
				
		// getVisibleApp may return null; checkPackage ignores that, and the next check is still
		// scheduled below.
		checkPackage(UberService.instance().getVisibleApp());
			
		mHandler.postDelayed(mHandlerCallback, DELAY);
	}
	
	private void checkPackage (String app) {	
		// With no listener nothing happens, not even storing package info. While the visible app
		// stays unmatched, onAppClosing is called on every tick, not once.
		if (app == null || mListener == null) {
			return;
		}
    	
		PackageInfo pInfo = UberService.instance().findRunningPackageByName(app);
    	
    	if (pInfo != null) { 
    		// app is visible		
    		UberService.instance().setPackageInfo(pInfo);    		
    	}
    	else {
    		mListener.onAppClosing();
    	}
	}
}
