/*
 * Returns the server base URL from the default shared preferences. It uses "pref_ut_server" when
 * that is an http or https URL, otherwise "pref_ut_dev_server" without that check. A
 * NullPointerException during the lookup falls back to the built-in default URL.
 */
package com.sysabex.common.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

public final class Config {

    public static String serverUrl(Context context) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String url = sharedPreferences.getString("pref_ut_server", "https://beta.service.example/");

            if (!URLUtil.isNetworkUrl(url)) {
                url = sharedPreferences.getString("pref_ut_dev_server", "https://beta.service.example/");
            }
            return url;

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return "https://beta.service.example/";
    }

}
