/*
 * Account feature flags for tests, activity tracking and log use, plus a report type string. Each
 * flag travels in JSON as the integer 1 or 0 rather than a JSON boolean. fromJson reads the flags
 * through getBooleanFromInt, and toJson writes them back in the same integer form.
 */
package com.sysabex.service.model;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class represent properties of account
 */
public class Properties implements IJsonSerializable {

    /**
     * Known values for the rt field. The class does not check that mReportType is one of them, so
     * any string read from JSON is kept as is.
     */
    public static final String REPORT_TYPE_ISSUE = "issue";
    public static final String REPORT_TYPE_FEEDBACK = "feedback";

    /**
     * Flag keys are private, so other code reaches these values only through the accessors or
     * toJson.
     */
    private static final String HAS_TESTS = "t";
    private static final String CAN_TRACK_ACTIVITY = "a";
    private static final String CAN_USE_LOGS = "l";
    private static final String REPORT_TYPE = "rt";

    private boolean mHasTests;
    private boolean mCanTrackActivity;
    private boolean mCanUseLogs;
    private String mReportType;

    public Properties(boolean hasTests, boolean canTrackActivity, boolean canUseLogs, String reportType) {
        this.mHasTests = hasTests;
        this.mCanTrackActivity = canTrackActivity;
        this.mCanUseLogs = canUseLogs;
        this.mReportType = reportType;
    }

    public boolean hasTests() {
        return mHasTests;
    }

    public boolean canTrackActivity() {
        return mCanTrackActivity;
    }

    public boolean canUseLogs() {
        return mCanUseLogs;
    }

    public String getReportType() {
        return mReportType;
    }

    public static Properties fromJson(JSONObject jsonObject) throws JSONException {
        Properties result = null;
        // A null object yields null rather than a Properties with all flags false.
        if (jsonObject != null) {
            boolean hasTests = JSONSerializeHelper.getBooleanFromInt(jsonObject, HAS_TESTS);
            boolean canTrackActivity = JSONSerializeHelper.getBooleanFromInt(jsonObject, CAN_TRACK_ACTIVITY);
            boolean canUseLogs = JSONSerializeHelper.getBooleanFromInt(jsonObject, CAN_USE_LOGS);
            String reportType = JSONSerializeHelper.getString(jsonObject, REPORT_TYPE);
            result = new Properties(hasTests, canTrackActivity, canUseLogs, reportType);
        }
        return result;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // For example, tests on, tracking and logs off, and type issue gives
        // {"t":1,"a":0,"l":0,"rt":"issue"}. A null report type drops rt, because JSONObject.put
        // with null removes the key.
        json.put(HAS_TESTS, mHasTests ? 1 : 0);
        json.put(CAN_TRACK_ACTIVITY, mCanTrackActivity ? 1 : 0);
        json.put(CAN_USE_LOGS, mCanUseLogs ? 1 : 0);
        json.put(REPORT_TYPE, mReportType);
        return json;
    }
}
