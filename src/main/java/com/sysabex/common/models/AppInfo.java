/*
 * Holds the host app's identity in one shared instance: package name, app id, version name,
 * version code and API key. getInstance creates an empty instance on first use, and every field
 * stays null until its setter runs. setInstance replaces the shared instance, and every later
 * getInstance returns the replacement.
 */
package com.sysabex.common.models;

import java.io.Serializable;

public class AppInfo implements Serializable {
    private static AppInfo mInstance;

    private String mPackageName;
    private String mAppId;
    private String mVersionName;
    private String mVersionCode;
    private String mApiKey;

    private AppInfo() {
    }

    public static void setInstance(AppInfo value) {
        mInstance = value;
    }

    public static AppInfo getInstance() {
        if (mInstance == null) {
            mInstance = new AppInfo();
        }
        return mInstance;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String value) {
        mPackageName = value;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String value) {
        mAppId = value;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getBuildNumber() {
        // Joins name and code with a space, e.g. name "a" and code "7" give "a 7".
        return mVersionName + " " + mVersionCode;
    }

    public void setVersionName(String value) {
        mVersionName = value;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(String value) {
        mVersionCode = value;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }
}
