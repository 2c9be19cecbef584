/*
 * Reads the unknown-sources install setting from the settings table that holds it on the running
 * API level.
 */
package com.sysabex.identity.utils;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

public final class SystemInfo {

    /**
     * Whether installing apps from unknown sources is enabled.
     */
    public static boolean isNonMarketAppsEnabled(ContentResolver cr) {
        boolean enabled = false;

        // Below API 17 the setting lives in Settings.Secure, from API 17 in Settings.Global; an
        // absent value defaults to 0, giving false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Settings.Secure.getInt(cr, Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
                enabled = true;
            }
        }
        else {
            if (Settings.Global.getInt(cr, Settings.Global.INSTALL_NON_MARKET_APPS, 0) == 1) {
                enabled = true;
            }
        }

        return enabled;
    }
}
