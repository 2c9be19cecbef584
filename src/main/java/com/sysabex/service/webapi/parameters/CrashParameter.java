/*
 * Builds the post_crash request at normal priority using the crash's own access token, so the
 * crash must be non-null. serialize starts from the crash's JSON rather than the base object. It
 * copies over only "aid" and adds locale, device id and crash time, so other base fields are not
 * sent.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.models.Crash;
import com.sysabex.service.webapi.components.AccessTokenRequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashParameter extends AccessTokenRequestParameter {
    private Crash mCrash;
    private String mUdId = "";

    public CrashParameter(Crash crash, String udId) {
        super(System.currentTimeMillis(), false, RequestPriority.NORMAL_LEVEL_PRIORITY, ApiMethod.POST_CRASH, crash.getAccessToken());
        mCrash = crash;
        mUdId = udId;
    }

    @Override
    public JSONObject serialize() throws JSONException {
        JSONObject jsObject = mCrash.toJson();
        JSONObject jsObjectSuper = super.serialize();
        if (jsObjectSuper.has("aid")) {
            jsObject.put("aid", jsObjectSuper.getLong("aid"));
        }
        jsObject.put("locale", getLocalName());
        jsObject.put("udid", mUdId);
        jsObject.put("at", mCrash.getTime());
        return jsObject;
    }
}
