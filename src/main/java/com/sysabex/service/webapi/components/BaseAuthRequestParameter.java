/*
 * Authenticated request that holds an explicit session key, which overrides the key the parent
 * takes from the token, and sends that key in the body. On a successful response it also parses
 * the "payload" object into an AuthPayload.
 */
package com.sysabex.service.webapi.components;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.webapi.parameters.AuthPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAuthRequestParameter extends AccessTokenRequestParameter {

    private String mSessionKey;

    public BaseAuthRequestParameter(long actionId,
                                    String sessionKey, boolean needCacheIfError,
                                    byte priority, String method, String accessToken) {
        super(actionId, needCacheIfError, priority, method, accessToken);
        mSessionKey = sessionKey;
    }

    @Override
    protected JSONObject serialize() throws JSONException {
        JSONObject jsonObject = super.serialize();
        // JSONObject.put with a null value removes the key, so a null session key leaves
        // session_key out of the body.
        jsonObject.put("session_key", mSessionKey);
        return jsonObject;
    }

    @Override
    public String getSessionKey() {
        return mSessionKey;
    }

    @Override
    protected Response parseResponse(String jsonString) throws Exception {

        Response response = super.parseResponse(jsonString);
        // The string is parsed again because the parent's parsed JSON is not kept.
        JSONObject json = new JSONObject(jsonString);

        // Only code 0 gets a payload; an error response carries a null payload.
        AuthPayload payload = response.hasError() ? null : new AuthPayload(JSONSerializeHelper.getJSONObject(json, "payload"));

        // Copies the code, message, timestamp and URL scheme from the parent's response and adds
        // the parsed payload.
        return new Response(response.getResponseCode(), response.getErrorMessage(),
                response.getTimeStamp(), payload, response.getUrlScheme());
    }
}
