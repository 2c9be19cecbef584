package com.sysabex.service.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.sysabex.common.models.DeviceEnvironment;
import com.sysabex.service.UberService;

import java.io.File;

/**
 * Класс собирает состояние устройства: память, батарея, диск, сеть, геолокация
 */
public class DeviceState {

    public enum LocationServiceStatus
    {
        Yes,
        No,
        UNKNOWN
    }

    /**
     * Функция собирает состояние устройства
     */
    @SuppressWarnings("deprecation")
    public static DeviceEnvironment getDeviceState()
    {
        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without subscribing to further updates.
        Intent intent = UberService.instance().getAndroidService().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // EXTRA_PLUGGED is 0 on battery and positive when a power source is attached. The -1
        // default, used when the extra is absent, also counts as not charging.
        boolean isCharging = plugged > 0;

        DeviceEnvironment state = new DeviceEnvironment();

        state.setFreeRam(DeviceState.getAvailMemory(UberService.instance().getAndroidService()));
        // This is the raw EXTRA_LEVEL, not divided by EXTRA_SCALE, so it is a percentage only when
        // the scale is 100.
        state.setBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
        state.setExternalPower(isCharging ? "Yes" : "No");
        state.setFreeSpace(DeviceState.getFreeDiscSpace());
        state.setNetwork(DeviceState.getConnectionName(UberService.instance().getAndroidService()));
        state.setLocation(DeviceState.locationServiceStatus(UberService.instance().getAndroidService()).toString());

        return state;
    }

    public static boolean isEmulator()
    {
        // This is a heuristic based on common emulator build values.
        return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT) || Build.BRAND.equalsIgnoreCase("generic");
    }

    /**
     * Функция возвращает свободную память
     */
    public static long getAvailMemory(Context ctx){
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        return mi.availMem;
    }

    /**
     * Имя соединения
     */
    public static String getConnectionName(Context ctx){
        return Connectivity.connectionName(ctx);
    }

    /**
     * Доступное пространство на диске
     */
    @SuppressWarnings("deprecation")
    public static long getFreeDiscSpace(){
        File path = Environment.getDataDirectory();

        StatFs stat = new StatFs(path.getPath());

        // Both factors are widened to long before multiplying. For example, 1,000,000 blocks of
        // 4096 bytes gives 4,096,000,000, which would overflow an int.
        return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
    }

    /**
     * Проверка состояния службы локации
     */
    public static LocationServiceStatus locationServiceStatus(Context context)
    {
        try {
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if(lm == null)
                return LocationServiceStatus.UNKNOWN;

            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // The result is Yes only when both the GPS and network providers are enabled. Either
            // one alone reports No.
            return (gps_enabled && network_enabled) ? LocationServiceStatus.Yes : LocationServiceStatus.No;

        } catch(Exception ex) {

        }

        // This is reached only when querying the providers threw.
        return LocationServiceStatus.UNKNOWN;
    }
}
