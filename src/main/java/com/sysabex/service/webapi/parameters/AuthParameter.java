package com.sysabex.service.webapi.parameters;

import com.sysabex.service.UberService;
import com.sysabex.service.webapi.components.BaseAuthRequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First request to server. In response, we should to get settings for this app.
 */
public class AuthParameter extends BaseAuthRequestParameter {
    private String mApiKey = "";
    private String mDId = "";
    private String mAppId = "";
    private long mPrevTimeStamp;

    /**
     * Constructor. Creates new params
     *
     * @param apiKey    - API key
     * @param didKey    - device id
     * @param appId     - application id
     * @param sessionId - session key if any
     * @param prevTS    - previous time stamp
     */
    public AuthParameter(String apiKey, String didKey, String appId, String sessionId, long prevTS) {
        super(System.currentTimeMillis(), sessionId, false, RequestPriority.TOP_LEVEL_PRIORITY, ApiMethod.AUTHORIZATION, null);
        mApiKey = apiKey;
        mDId = didKey;
        mAppId = appId;
        mPrevTimeStamp = prevTS;
    }

    public String getAppId() {
        return mAppId;
    }

    @Override
    protected JSONObject serialize() throws JSONException {
        // The fields below are added on top of the base serialization. JSONObject.put replaces any
        // base key with the same name.
        JSONObject jsObject = super.serialize();

        jsObject.put("udid", mDId);
        jsObject.put("app_id", mAppId);
        // A null API key is sent as an empty string, so the key is always present.
        jsObject.put("api_key", mApiKey != null ? mApiKey : "");
        // ts carries the previous time stamp passed in by the caller, not the time this request
        // was built.
        jsObject.put("ts", mPrevTimeStamp);
        // The value joins the fixed "2_0" and the library API value with a colon, e.g. "2_0:"
        // followed by that value.
        jsObject.put("a_v", String.format("%s:%s", "2_0", UberService.instance().getLibInfo().getApi()));

        return jsObject;
    }
}
