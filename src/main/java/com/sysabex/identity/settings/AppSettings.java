/*
 * Stores and reads the device token in a private SharedPreferences file under a single key.
 */
package com.sysabex.identity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AppSettings {

	private static final String DEVICE_TOKEN_PREF = "UT_DeviceToken";
	private static final String SETTINGS_FILE_NAME = "UTSettings.file";
	
	
	public static void setDeviceToken(String token, Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString(DEVICE_TOKEN_PREF, token);
		// commit writes synchronously, so the token is on disk before this method returns.
		editor.commit();
	}
	
	public static String getDeviceToken(Context ctx) {
		// Models named google_sdk or containing Emulator get a fixed string without touching
		// preferences; elsewhere null means no token was saved.
		if("google_sdk".equals(Build.MODEL) || Build.MODEL.contains("Emulator")) {
			return "It's fake token for device emulator";
		}
		else {
			SharedPreferences preferences = ctx.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
			return preferences.getString(DEVICE_TOKEN_PREF, null);
		}
	}
}
