package com.sysabex.service.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sysabex.common.tools.Log;
import com.sysabex.service.UberService;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Даный класс использует устаревшие методы получения приложения на переднем плане
 */
@Deprecated
public class OldForegroundChecker {

    private final static String TAG = "OldForegroundChecker";

    private static String BLOCKED_ACCESS = "blocked_access";

    /**
     * Функция проверяет, что это пакет на экране
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isOnTop(String packageName) {
        String packageNameForeground = getPackageNameForeground();
        // The result is true if the package is in front, or if usage stats returned nothing
        // (BLOCKED_ACCESS), in which case any package counts as on top.
        boolean result = TextUtils.equals(packageName, packageNameForeground) || packageNameForeground.equals(BLOCKED_ACCESS);
        Log.i(TAG, "Is App On Top: " + Boolean.toString(result) + " " + packageName + " app in foreground " + packageNameForeground);
        return result;
    }

    /**
     * Получение приложения на переднем плане
     */
    @SuppressWarnings("ResourceType")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getPackageNameForeground() {
        // "unknown" is returned unchanged when the pre-Lollipop path finds no usable top task.
        String packageName = "unknown";
        KeyguardManager keyguardManager = (KeyguardManager) UberService.instance().getAndroidService().getSystemService(Context.KEYGUARD_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Get Foreground from usageStats
            // While the lock screen is showing, "lockscreen" is reported and usage stats are not
            // queried.
            if (keyguardManager.isKeyguardLocked()) {
                packageName = "lockscreen";
            } else {
                UsageStatsManager usageStatsManager = (UsageStatsManager) UberService.instance().getAndroidService().getSystemService("usagestats");

                long time = System.currentTimeMillis();
                // The query covers the last 1,000,000 ms (about 16.7 minutes) of daily buckets.
                List<UsageStats> RecentStatsLollipop = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
                if (RecentStatsLollipop != null && !RecentStatsLollipop.isEmpty()) {
                    if (RecentStatsLollipop != null && RecentStatsLollipop.size() > 0) {
                        SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                        for (UsageStats usageStats : RecentStatsLollipop) {
                            // Entries are keyed by last-used time, so the greatest key is the most
                            // recently used package. For equal times, the entry put last wins.
                            mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                        }
                        if (!mySortedMap.isEmpty()) {
                            packageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                        }
                    }

                    // This scans the last 100,000 ms (100 s) of events. The loop leaves `event`
                    // holding the newest one.
                    UsageEvents events = usageStatsManager.queryEvents(time - 1000 * 100, time);
                    UsageEvents.Event event = new UsageEvents.Event();
                    while (events.hasNextEvent()) {
                        events.getNextEvent(event);
                    }
                    if (packageName.equals(event.getPackageName()) && event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    }

                } else {
                    // A null or empty stats list is taken to mean usage access is not granted.
                    packageName = BLOCKED_ACCESS;
                }
            }
        } else { //get Foreground from ActivityManager
            packageName = getPackageByOldWay(packageName, keyguardManager);
        }
        return packageName;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getPackageByOldWay(String packageName, KeyguardManager keyguardManager) {
        ActivityManager am = (ActivityManager) UberService.instance().getAndroidService().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is requested.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        // The package is read only when a task exists and the keyguard is not restricting input.
        // Otherwise the passed-in default is returned.
        if (taskInfo != null && taskInfo.get(0) != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
            ComponentName componentInfo = taskInfo.get(0).baseActivity;

            packageName = componentInfo.getPackageName();
        }
        return packageName;
    }

}
