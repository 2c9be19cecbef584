package com.sysabex.service.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {

    private final Context context;

    public PermissionsChecker(Context context){
        this.context = context;
    }

    /**
     * Returns true when the permission is currently denied.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean needRequest(String permission){
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        return permissionCheck == PackageManager.PERMISSION_DENIED;
    }

    public boolean isStorageAvailable(){
        return !needRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isDrawOverAppsAvailable(){
        // Before M, overlay drawing is granted at install time, so this reports true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return Settings.canDrawOverlays(context);
        }

        return true;
    }

    @SuppressWarnings("ResourceType")
    public boolean isAppUsageStatisticsAvailable(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // checkOpNoThrow reports the app-op mode without throwing. Only MODE_ALLOWED
                // counts, so MODE_DEFAULT reads as unavailable.
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
                Intent allowIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // A settings screen that can grant usage access must also exist; without one the
                // check returns false.
                ComponentName cn = allowIntent.resolveActivity(packageManager);

                return (cn != null && mode == AppOpsManager.MODE_ALLOWED);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        // Below Lollipop there is no usage-stats app-op, so this reports true.
        return true;
    }

    public boolean isPhoneStateAvailable(){
        // Runtime permissions exist only from M onward; earlier, the permission is granted at
        // install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !needRequest(Manifest.permission.READ_PHONE_STATE);
    }
}
