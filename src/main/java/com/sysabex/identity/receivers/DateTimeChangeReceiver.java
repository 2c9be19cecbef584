/*
 * Forwards every received broadcast to SysabexService.notifyTimeChanged, which passes it on only
 * while a service instance exists.
 */
package com.sysabex.identity.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysabex.identity.services.SysabexService;

public class DateTimeChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SysabexService.notifyTimeChanged();
	}
}
