/*
 * Builds the check_auth request at minimum priority, either with app credentials or with an access
 * token. When the token is empty, serialize adds device id, app id and API key (an empty string if
 * the key is null) to the base fields. With a token, only the base fields are sent, and no session
 * key is ever supplied.
 */
package com.sysabex.service.webapi.parameters;

import android.text.TextUtils;

import com.sysabex.service.webapi.components.AccessTokenRequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAuthParameter extends AccessTokenRequestParameter {
    private String mApiKey;
    private String mDId;
    private String mAppId;

    public CheckAuthParameter(String apiKey, String dId, String appId) {
        super(System.currentTimeMillis(), false, RequestPriority.MIN_LEVEL_PRIORITY, ApiMethod.CHECK_AUTHORIZATION, null);
        mApiKey = apiKey;
        mDId = dId;
        mAppId = appId;
    }

    public CheckAuthParameter(String accessToken) {
        super(System.currentTimeMillis(), false, RequestPriority.MIN_LEVEL_PRIORITY, ApiMethod.CHECK_AUTHORIZATION, accessToken);
    }

    @Override
    protected JSONObject serialize() throws JSONException {
        JSONObject jsParameter = super.serialize();
        if (TextUtils.isEmpty(getAccessToken())) {
            jsParameter.put("udid", mDId);
            jsParameter.put("app_id", mAppId);
            jsParameter.put("api_key", mApiKey != null ? mApiKey : "");
        }
        return jsParameter;
    }

    @Override
    public String getSessionKey() {
        return null;
    }
}
