package com.sysabex.identity;

import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;
import com.sysabex.common.Device;
import com.sysabex.identity.settings.AppSettings;
import com.sysabex.identity.webapi.WebClient;

/**
 * Receives the registration id that GCMRegistrar.register asked for, keeps it and sends it to the
 * server as the push token.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		AppSettings.setDeviceToken(registrationId, context);
		new WebClient(context).updatePushToken(registrationId, Device.getInstance(context).getDeviceToken(), null);
	}
}
