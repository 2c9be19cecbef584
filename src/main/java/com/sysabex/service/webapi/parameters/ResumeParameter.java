/*
 * Builds the authenticated ApiMethod.RESUME request for a session key at TOP_LEVEL_PRIORITY with
 * the true flag. It adds the feed id under "feed_id" to the body the base class serializes.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.service.webapi.components.BaseAuthRequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeParameter extends BaseAuthRequestParameter {

    private String mFeedId;

    public ResumeParameter(String sessionKey, String feedId, String accessToken) {
        super(System.currentTimeMillis(), sessionKey, true, RequestPriority.TOP_LEVEL_PRIORITY, ApiMethod.RESUME, accessToken);
        mFeedId = feedId;
    }

    @Override
    protected JSONObject serialize() throws JSONException {
        final JSONObject object = super.serialize();

        object.put("feed_id", mFeedId);

        return object;
    }
}
