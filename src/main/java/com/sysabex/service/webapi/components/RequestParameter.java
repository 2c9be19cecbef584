/*
 * Base for API requests. It holds the action id, action time, priority, fail count and caching
 * flags, builds the JSON body, builds the URL path from the method name, and parses the response
 * fields common to all requests. Subclasses extend serialize and parseResponse by calling super
 * first and then adding or wrapping fields. getData and getResponse are the public entry points
 * that call them.
 */
package com.sysabex.service.webapi.components;

import android.text.TextUtils;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.UberService;
import com.sysabex.service.utils.UrlScheme;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestParameter implements Serializable {

    protected static final String API_VERSION = "2_0";

    public static final int MAX_REQUEST_FAIL_COUNT = 3;

    /**
     * -1 marks the value as unset; serialize leaves out "aid" and "at" while they are negative.
     */
    protected long mActionId = -1;
    protected long mActionTime = -1;
    /**
     * The no-argument and fail-count constructors keep this default of 100.
     */
    protected byte mPriority = 100;
    protected int mFailCount;
    protected boolean mNeedCacheIfError;

    /**
     * Set only through setId and never written to the JSON body.
     */
    private int id;
    protected boolean mIsFromCache;
    protected String mMethod;

    public RequestParameter() {
    }

    public RequestParameter(int failCount) {
        mFailCount = failCount;
    }

    public RequestParameter(long actionId, boolean needCacheIfError, byte priority, String method) {
        mActionId = actionId;
        mNeedCacheIfError = needCacheIfError;
        mPriority = priority;
        mMethod = method;

        // The time is stamped from the UberService clock at construction, so it records when the
        // request was created, not when it was sent.
        mActionTime = generateActionTime();
    }

    protected JSONObject serialize() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        if (mActionId >= 0) {
            jsonObject.put("aid", mActionId);
        }
        if (mActionTime >= 0) {
            jsonObject.put("at", mActionTime);
        }

        // Always written, as 1 once setIsFromCache(true) has been called before serializing and 0
        // otherwise.
        jsonObject.put("off", mIsFromCache ? 1 : 0);

        return jsonObject;
    }

    public int getFailCount() {
        return mFailCount;
    }

    public int getFailIncrementAndCount() {
        // Pre-increment returns the new value, so a count of 2 becomes 3 and 3 is returned.
        return ++mFailCount;
    }

    protected Response parseResponse(String jsonString) throws Exception {

        JSONObject json = new JSONObject(jsonString);

        int lResponseCode = JSONSerializeHelper.getInt(json, "response_code");
        String lErrorMessage = JSONSerializeHelper.getString(json, "error");
        long lTimeStamp = JSONSerializeHelper.getLong(json, "ts");

        JSONObject jsonObject = JSONSerializeHelper.getJSONObject(json, "url_scheme");
        // The URL scheme is optional and stays null when the helper returns no "url_scheme"
        // object.
        UrlScheme urlScheme = jsonObject != null ? UrlScheme.fromJson(jsonObject) : null;

        // The base parser never sets a payload; subclasses parse and attach their own.
        return new Response(lResponseCode, lErrorMessage, lTimeStamp, null, urlScheme);
    }

    public String getData() {
        String result = null;
        try {
            // On a JSONException the trace is printed and getData returns null.
            result = serialize().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public abstract String getSessionKey();

    public Response getResponse(String jsonString) throws Exception {
        return parseResponse(jsonString);
    }

    public String getQueryString() {
        String method = getMethod();
        // For example, method "login" gives "api/2_0/lib/login"; a null or empty method gives "".
        return !TextUtils.isEmpty(method) ? String.format("api/%s/lib/%s", RequestParameter.API_VERSION, method) : "";
    }

    protected String getLocalName() {
        // Locale.getCountry returns "" for a locale with no country, so "locale" can be sent
        // empty.
        return Locale.getDefault().getCountry();
    }

    public boolean needBeCachedIfError() {
        return mNeedCacheIfError;
    }

    public void setIsFromCache(boolean value) {
        mIsFromCache = value;
    }

    public byte getPriority() {
        return mPriority;
    }

    public String getMethod() {
        return mMethod;
    }

    public long getActionId() {
        return mActionId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    protected long generateActionTime() {
        return UberService.instance().getCurrentTime();
    }
}
