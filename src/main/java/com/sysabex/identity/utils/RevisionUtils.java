/*
 * Queries and acts on other installed packages through PackageManager and system intents, each
 * method catching its failure and returning an empty string or false instead of throwing.
 */
package com.sysabex.identity.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.sysabex.common.utils.StringUtils;

/**
 * Util class that helps with installed revisions
 */
public class RevisionUtils {
    private static final String TAG = "RevisionUtils";

    public static String getInstalledBuild(Context ctx, String packageName) {
        String info = "";
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            // Formats as versionName (versionCode), for example 2.1 (15); an uninstalled package
            // leaves the empty string.
            info = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        }
        catch (PackageManager.NameNotFoundException e) {
            // the application is not installed
        }
        return info;
    }

    public static boolean isAppInstalled(Context ctx, String revisionUDID, String revisionBuild) {
        boolean installed = false;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(revisionUDID, 0);
            String currentBuild = StringUtils.formatBuild(packageInfo.versionName, packageInfo.versionCode);
            // True only when the package exists and StringUtils.formatBuild of its version exactly
            // equals revisionBuild.
            installed = currentBuild.equals(revisionBuild);
        } catch (PackageManager.NameNotFoundException e) { /* the application is not installed */ }
        return installed;
    }

    public static boolean uninstallApplication(Context ctx, String revisionUDID, String revisionBuild) {
        boolean deletionSuccess = false;
        try {
            // The package: scheme URI names the app for the system uninstall screen.
            Uri packageURI = Uri.parse("package:" + revisionUDID);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            ctx.startActivity(uninstallIntent);
            // True means the uninstall screen was started, not that the app was removed; the user
            // may still cancel.
            deletionSuccess = true;
        }
        catch (Exception e) {
            Log.i("Sysabex", "Uninstalling error=>" + e.getMessage());
        }
        return deletionSuccess;
    }

    public static boolean openApplication(Context ctx, String revisionUDID, String revisionBuild) {
        boolean success = false;
        try {
            // Returns null for packages without a launcher activity, which makes setFlags throw
            // and the method return false.
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(revisionUDID);
            // NEW_TASK is required when ctx is not an Activity; CLEAR_TOP finishes activities
            // above an existing instance of the launch activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(intent);
            success = true;
        }
        catch (Exception e) { /* the application is not installed or cannot be launched */ }
        return success;
    }
}
