/*
 * Converts ExtraDataMap, InitData and PackageInfo, with nested AppInfo and LibraryInfo, to JSON
 * strings and back under the fixed key names declared below. Each reader starts from a default
 * object and sets only the keys present, so a missing key keeps the default. A PackageInfo's
 * current issue, attachments and offline flag are never written, so a round trip leaves them at
 * constructor defaults. JSON errors are printed and swallowed: a reader returns the fields set
 * before the failure, and a writer returns what it had already put. Enum fields are written with
 * toString and read back with valueOf.
 */
package com.sysabex.common.transactions;

import android.text.TextUtils;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.AppInfo;
import com.sysabex.common.models.InitData;
import com.sysabex.common.models.LibraryInfo;
import com.sysabex.common.models.LockingMode;
import com.sysabex.common.models.PackageInfo;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionConverter {

    private static final String HASH_MAP = "hash_map";
    private static String LIB_VERSION = "lib_v";
    // info
    private static final String ACTIVATION_MODE = "activation_mode";
    private static final String LOCKING_MODE = "locking_mode";
    private static final String IS_IGNORED = "is_ignored";
    private static final String APP_DIR = "app_dir";
    private static final String APP_INFO = "app_info";
    private static final String LIB_INFO = "lib_info";
    private static final String CAN_RECORD_VIDEO = "can_record_video";

    // app info
    private static final String APP_ID = "app_id";
    private static final String VERSION_NAME = "version_name";
    private static final String VERSION_CODE = "version_code";
    private static final String API_KEY = "api_key";
    private static final String PACKAGE_NAME = "package_name";
    // lib info
    private static final String VERSION = "version";
    private static final String BUILD = "build";
    private static final String API = "api";

    private static final String TYPE = "type";

    /**
     * Wraps the map's entries directly, so {a=1} becomes {"a":"1"}. A null container gives null
     * rather than a JSON string.
     */
    public static String toJson(ExtraDataMap extraDataMap) {
        if (extraDataMap == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(extraDataMap.getHashMap());
        return jsonObject.toString();
    }

    /**
     * A null or empty string gives null, but malformed JSON gives an ExtraDataMap whose map was
     * never set. The cast needs JSONSerializeHelper.toMap to return a HashMap; any other Map type
     * throws ClassCastException.
     */
    public static ExtraDataMap toExtraDataMap(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        ExtraDataMap extraDataMap = new ExtraDataMap();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(s);
            Map<String, String> stringMap = JSONSerializeHelper.toMap(jsonObject);
            extraDataMap.setHashMap((HashMap<String, String>) stringMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraDataMap;
    }

    /**
     * Expects a non-null InitData with both modes set, since toString is called on each. org.json
     * drops a key whose value is null, so a null library version simply leaves "lib_v" out.
     */
    public static String toJson(InitData initData) {
        JSONObject object = new JSONObject();
        try {
            object.put(ACTIVATION_MODE, initData.getActivationMode().toString());
            object.put(LOCKING_MODE, initData.getLockingMode().toString());
            object.put(LIB_VERSION, initData.getLibVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Null or empty input returns null. Anything else, even malformed JSON, yields an InitData
     * that keeps defaults for whatever could not be read.
     */
    public static InitData toInitData(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        InitData initData = new InitData();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(s);
            if (jsonObject.has(ACTIVATION_MODE)) {
                // valueOf throws IllegalArgumentException for a name that is not a constant. Here
                // and in toPackageInfo only JSONException is caught, so that exception leaves the
                // method.
                ActivationMode activationMode = ActivationMode.valueOf(jsonObject.getString(ACTIVATION_MODE));
                initData.setActivationMode(activationMode);
            }
            if (jsonObject.has(LOCKING_MODE)) {
                LockingMode lockingMode = LockingMode.valueOf(jsonObject.getString(LOCKING_MODE));
                initData.setLockingMode(lockingMode);
            }
            if (jsonObject.has(LIB_VERSION)) {
                initData.setLibVersion(jsonObject.getString(LIB_VERSION));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return initData;
    }

    /**
     * Nested app and library info go through toJsonObject. A null one comes back as null, and
     * org.json then leaves that key out.
     */
    public static String toJson(PackageInfo packageInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put(ACTIVATION_MODE, packageInfo.getActivationMode().toString());
            object.put(LOCKING_MODE, packageInfo.getLockingMode().toString());
            object.put(IS_IGNORED, packageInfo.getIsIgnored());
            object.put(APP_DIR, packageInfo.getAppDir());
            object.put(APP_INFO, toJsonObject(packageInfo.getAppInfo()));
            object.put(LIB_INFO, toJsonObject(packageInfo.getLibraryInfo()));
            object.put(CAN_RECORD_VIDEO, packageInfo.canRecordVideo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static PackageInfo toPackageInfo(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        // A fresh PackageInfo also carries a new Issue and the default modes and flags, which stay
        // unless the input overrides them.
        PackageInfo packageInfo = new PackageInfo();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(s);
            if (jsonObject.has(ACTIVATION_MODE)) {
                ActivationMode activationMode = ActivationMode.valueOf(jsonObject.getString(ACTIVATION_MODE));
                packageInfo.setActivationMode(activationMode);
            }
            if (jsonObject.has(LOCKING_MODE)) {
                LockingMode lockingMode = LockingMode.valueOf(jsonObject.getString(LOCKING_MODE));
                packageInfo.setLockingMode(lockingMode);
            }
            if (jsonObject.has(IS_IGNORED)) {
                packageInfo.setIsIgnored(jsonObject.getBoolean(IS_IGNORED));
            }
            if (jsonObject.has(APP_DIR)) {
                packageInfo.setAppDir(jsonObject.getString(APP_DIR));
            }
            // getJSONObject throws JSONException when the value is not an object. Because one try
            // covers all keys, the remaining ones (lib info, video flag) are then skipped.
            if (jsonObject.has(APP_INFO)) {
                AppInfo appInfo = toAppInfo(jsonObject.getJSONObject(APP_INFO));
                packageInfo.setAppInfo(appInfo);
            }
            if (jsonObject.has(LIB_INFO)) {
                LibraryInfo libraryInfo = toLibInfo(jsonObject.getJSONObject(LIB_INFO));
                packageInfo.setLibInfo(libraryInfo);
            }
            if (jsonObject.has(CAN_RECORD_VIDEO)) {
                packageInfo.setCanRecordVideo(jsonObject.getBoolean(CAN_RECORD_VIDEO));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static JSONObject toJsonObject(AppInfo appInfo) {
        if (appInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(APP_ID, appInfo.getAppId());
            jsonObject.put(VERSION_NAME, appInfo.getVersionName());
            // The version code is stored as whatever type getVersionCode returns. toAppInfo reads
            // it back with getString, which turns a number such as 34 into "34".
            jsonObject.put(VERSION_CODE, appInfo.getVersionCode());
            jsonObject.put(API_KEY, appInfo.getApiKey());
            jsonObject.put(PACKAGE_NAME, appInfo.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds AppInfo through its no-argument constructor by reflection, made accessible so a
     * non-public constructor still works. Any failure is caught: if construction fails the method
     * returns null, while a later JSON failure returns the partly filled object.
     */
    private static AppInfo toAppInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AppInfo appInfo = null;
        try {
            // The class name is a plain string, so moving or renaming AppInfo makes Class.forName
            // fail and this method return null.
            Class<?> appInfoClass = Class.forName("com.sysabex.common.models.AppInfo");
            Constructor<?> constructor = appInfoClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            appInfo = (AppInfo) constructor.newInstance();

            if (jsonObject.has(APP_ID)) {
                appInfo.setAppId(jsonObject.getString(APP_ID));
            }
            if (jsonObject.has(VERSION_NAME)) {
                appInfo.setVersionName(jsonObject.getString(VERSION_NAME));
            }
            if (jsonObject.has(VERSION_CODE)) {
                appInfo.setVersionCode(jsonObject.getString(VERSION_CODE));
            }
            if (jsonObject.has(API_KEY)) {
                appInfo.setApiKey(jsonObject.getString(API_KEY));
            }
            if (jsonObject.has(PACKAGE_NAME)) {
                appInfo.setPackageName(jsonObject.getString(PACKAGE_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appInfo;
    }

    /**
     * org.json leaves out any field whose value is null, so toLibInfo then keeps whatever the
     * no-argument constructor set for it.
     */
    public static JSONObject toJsonObject(LibraryInfo libraryInfo) {
        if (libraryInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(VERSION, libraryInfo.getVersion());
            jsonObject.put(BUILD, libraryInfo.getBuild());
            jsonObject.put(API, libraryInfo.getApi());
            jsonObject.put(TYPE, libraryInfo.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Uses the same reflective construction and error handling as toAppInfo, but is public; a
     * failure to construct returns null.
     */
    public static LibraryInfo toLibInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        LibraryInfo libraryInfo = null;
        try {
            Class<?> libraryInfoClass = Class.forName("com.sysabex.common.models.LibraryInfo");
            Constructor<?> constructor = libraryInfoClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            libraryInfo = (LibraryInfo) constructor.newInstance();

            if (jsonObject.has(VERSION)) {
                libraryInfo.setVersion(jsonObject.getString(VERSION));
            }
            if (jsonObject.has(BUILD)) {
                libraryInfo.setBuild(jsonObject.getString(BUILD));
            }
            if (jsonObject.has(API)) {
                libraryInfo.setApi(jsonObject.getString(API));
            }
            if (jsonObject.has(TYPE)) {
                libraryInfo.setType(jsonObject.getString(TYPE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return libraryInfo;
    }


    /**
     * Private so the class is used only through its static methods.
     */
    private TransactionConverter() {
    }
}
