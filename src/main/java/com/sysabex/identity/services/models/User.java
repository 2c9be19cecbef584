/*
 * Serializable, cloneable user record exposing ID, name, image URL, e-mail and role, created
 * directly or parsed from a JSON object.
 */
package com.sysabex.identity.services.models;

import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable, IEntityInfo, Cloneable {
	public final static String IMAGE = "image";
	public final static String FULL_NAME = "full_name";
	public final static String ICON = "icon";
	public final static String EMAIL = "email";
	public final static String UID = "uid";
	public final static String ROLE = "role";
	
	private static final long serialVersionUID = 1L;
	
	private String _fullName;
	private String _iconURL;
	private Long _uid;
	private String _email;
	private String _roleName;
	
	public User(Long uid, String fullName, String iconURL, String email, String roleName) {
		_uid = uid;
		_fullName = fullName;
		_iconURL = iconURL;
		_email = email;
		_roleName = roleName;
	}
	
	/**
	 * Builds a new User from the same field values instead of calling Object.clone, so no
	 * CloneNotSupportedException handling is needed; the Long and String values are immutable and
	 * can be shared.
	 */
	public User clone() {
		return new User(_uid, _fullName, _iconURL, _email, _roleName);
	}
	
	public String getRoleName() { return _roleName; }
	public String getFullName() { return _fullName; }
	/**
	 * Satisfies IEntityInfo; when parsed, this value comes from the image key, not the icon key.
	 */
	public String getImageURL() { return _iconURL; }
	public Long getID() { return _uid; }
	public String getEmail() { return _email; }
	
	/**
	 * Returns null for a null object; JSONException from the helper propagates.
	 */
	public static User desiarialize(JSONObject obj) throws JSONException {
		User user = null;
		
		if(obj != null) {
			Long uid = JSONSerializeHelper.getLong(obj, UID);
			String fullName =  JSONSerializeHelper.getString(obj, FULL_NAME);
			String iconUrl = JSONSerializeHelper.getString(obj, IMAGE);
			String email = JSONSerializeHelper.getString(obj, EMAIL);
			String roleName = JSONSerializeHelper.getString(obj, ROLE);
			
			user = new User(uid, fullName, iconUrl, email, roleName);
		}
		
		return user;
	}
}
