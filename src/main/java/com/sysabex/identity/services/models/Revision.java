/*
 * Holds a build revision's title, build, image URL, project name and organization name, either
 * passed in directly or parsed from a JSON object by desiarialize. The string constants name JSON
 * keys, but only some of them are read here.
 */
package com.sysabex.identity.services.models;

import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Revision implements Serializable {
	public final static String RID = "rid";
	public final static String BUILD = "build";
	public final static String OID = "oid";
	public final static String PROJECT = "project";
	public final static String PID = "pid";
	public final static String ACTOR = "actor";
	public final static String TITLE = "title";
	public final static String MIN_OS_VERSION = "min_os_version";
	public final static String APP_UDID = "application_udid";
	public final static String ACTION = "action";
	public final static String EXP_RESULT = "exp_result";
	public final static String DESCRIPTION = "description";
	public final static String IS_NEW = "is_new";
	public final static String OTA_URL = "ota_url";
	public final static String BUILD_NUMBER = "build_number";
	public final static String SIZE = "size";
	public final static String ICON = "icon";
	public final static String ORGANIZATION = "organization";
	public final static String CREATED_AT = "created_at";
	
	
	private String _imageUrl;
	private String _build;
	private String _title;
	private String _projectName;
	private String _organizationName;
	
	/**
	 * Leaves project and organization names null.
	 */
	public Revision(String title, String build, String imageURL) {
		_title = title;
		_imageUrl = imageURL;
		_build = build;
	}
	
	public Revision(String title, String build, String imageURL, String projectName, String organizationName) {
		this(title, build, imageURL);
		_projectName = projectName;
		_organizationName = organizationName;
	}
	
	public String getImageURL() { return _imageUrl; }
	public String getTitle() { return _title; }
	public String getBuild() { return _build; }
	public String getProjectName() { return _projectName; }
	public String getOrganizationName() { return _organizationName; }
	
	/**
	 * Returns null for a null object; otherwise each field comes from
	 * JSONSerializeHelper.getString, and any JSONException it raises propagates to the caller.
	 */
	public static Revision desiarialize(JSONObject obj) throws JSONException {
		Revision rev = null;
		
		if(obj != null) {
			String title = JSONSerializeHelper.getString(obj, TITLE);
			// The build field is filled from the build_number key, not the build key, so when both
			// keys are present the build_number value is the one used.
			String build = JSONSerializeHelper.getString(obj, BUILD_NUMBER);
			// The image URL comes from the icon key.
			String iconUrl = JSONSerializeHelper.getString(obj, ICON);
			String projectName = JSONSerializeHelper.getString(obj, PROJECT);
			String organizationName = JSONSerializeHelper.getString(obj, ORGANIZATION);
			rev = new Revision(title, build, iconUrl, projectName, organizationName);
		}
		
		return rev;
	}
}
