package com.sysabex.service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The name of the network the device is connected through.
 */
public final class Connectivity {
    private static final String NONE = "none";

    /**
     * "WIFI", "MOBILE" (with its subtype, e.g. "MOBILE LTE") or "none" when not connected.
     */
    public static String connectionName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        String subtype = info.getSubtypeName();
        return subtype == null || subtype.isEmpty() ? info.getTypeName() : info.getTypeName() + " " + subtype;
    }

    private Connectivity() {
    }
}
