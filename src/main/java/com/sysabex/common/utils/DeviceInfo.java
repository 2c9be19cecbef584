package com.sysabex.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device id helpers. The real id comes from TelephonyManager on phones and from ANDROID_ID on
 * large screens.
 */
public class DeviceInfo {
    private static final String _udidKey = "udid_key";

    /**
     * Get mixed udid. Try to get real, if it's impossible it'll return fake (generated)
     * @param context Context
     * @return Udid string
     */
    public static String getUdid(Context context){
        String udid = getRealUdid(context);

        // an id made only of zeros counts as missing
        String testUdid = udid != null ? udid.replace("0", "") : "";

        // A null or empty real id also falls back. The stored id is reused so the value stays the
        // same across calls and launches.
        if(TextUtils.isEmpty(testUdid)){
            udid = PreferenceCache.getInstance().getString(context,_udidKey);

            if(TextUtils.isEmpty(udid)){
                UUID uuid = UUID.randomUUID();
                // 32 hex characters without dashes. It is stored under _udidKey, so it is only
                // generated once per install.
                udid = uuid.toString().replace("-","");

                PreferenceCache.getInstance().putString(context, _udidKey, udid);
            }
        }

        return udid;
    }

    /**
     * Get real mobile device udid. Getting udid from TelephonyManager.DeviceId, on
     * tablets will try to catch Settings.Secure.ANDROID_ID
     *
     * @param context Context
     * @return Real udid
     */
    public static String getRealUdid(Context context){
        return isTablet(context) ? getTabletUdId(context) : getPhoneUdId(context);
    }

    /**
     * Determine if device have real udid
     * @param context Context
     * @return true, if device have real udid
     */
    public static boolean hasRealUDID(Context context) {
        // Only null or empty counts as missing here, so an all-zero id still reports true.
        return !TextUtils.isEmpty(getRealUdid(context));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////////////////

    private static String getPhoneUdId(Context context){
        String s = "";
        try {
            // Any failure, such as a missing service or permission, leaves "". getDeviceId itself
            // may return null.
            s  = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        return s;
    }

    private static String getTabletUdId(Context context){
        String s = "";
        try {
            s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Return if device is Tablet or not.
     * @param context Context
     * @return true if tablet, else false
     */
    private static boolean isTablet(Context context) {
        // Large and xlarge screens both count as tablets. The mask keeps only the size bits of
        // screenLayout.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
