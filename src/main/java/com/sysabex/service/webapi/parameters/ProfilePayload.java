/*
 * Wraps the payload of a profile-style response in typed model objects. The constructor pulls five
 * nested JSON objects out of the given object, each under a one-letter key, and passes each to its
 * model type's fromJson. The getters then return those results unchanged.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.model.Organization;
import com.sysabex.service.model.Project;
import com.sysabex.service.model.Revision;
import com.sysabex.service.model.User;
import com.sysabex.service.webapi.components.IPayload;

import java.io.Serializable;

import org.json.JSONObject;

public class ProfilePayload implements IPayload, Serializable{

	private Schemas _logoutScheme;
	private Revision _revision;
	private Project _project;
	private Organization _organization;
	private User _user;	
	
	/**
	 * Any exception from one of the fromJson calls escapes the constructor, so no half-filled
	 * payload is returned. Schemas.fromJson gives null when it is handed null.
	 */
	public ProfilePayload(JSONObject payload) throws Exception{
		_logoutScheme = Schemas.fromJson(JSONSerializeHelper.getJSONObject(payload,"s"));
		_revision = Revision.fromJson(JSONSerializeHelper.getJSONObject(payload,"r"));
		_project = Project.fromJson(JSONSerializeHelper.getJSONObject(payload,"p"));
		_organization = Organization.fromJson(JSONSerializeHelper.getJSONObject(payload,"o"));
		_user = User.fromJson(JSONSerializeHelper.getJSONObject(payload,"u"));
	}

	public Schemas getLogoutScheme() {
		return _logoutScheme;
	}

	public Revision getRevision() {
		return _revision;
	}

	public Project getProject() {
		return _project;
	}

	public Organization getOrganization() {
		return _organization;
	}

	public User getUser() {
		return _user;
	}
	
	
}
