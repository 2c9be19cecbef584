/*
 * Request parameter that carries an access token, adds the locale and the token to the JSON body,
 * and takes its session key from the token.
 */
package com.sysabex.service.webapi.components;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequestParameter extends RequestParameter {

    /**
     * The "" default is always overwritten by the constructor argument, which may be null.
     */
    private String mAccessToken = "";

    public AccessTokenRequestParameter(long actionId,
                                       boolean needCachedIfError,
                                       byte priority,
                                       String method,
                                       String accessToken) {

        super(actionId, needCachedIfError, priority, method);
        mAccessToken = accessToken;
    }

    @Override
    public String getSessionKey() {
        String result = null;
        if (!TextUtils.isEmpty(getAccessToken())) {
            // The key is the part after the last hyphen, so "ab-cd" gives "cd" and a token with no
            // hyphen, such as "abcd", gives the whole token.
            final String[] split = getAccessToken().split("-");
            result = split[split.length - 1];
        }
        return result;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    @Override
    protected JSONObject serialize() throws JSONException {
        JSONObject jsonObject = super.serialize();

        // The locale value is the default Locale's country code, not its language.
        jsonObject.put("locale", getLocalName());
        // The key is left out when the token is null or empty, rather than sent blank.
        if (!TextUtils.isEmpty(mAccessToken)) {
            jsonObject.put("access_token", getAccessToken());
        }

        return jsonObject;
    }
}
