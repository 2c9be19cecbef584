package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's GCM client: the base of the app's GCMIntentService, which
 * GCMRegistrar.register starts with the new registration id.
 */
public abstract class GCMBaseIntentService extends IntentService {
    static final String REGISTRATION_ID = "registration_id";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        String registrationId = intent.getStringExtra(REGISTRATION_ID);
        if (registrationId != null) {
            onRegistered(getApplicationContext(), registrationId);
        }
    }
}
