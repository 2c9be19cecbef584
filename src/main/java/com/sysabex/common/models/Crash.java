/*
 * Models one crash report and converts it to and from JSON. The constructor or setters fill in the
 * ids, keys, token, time and extra key-value data. toJson writes the stack trace Base64-encoded
 * under "log", the device environment under "device_env" and the extra data under "extra".
 * desiarialize reverses this mapping and decodes "log" back into the stack trace. The exception
 * message and logcat text are kept on the object but are not written to JSON.
 */
package com.sysabex.common.models;

import android.text.TextUtils;
import android.util.Base64;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Crash implements IJsonSerializable, Serializable {
    private Long mRid;
    private DeviceEnvironment mState;
    private String mAccessToken;
    private String mAppId;
    private String mApiKey;
    private String mLogCat;
    private long mCreatedAt;
    private String mExceptionMessage;
    private String mExceptionStackTrace;
    private ExtraDataMap mExtraDataMap;

    /**
     * Returns a crash with every field unset (null or 0), for callers to fill in through the
     * setters.
     */
    public static Crash getEmpty() {
        return new Crash();
    }

    public Crash(Long rid, String apiKey, String appID, String token,
                 long time, ExtraDataMap extraDataContainer) {
        mRid = rid;
        mApiKey = apiKey;
        mAccessToken = token;
        mAppId = appID;
        mCreatedAt = time;
        mExtraDataMap = extraDataContainer;
    }

    public void setCurrentRequirementId(long rid) {
        mRid = rid;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public void setAppId(String appID) {
        mAppId = appID;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public void setTime(long value) {
        mCreatedAt = value;
    }

    private Crash() {
        super();
    }

    public void setState(DeviceEnvironment state) {
        mState = state;
    }

    public DeviceEnvironment getState() {
        return mState;
    }

    public void setMessage(String message) {
        mExceptionMessage = message;
    }

    public void setStackTrace(String stackTrace) {
        mExceptionStackTrace = stackTrace;
    }

    public void setLogCat(String logCat) {
        mLogCat = logCat;
    }

    public String getExceptionMessage() {
        return mExceptionMessage;
    }

    public String getExceptionStackTrace() {
        return mExceptionStackTrace;
    }

    public Long getRid() {
        return mRid;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getTime() {
        return mCreatedAt;
    }

    public String getLogCat() {
        return mLogCat;
    }

    @Override
    public String toString() {
        // Falls back to an empty string so toJson always has text to encode; with no stack trace,
        // "log" is an empty string.
        return (mExceptionStackTrace != null) ? mExceptionStackTrace : "";
    }

    @Override
    public JSONObject toJson() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("access_token", mAccessToken);
        properties.put("api_key", mApiKey);
        String log = toString();
        // getBytes uses the platform default charset, UTF-8 on Android; Base64.DEFAULT wraps long
        // output across lines, and desiarialize decodes with the same flag.
        log = Base64.encodeToString(log.getBytes(), Base64.DEFAULT);
        properties.put("log", log);
        properties.put("rid", mRid);
        properties.put("app_id", mAppId);
        properties.put("at", mCreatedAt);
        // Extra data is written only when both the map and its backing HashMap exist; the values
        // are converted by JSONObject's map constructor.
        if ((mExtraDataMap != null) && (mExtraDataMap.getHashMap() != null)) {
            properties.put("extra", new JSONObject(mExtraDataMap.getHashMap()));
        }

        JSONObject jsonObject = JSONSerializeHelper.serialize(properties);
        try {

            // The environment is nested as the JSONObject built by DeviceEnvironment.toJson; a
            // JSONException here is printed and the object is returned without it.
            if (mState != null) {
				jsonObject.put("device_env", mState.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Rebuilds a crash from the layout toJson writes. A JSONException stops reading at the failing
     * step and returns the crash with the fields read so far. Any other exception, such as invalid
     * Base64 in "log", makes the result null.
     */
    public static Crash desiarialize(JSONObject jsonObject) {
        Crash crash = new Crash();
        try {
            crash.mAccessToken = JSONSerializeHelper.getString(jsonObject, "access_token");
            crash.mApiKey = JSONSerializeHelper.getString(jsonObject, "api_key");
            String log = JSONSerializeHelper.getString(jsonObject, "log");
            if (!TextUtils.isEmpty(log)) {
                crash.mExceptionStackTrace = new String(Base64.decode(log, Base64.DEFAULT));
            }
            crash.mAppId = JSONSerializeHelper.getString(jsonObject, "app_id");
            crash.mRid = JSONSerializeHelper.getLong(jsonObject, "rid");
            crash.mCreatedAt = JSONSerializeHelper.getLong(jsonObject, "at");

            JSONObject jsDeviceEnv = JSONSerializeHelper.getJSONObject(jsonObject, "device_env");
            if (jsDeviceEnv != null) {
                crash.mState = DeviceEnvironment.desiarialize(jsDeviceEnv);
            }

            JSONObject jsTags = JSONSerializeHelper.getJSONObject(jsonObject, "extra");
            if (jsTags != null) {
                // Each extra value is read back with getString, so values return as strings, e.g.
                // a number 5 becomes "5".
                Iterator<String> keysItr = jsTags.keys();
                crash.mExtraDataMap = new ExtraDataMap();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    String value = jsTags.getString(key);
                    crash.mExtraDataMap.add(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            crash = null;
        }

        return crash;
    }

    public void setExtraDataMap(ExtraDataMap extraDataMap) {
        mExtraDataMap = extraDataMap;
    }
}
