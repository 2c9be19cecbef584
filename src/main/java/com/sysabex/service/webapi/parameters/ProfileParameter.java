/*
 * Builds the profile request at minimum priority and parses the reply into a new Response. The new
 * Response copies the base response's code, error message, time stamp and URL scheme. Its payload
 * is a ProfilePayload read from "payload", or null when the response has an error.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.webapi.components.AccessTokenRequestParameter;
import com.sysabex.service.webapi.components.Response;

import org.json.JSONObject;

public class ProfileParameter extends AccessTokenRequestParameter {

    public ProfileParameter(String accessToken) {
        super(System.currentTimeMillis(), false, RequestPriority.MIN_LEVEL_PRIORITY, ApiMethod.PROFILE, accessToken);
    }

    @Override
    protected Response parseResponse(String value) throws Exception {
        Response response = super.parseResponse(value);
        JSONObject jsObject = new JSONObject(value);
        ProfilePayload payload = response.hasError() ? null : new ProfilePayload(JSONSerializeHelper.getJSONObject(jsObject, "payload"));
        return new Response(
                response.getResponseCode(),
                response.getErrorMessage(),
                response.getTimeStamp(),
                payload,
                response.getUrlScheme());
    }
}
