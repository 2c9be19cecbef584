/*
 * Holds one app's session state: feed id, session keys, current test, user, issue options,
 * revision, properties, schemas, project and two video flags. StorageManager fills it through init
 * and setSessionKey, keeps it in memory per app id, and persists it as the JSON string from
 * toJson, which fromJson turns back into an instance. The access token is built from the feed id
 * and the session key. clear drops the session and server data but keeps the initialize timestamp
 * and the video flags.
 */
package com.sysabex.service.storage;

import android.text.TextUtils;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.model.IssueOption;
import com.sysabex.service.model.Project;
import com.sysabex.service.model.Properties;
import com.sysabex.service.model.Revision;
import com.sysabex.service.model.Test;
import com.sysabex.service.model.TestSchema;
import com.sysabex.service.model.User;
import com.sysabex.service.utils.SessionKeyGenerator;
import com.sysabex.service.webapi.parameters.AuthPayload;
import com.sysabex.service.webapi.parameters.Schemas;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Storage {
    private static final String INITIALIZE_TS = "initialize_ts";
    private static final String TEST = "test";
    private static final String USER = "user";

    /**
     * The only public key; the value stored under it is the feed id.
     */
    public static final String FEED_TOKEN = "feed_token";

    private static final String SELF_CREATED_TOKEN = "self_created_token";
    private static final String VIDEO_ENABLE = "video_enable";
    private static final String VIDEO_ENABLE_USER = "video_enable_user";
    private static final String ISSUE_TYPES = "issue_types";
    private static final String ISSUE_PRIORITIES = "issue_priorities";
    private static final String REVISION = "revision";
    private static final String PROPERTIES = "properties";
    private static final String TEST_SCHEMA = "test_schema";
    private static final String SCHEMA = "schema";
    private static final String PROJECT = "project";


    /**
     * isVideoEnabled is set from the payload. isUserVideoEnabled is the user's own choice: init
     * turns it on when video is enabled and otherwise leaves it as it was.
     */
    private boolean isVideoEnabled;
    private boolean isUserVideoEnabled;

    private long mInitializeTS;

    private String mFeedId;
    private String mSessionKey;
    /**
     * A copy of the session key, made only when setSessionKey is called with needUpdateInactive
     * true. toJson does not save it, so after fromJson it stays null until the next such call.
     */
    private String mInactiveSessionKey;

    private User mUser;
    private Test mTest;
    private TestSchema mTestSchema;

    private List<IssueOption> mIssueTypes;
    private List<IssueOption> mIssuePriorities;

    private Revision mRevision;
    private Properties mProperties;
    private Schemas mSchema;
    private Project mProject;

    /**
     * Package-private, so only StorageManager and fromJson in this package create instances.
     */
    Storage() {
    }

    public Schemas getSchema() {
        return mSchema;
    }

    public TestSchema getTestSchema() {
        return mTestSchema;
    }

    public Properties getProperties() {
        return mProperties;
    }

    public long getInitializeTimeStamp() {
        return mInitializeTS;
    }

    public List<IssueOption> getIssueTypes() {
        return mIssueTypes;
    }

    public List<IssueOption> getIssuePriorities() {
        return mIssuePriorities;
    }

    public User getUser() {
        return mUser;
    }

    public Revision getRevision() {
        return mRevision;
    }

    public Project getProject() {
        return mProject;
    }

    public void setProject(Project project) {
        this.mProject = project;
    }

    public boolean isVideoEnabled() {
        return isVideoEnabled;
    }

    public boolean isUserVideoEnabled() {
        return isUserVideoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        isVideoEnabled = videoEnabled;
    }

    public void setUserVideoEnabled(boolean videoEnabled) {
        isUserVideoEnabled = videoEnabled;
    }

    /**
     * Copies payload values onto this instance, replacing each field only when the payload value
     * is non-null (the feed id only when it is non-empty), so earlier values survive a partial
     * payload. The active test and the video flag are replaced even when absent. The session key
     * is left untouched and must be set separately.
     */
    public void init(AuthPayload payload, long initializeTS) {

        mInitializeTS = initializeTS;

        if (!TextUtils.isEmpty(payload.getFeedId())) {
            mFeedId = payload.getFeedId();
        }

        mTest = payload.getActiveTest();

        if (payload.getIssuePriorities() != null) {
            mIssuePriorities = payload.getIssuePriorities();
        }

        if (payload.getIssueTypes() != null) {
            mIssueTypes = payload.getIssueTypes();
        }

        if (payload.getRevision() != null) {
            mRevision = payload.getRevision();
        }

        if (payload.getUser() != null) {
            mUser = payload.getUser();
        }

        if (payload.getTestSchema() != null) {
            mTestSchema = payload.getTestSchema();
        }

        if (payload.getProperties() != null) {
            mProperties = payload.getProperties();
        }

        if (payload.getSchemas() != null) {
            mSchema = payload.getSchemas();
        }

        if (payload.getProject() != null) {
            mProject = payload.getProject();
        }

        isVideoEnabled = payload.isVideoEnabled();
        if (isVideoEnabled) {
            isUserVideoEnabled = isVideoEnabled;
        }
    }

    /**
     * Returns a boxed id so that null can mean there is no current test.
     */
    public Long getCurrentRequirementId() {
        return mTest != null ? mTest.getId() : null;
    }

    void setRequirement(Test requirement) {
        mTest = requirement;
    }

    Test getRequirement() {
        return mTest;
    }

    /**
     * Generates a session key on first use if none is set and then keeps it, so repeated calls
     * return the same token until setSessionKey or clear. A feed id "f1" with the key "k9" gives
     * "f1-k9".
     */
    public String getAccessToken() {
        if (mSessionKey == null) {
            mSessionKey = SessionKeyGenerator.generate();
        }
        return String.format("%s-%s", mFeedId, mSessionKey);
    }

    /**
     * Uses the same feed-id prefix as getAccessToken, but returns null rather than generating a
     * key when no inactive key is set.
     */
    public String getInactiveAccessToken() {
        return TextUtils.isEmpty(mInactiveSessionKey) ? null : String.format("%s-%s", mFeedId, mInactiveSessionKey);
    }

    public String getFeedId() {
        return mFeedId;
    }

    void setSessionKey(String sessionKey, boolean needUpdateInactive) {
        mSessionKey = sessionKey;
        if (needUpdateInactive) {
            mInactiveSessionKey = mSessionKey;
        }
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    /**
     * Leaves mInitializeTS and both video flags as they were.
     */
    private void reset() {
        mTest = null;
        mUser = null;
        mFeedId = null;
        mSessionKey = null;
        mInactiveSessionKey = null;
        mIssuePriorities = null;
        mIssueTypes = null;
        mRevision = null;
        mProject = null;
        mProperties = null;
        mTestSchema = null;
        mSchema = null;
    }

    public void clear() {
        reset();
    }


    /**
     * Puts the current state into one JSON object. org.json on Android escapes each '/' as '\/',
     * and the final replace turns these back into '/', which JSON parsers read the same way.
     */
    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put(INITIALIZE_TS, mInitializeTS);
        JSONSerializeHelper.putValue(obj, TEST, mTest);
        JSONSerializeHelper.putValue(obj, USER, mUser);

        obj.put(FEED_TOKEN, mFeedId);
        obj.put(SELF_CREATED_TOKEN, mSessionKey);
        obj.put(VIDEO_ENABLE, isVideoEnabled);
        obj.put(VIDEO_ENABLE_USER, isUserVideoEnabled);
        JSONSerializeHelper.putValue(obj, ISSUE_TYPES, (List) mIssueTypes);
        JSONSerializeHelper.putValue(obj, ISSUE_PRIORITIES, (List) mIssuePriorities);
        JSONSerializeHelper.putValue(obj, REVISION, mRevision);
        JSONSerializeHelper.putValue(obj, PROPERTIES, mProperties);
        JSONSerializeHelper.putValue(obj, TEST_SCHEMA, mTestSchema);
        JSONSerializeHelper.putValue(obj, SCHEMA, mSchema);
        JSONSerializeHelper.putValue(obj, PROJECT, mProject);


        return obj.toString().replaceAll("\\\\/", "/");
    }

    /**
     * Returns null for a null object; otherwise it restores every field that toJson writes. The
     * inactive session key is not part of the JSON and stays null. Any exception from a nested
     * fromJson propagates to the caller.
     */
    public static Storage fromJson(JSONObject object) throws Exception {
        Storage storage = null;
        if (object == null) {
            return storage;
        }

        storage = new Storage();

        storage.mInitializeTS = JSONSerializeHelper.getLong(object, INITIALIZE_TS);
        storage.mTest = Test.fromJson(JSONSerializeHelper.getJSONObject(object, TEST));
        storage.mUser = User.fromJson(JSONSerializeHelper.getJSONObject(object, USER));
        storage.mFeedId = JSONSerializeHelper.getString(object, FEED_TOKEN);
        storage.mSessionKey = JSONSerializeHelper.getString(object, SELF_CREATED_TOKEN);
        storage.mIssueTypes = parseOptionArray(JSONSerializeHelper.getJSONArray(object, ISSUE_TYPES));
        storage.mIssuePriorities = parseOptionArray(JSONSerializeHelper.getJSONArray(object, ISSUE_PRIORITIES));
        storage.mRevision = Revision.fromJson(JSONSerializeHelper.getJSONObject(object, REVISION));
        storage.mProperties = Properties.fromJson(JSONSerializeHelper.getJSONObject(object, PROPERTIES));
        storage.mTestSchema = TestSchema.fromJson(JSONSerializeHelper.getJSONObject(object, TEST_SCHEMA));
        storage.mSchema = Schemas.fromJson(JSONSerializeHelper.getJSONObject(object, SCHEMA));
        storage.mProject = Project.fromJson(JSONSerializeHelper.getJSONObject(object, PROJECT));

        storage.isVideoEnabled = JSONSerializeHelper.getBoolean(object, VIDEO_ENABLE);
        storage.isUserVideoEnabled = JSONSerializeHelper.getBoolean(object, VIDEO_ENABLE_USER);

        return storage;
    }

    /**
     * Never returns null: a null or empty array gives an empty list, so restored issue lists are
     * non-null. Elements are read with optJSONObject, which yields null for an entry that is not
     * an object, and one option is added per index, in order.
     */
    private static List<IssueOption> parseOptionArray(JSONArray jsonArray) {
        List<IssueOption> result = new ArrayList<IssueOption>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return result;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            IssueOption option = IssueOption.fromJson(jsonArray.optJSONObject(i));
            result.add(option);
        }

        return result;
    }
}
