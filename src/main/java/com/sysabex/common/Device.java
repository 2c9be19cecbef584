package com.sysabex.common;

import android.content.Context;

import com.sysabex.common.utils.DeviceInfo;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The device as the hub's server knows it: its platform and its token (the udid).
 */
public class Device {
    private static final String PLATFORM = "android";
    private static Device sInstance;

    private final String mDeviceToken;

    private Device(Context context) {
        mDeviceToken = DeviceInfo.getUdid(context.getApplicationContext());
    }

    public static synchronized Device getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Device(context);
        }
        return sInstance;
    }

    public String getDevicePlatform() {
        return PLATFORM;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    /**
     * Current GMT time in seconds.
     */
    public static long currentGMTTime() {
        return currentGMTTimeInMills() / 1000;
    }

    public static long currentGMTTimeInMills() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
    }
}
