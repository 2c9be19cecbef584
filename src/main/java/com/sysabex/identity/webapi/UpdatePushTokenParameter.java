/*
 * Request that sends a device's push token and udid to the update_push_token method as a JSON body
 * with keys token and udid. It may be held pending. It uses the base class's query path and reply
 * parsing.
 */
package com.sysabex.identity.webapi;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePushTokenParameter extends RequestParameter {

    private String _pushToken;
    private String _udid;

    public UpdatePushTokenParameter(String pushToken, String udid) {
        this._pushToken = pushToken;
        this._udid = udid;
    }

    @Override
    public boolean canBePending() {
        return true;
    }

    @Override
    public String getMethod() {
        return ApiMethod.UPDATE_PUSH_TOKEN;
    }

    /**
     * A put failure is printed and the partial object is still returned; org.json's put with a
     * null value drops the key instead of failing.
     */
    @Override
    public JSONObject serialize() {
        JSONObject jsParameter = new JSONObject();

        try {
            jsParameter.put("token", this._pushToken);
            jsParameter.put("udid", this._udid);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jsParameter;
    }

}
