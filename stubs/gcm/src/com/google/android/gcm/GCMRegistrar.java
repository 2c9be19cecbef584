package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google's GCM client (not served by any registry here). It offers the calls the hub
 * makes; register hands out a registration id of its own, keeps it in the app's preferences,
 * where getRegistrationId and isRegistered find it, and hands it to the app's GCMIntentService by
 * an intent. It sends nothing.
 */
public final class GCMRegistrar {
    private static final String PREFERENCES = "gcm_stand_in";
    private static final String REGISTRATION_ID = GCMBaseIntentService.REGISTRATION_ID;

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return !getRegistrationId(context).isEmpty();
    }

    public static void register(Context context, String... senderIds) {
        String registrationId = UUID.randomUUID().toString();
        preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
        context.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra(REGISTRATION_ID, registrationId));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private GCMRegistrar() {
    }
}
