/*
 * Holds the settings the server returns after authorization, all built from the response JSON in
 * one constructor pass. Top-level keys give the active test, the video flag and a feed id. The
 * nested "s" object, when present, supplies the feed id again plus revision, project,
 * organization, user, issue types and priorities, properties, schemas and test schema. After
 * parsing, the constructor queues a background download of the issue option icons. Only revision
 * and user can be replaced later, through setters, and equals and hashCode compare the parsed
 * values.
 */
package com.sysabex.service.webapi.parameters;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.UberService;
import com.sysabex.service.model.IssueOption;
import com.sysabex.service.model.Organization;
import com.sysabex.service.model.Project;
import com.sysabex.service.model.Properties;
import com.sysabex.service.model.Revision;
import com.sysabex.service.model.Test;
import com.sysabex.service.model.TestSchema;
import com.sysabex.service.model.User;
import com.sysabex.service.utils.BitmapLoader;
import com.sysabex.service.webapi.components.IPayload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthPayload implements IPayload, Serializable {
    private String mFID;
    private Revision mRevision;
    private Project mProject;
    private Organization mOrganization;
    private User mUser;
    /**
     * Both option lists stay null when the response has no "s" object; otherwise they hold a list
     * from parseOptionArray, possibly empty.
     */
    private List<IssueOption> mIssueTypes;
    private List<IssueOption> mIssuePriorities;
    private Properties mProperties;
    private Schemas mSchemas;
    private TestSchema mTestSchema;
    private Test mActiveTest;
    /**
     * Raw "enable_video" value; isVideoEnabled treats only 1 as on.
     */
    private int mEnableVideo;

    public AuthPayload(JSONObject jsObj) throws Exception {
        mActiveTest = Test.fromJson(JSONSerializeHelper.getJSONObject(jsObj, "ta"));
        mEnableVideo = JSONSerializeHelper.getInt(jsObj, "enable_video");
        // Read from the top level first so a feed id is set even without settings; when the
        // settings object exists, its own "fid" read replaces this value, whatever that nested
        // read returns.
        mFID = JSONSerializeHelper.getString(jsObj, "fid");
        // Every field set inside this block comes from the nested object; without it those fields
        // stay null.
        JSONObject jsSettings = JSONSerializeHelper.getJSONObject(jsObj, "s");
        if (jsSettings != null) {
            mFID = JSONSerializeHelper.getString(jsSettings, "fid");
            mRevision = Revision.fromJson(JSONSerializeHelper.getJSONObject(jsSettings, "r"));
            mProject = Project.fromJson(JSONSerializeHelper.getJSONObject(jsSettings, "p"));
            mOrganization = Organization.fromJson(JSONSerializeHelper.getJSONObject(jsSettings, "o"));
            mUser = User.fromJson(JSONSerializeHelper.getJSONObject(jsSettings, "u"));
            mIssueTypes = parseOptionArray(JSONSerializeHelper.getJSONArray(jsSettings, "it"));
            mIssuePriorities = parseOptionArray(JSONSerializeHelper.getJSONArray(jsSettings, "ip"));
            mProperties = Properties.fromJson(JSONSerializeHelper.getJSONObject(jsSettings, "props"));
            // The settings object has its own "s" key holding the schemas, separate from the outer
            // "s" that holds the settings.
            mSchemas = Schemas.fromJson(JSONSerializeHelper.getJSONObject(jsSettings, "s"));
            mTestSchema = TestSchema.fromJson(JSONSerializeHelper.getJSONObject(jsSettings, "t"));
        }
        // Runs last because the queued task reads the two option lists, which must already be
        // assigned.
        loadAllIcons();
    }

    public Test getActiveTest() {
        return mActiveTest;
    }

    public TestSchema getTestSchema() {
        return mTestSchema;
    }

    public Schemas getSchemas() {
        return mSchemas;
    }

    public Properties getProperties() {
        return mProperties;
    }

    public Organization getOrganization() {
        return mOrganization;
    }

    public Project getProject() {
        return mProject;
    }

    public List<IssueOption> getIssueTypes() {
        return mIssueTypes;
    }

    public List<IssueOption> getIssuePriorities() {
        return mIssuePriorities;
    }

    public void setRevision(Revision revision) {
        mRevision = revision;
    }

    public void setUser(User user) {
        mUser = user;
    }

    /**
     * Posts to the service handler and creates and starts the AsyncTask inside that post, so both
     * happen on the handler's thread while doInBackground does the loading. Each non-empty icon
     * value of both lists is passed to BitmapLoader.loadBitmap with null and true, and the return
     * value is not kept here.
     */
    private void loadAllIcons() {
        UberService.instance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                AsyncTask<String, Void, Void> iconsTask = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... arg0) {
                        // The null checks matter because both lists are null when the settings
                        // object was missing.
                        if (mIssueTypes != null) {
                            for (IssueOption option : mIssueTypes) {
                                if (!TextUtils.isEmpty(option.getIcon())) {
                                    BitmapLoader.loadBitmap(option.getIcon(), null, true);
                                }
                            }
                        }
                        if (mIssuePriorities != null) {
                            for (IssueOption option : mIssuePriorities) {
                                if (!TextUtils.isEmpty(option.getIcon())) {
                                    BitmapLoader.loadBitmap(option.getIcon(), null, true);
                                }
                            }
                        }

                        return null;
                    }

                };

                iconsTask.execute();
            }
        });
    }

    public String getFeedId() {
        return mFID;
    }

    public Revision getRevision() {
        return mRevision;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * True only for exactly 1; for example 0 or 2 both give false.
     */
    public boolean isVideoEnabled() {
        return mEnableVideo == 1;
    }

    /**
     * Returns a new list on every call, empty for a null or empty array, so callers can iterate
     * without a null check. Each element is read with optJSONObject, so a non-object element
     * reaches IssueOption.fromJson as null, and whatever that returns is still added, keeping the
     * list the same length as the array.
     */
    private List<IssueOption> parseOptionArray(JSONArray jsArray) {
        List<IssueOption> options = new ArrayList<IssueOption>();

        if (jsArray == null || jsArray.length() == 0) {
            return options;
        }

        for (int i = 0; i < jsArray.length(); i++) {
            JSONObject jsObject = jsArray.optJSONObject(i);
            IssueOption item = IssueOption.fromJson(jsObject);
            options.add(item);
        }

        return options;
    }

    /**
     * Compares every field null-safely, including the video flag; the option lists compare element
     * by element through List.equals.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        AuthPayload that = (AuthPayload) object;

        if (mActiveTest != null ? !mActiveTest.equals(that.mActiveTest) : that.mActiveTest != null)
            return false;
        if (mFID != null ? !mFID.equals(that.mFID) : that.mFID != null) return false;
        if (mIssuePriorities != null ? !mIssuePriorities.equals(that.mIssuePriorities) : that.mIssuePriorities != null)
            return false;
        if (mIssueTypes != null ? !mIssueTypes.equals(that.mIssueTypes) : that.mIssueTypes != null)
            return false;
        if (mOrganization != null ? !mOrganization.equals(that.mOrganization) : that.mOrganization != null)
            return false;
        if (mProject != null ? !mProject.equals(that.mProject) : that.mProject != null)
            return false;
        if (mProperties != null ? !mProperties.equals(that.mProperties) : that.mProperties != null)
            return false;
        if (mRevision != null ? !mRevision.equals(that.mRevision) : that.mRevision != null)
            return false;
        if (mSchemas != null ? !mSchemas.equals(that.mSchemas) : that.mSchemas != null)
            return false;
        if (mTestSchema != null ? !mTestSchema.equals(that.mTestSchema) : that.mTestSchema != null)
            return false;
        if (mUser != null ? !mUser.equals(that.mUser) : that.mUser != null) return false;
        if (mEnableVideo != that.mEnableVideo) return false;

        return true;
    }

    /**
     * Combines all fields except mEnableVideo with the usual 31 multiplier; equal payloads still
     * get equal hashes because equals also requires all of these fields to match.
     */
    @Override
    public int hashCode() {
        int result = mFID != null ? mFID.hashCode() : 0;
        result = 31 * result + (mRevision != null ? mRevision.hashCode() : 0);
        result = 31 * result + (mProject != null ? mProject.hashCode() : 0);
        result = 31 * result + (mOrganization != null ? mOrganization.hashCode() : 0);
        result = 31 * result + (mUser != null ? mUser.hashCode() : 0);
        result = 31 * result + (mIssueTypes != null ? mIssueTypes.hashCode() : 0);
        result = 31 * result + (mIssuePriorities != null ? mIssuePriorities.hashCode() : 0);
        result = 31 * result + (mProperties != null ? mProperties.hashCode() : 0);
        result = 31 * result + (mSchemas != null ? mSchemas.hashCode() : 0);
        result = 31 * result + (mTestSchema != null ? mTestSchema.hashCode() : 0);
        result = 31 * result + (mActiveTest != null ? mActiveTest.hashCode() : 0);
        return result;
    }
}
