/*
 * Small string helpers: a version label, parsing of UTC server timestamps into epoch milliseconds,
 * Base64 in both directions and appending query parameters to a URL.
 */
package com.sysabex.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StringUtils {

    public static final String EMPTY = "";

    private final static String PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static String formatBuild(String versionName, int versionCode) {
        // For example "1.2" and 7 give "1.2 (7)".
        return versionName + " (" + String.valueOf(versionCode) + ")";
    }

    public static long convertDateToMillis(final String timeFromServer) {
        long millis = 0;

        if (!TextUtils.isEmpty(timeFromServer)) {
            // The format is built on each call, since SimpleDateFormat is not thread-safe, and the
            // quoted 'Z' is matched literally, so the zone comes from the UTC setting;
            // "1970-01-01T00:00:01Z" gives 1000.
            SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date date = sdf.parse(timeFromServer);
                millis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Null, empty or unparsable input returns 0.
        return millis;
    }

    public static String toBase64(String src) {
        // Uses the platform default charset, and Base64.DEFAULT wraps long output and ends it with
        // a newline.
        return Base64.encodeToString(src.getBytes(), Base64.DEFAULT);
    }

    public static String fromBase64(String src) {
        return new String(Base64.decode(src.getBytes(), Base64.DEFAULT));
    }

    public static String addGetParams(final String str,
                                      final String name,
                                      final String value) {
        String finalStr = str;

        try {
            // The first parameter gets "?" and later ones "&"; ("a", "k", "x y") gives "a?k=x+y",
            // and the name is not encoded.
            if (!str.contains("?"))
                finalStr += "?" + name + "=" + URLEncoder.encode(value, "UTF-8");
            else
                finalStr += "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // on failure the url is returned unchanged
        }

        return finalStr;
    }
}
