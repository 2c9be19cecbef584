/*
 * Reads manifest meta-data through PackageManager. readProjectId reads this app's own entries,
 * preferring the organization token key over the project id key, and getIdentityVersion builds an
 * identity string for any package. A NameNotFoundException is printed and swallowed, giving null
 * or an empty string respectively.
 */
package com.sysabex.common.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Set;

public class MetadataReader {

    private static final String ORGANIZATION_TOKEN_TAG = "sysabex_organization_token";
    private static final String PROJECT_ID_TAG = "sysabex_project_id";

    public static String readProjectId(Context context) {
        String id = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            id = getMetaDataByKey(applicationInfo.metaData, ORGANIZATION_TOKEN_TAG);
            // Also used when the organization token is present but empty.
            if (TextUtils.isEmpty(id)) {
                id = getMetaDataByKey(applicationInfo.metaData, PROJECT_ID_TAG);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return id;
    }


    @Nullable
    private static String getMetaDataByKey(@Nullable Bundle metadata, @NonNull String key) {
        if (metadata == null) {
            return null;
        }
        Set<String> keySet = metadata.keySet();

        String result = null;

        for (String metaKey : keySet) {
            if (metaKey.equalsIgnoreCase(key)) {
                result = metadata.getString(metaKey);
                break;
            }
        }

        return result;
    }

    public static String getIdentityVersion(Context context, String packageName) {
        String identity;

        PackageManager pm = context.getPackageManager();
        StringBuilder sb = new StringBuilder();

        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle value = ai.metaData;
            // Missing meta-data leaves identity null, which StringBuilder appends as the text
            // "null".
            identity = value == null ? null : value.getString("identity_version");
            // For example, identity "3", versionName "1.2" and versionCode 34 give "3:1.2_34".
            String appVersion = pm.getPackageInfo(packageName, 0).versionName + "_" + pm.getPackageInfo(packageName, 0).versionCode;
            sb.append(identity);
            sb.append(":");
            sb.append(appVersion);

        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Appends happen only after both lookups succeed, so a failure returns "" rather than a
        // partial string.
        return sb.toString();
    }

}
