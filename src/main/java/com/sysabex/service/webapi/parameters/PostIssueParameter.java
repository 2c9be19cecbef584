/*
 * Builds the post_issue request at normal priority. It sends the base fields plus the draft flag,
 * the optional requirement and test status ids, the device environment, the extra map and the
 * issue's own JSON under "issue".
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.Issue;
import com.sysabex.service.webapi.components.AccessTokenRequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class PostIssueParameter extends AccessTokenRequestParameter {
    private boolean mIsDraft;
    private Issue mIssue;
    private ExtraDataMap mExtra;

    /**
     * issue must be non-null because serialize calls it directly; extra may be null.
     */
    public PostIssueParameter(String accessToken, Issue issue, boolean isDraft, ExtraDataMap extra) {
        super(System.currentTimeMillis(), false, RequestPriority.NORMAL_LEVEL_PRIORITY, ApiMethod.POST_ISSUE, accessToken);
        mIssue = issue;
        mIsDraft = isDraft;
        mExtra = extra;
    }

    @Override
    public JSONObject serialize() throws JSONException {
        JSONObject jsParameter = super.serialize();
        JSONObject jsIssue = mIssue.toJson();
        // Writes "aid" and "at" back as long values read from the same object, so both are stored
        // as longs.
        if (jsParameter.has("aid")) {
            jsParameter.put("aid", jsParameter.getLong("aid"));
        }
        if (jsParameter.has("at")) {
            jsParameter.put("at", jsParameter.getLong("at"));
        }
        // A JSONException here is logged and the partly filled object is still returned, so every
        // key after the failing put is missing.
        try {
            // Sent as 1 or 0, not as a boolean.
            jsParameter.put("draft", mIsDraft ? 1 : 0);
            if (mIssue.getRequirementId() != null) {
                jsParameter.put("rid", mIssue.getRequirementId());
            }
            if (mIssue.getTestStatusId() != null) {
                jsParameter.put("test_status_id", mIssue.getTestStatusId());
            }
            if (mIssue.getState() != null) {
                // This separate catch keeps a device state failure from skipping the extra map and
                // the issue.
                try {
                    jsParameter.put("device_env", mIssue.getState().toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (mExtra != null) {
                jsParameter.put("extra", new JSONObject(mExtra.getHashMap()));
            }
            if (jsIssue != null) {
                jsParameter.put("issue", jsIssue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsParameter;
    }
}
