/*
 * Hosts an IHubService implementation inside an Android service. onCreate publishes the instance
 * statically and starts the hub, binding clients receive the hub's binder, and onDestroy tears the
 * hub down before the base class. The static instance lets broadcast code reach the running hub
 * without binding.
 */
package com.sysabex.identity.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sysabex.common.service.IHubService;
import com.sysabex.service.DefaultSysabexServiceV2;

public class SysabexService extends Service {
	private static final String TAG = "SysabexService";
	private IHubService mUberService = new DefaultSysabexServiceV2();
	private static SysabexService sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mUberService.start(this);
		Log.i(TAG, "onCreate()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mUberService.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind(Intent intent)");
		return super.onUnbind(intent);
	}
	
	public static void notifyTimeChanged() {
		// Calls arriving before onCreate has run in this process are dropped.
		if(sInstance != null) {
			sInstance.mUberService.notifyTimeChanged();
		}
	}

	@Override
	public void onDestroy() {
		if(mUberService != null) {
			mUberService.destroy();
		}
		super.onDestroy();
	}
	
}
