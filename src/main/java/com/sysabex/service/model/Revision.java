/*
 * Build revision with title, build number and image URL, optionally tagged with its project and
 * organization names. It converts to and from JSON under t, b, i, project and organization.
 * fromJson always uses the five-argument constructor, so names absent from JSON are whatever the
 * helper returns for missing keys.
 */
package com.sysabex.service.model;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Revision implements Serializable, IJsonSerializable {

    public static final String ICON = "i";
    public static final String TITLE = "t";
    public static final String BUILD_NUMBER = "b";
    public static final String PROJECT = "project";
    public static final String ORGANIZATION = "organization";

    private String mTitle;
    private String mImageUrl;
    private String mBuild;
    private String mProjectName;
    private String mOrganizationName;

    /**
     * The parameter order is title, build, then image URL. All are Strings, so swapping the last
     * two still compiles and silently mixes the fields. This form leaves the project and
     * organization names null.
     */
    public Revision(final String title, final String build, final String imageUrl) {
        this.mTitle = title;
        this.mImageUrl = imageUrl;
        this.mBuild = build;
    }

    public Revision(final String title, final String build, final String imageUrl,
                    final String projectName, final String organizationName) {
        // Chains to the three-argument constructor so the shared fields are set in one place
        // before the two names are added.
        this(title, build, imageUrl);
        this.mProjectName = projectName;
        this.mOrganizationName = organizationName;
    }

    public String getImageURL() {
        return mImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBuild() {
        return mBuild;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public String getOrganizationName() {
        return mOrganizationName;
    }

    public static Revision fromJson(JSONObject jsonObject) throws JSONException {
        Revision result = null;
        // A null object gives null. Exceptions from the helper reads propagate as JSONException.
        if (jsonObject == null) {
            result = null;
        } else {
            String title = JSONSerializeHelper.getString(jsonObject, TITLE);
            String build = JSONSerializeHelper.getString(jsonObject, BUILD_NUMBER);
            String imageUrl = JSONSerializeHelper.getString(jsonObject, ICON);
            String projectName = JSONSerializeHelper.getString(jsonObject, PROJECT);
            String organizationName = JSONSerializeHelper.getString(jsonObject, ORGANIZATION);
            result = new Revision(title, build, imageUrl, projectName, organizationName);
        }
        return result;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Writes all five keys in the form fromJson reads. Any null field, such as the names left
        // unset by the short constructor, is omitted because JSONObject.put with null removes the
        // key.
        JSONObject ret = new JSONObject();
        ret.put(TITLE, mTitle);
        ret.put(BUILD_NUMBER, mBuild);
        ret.put(ICON, mImageUrl);
        ret.put(PROJECT, mProjectName);
        ret.put(ORGANIZATION, mOrganizationName);
        return ret;
    }
}
