/*
 * Holds a user's full name, icon URL and role name, and converts them to and from JSON under the
 * one-letter keys FULL_NAME, ICON and ROLE. It is also Java-serializable and cloneable.
 */
package com.sysabex.service.model;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable, Cloneable, IJsonSerializable {
    private static final long serialVersionUID = 1L;

    public static final String FULL_NAME = "n";
    public static final String ICON = "i";
    public static final String ROLE = "r";

    private String mIconURL;
    private String mFullName;
    private String mRole;

    public User(String fullName, String icon, String roleName) {
        mFullName = fullName;
        mIconURL = icon;
        mRole = roleName;
    }

    /**
     * Builds a new User from the same three strings instead of calling super.clone; because
     * strings are immutable, sharing them leaves the copy independent.
     */
    public User clone() {
        return new User(mFullName, mIconURL, mRole);
    }

    public String getRoleName() {
        return mRole;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getImageURL() {
        return mIconURL;
    }

    /**
     * Returns null for a null object, so a caller reading an optional user gets null rather than
     * an exception.
     */
    public static User fromJson(JSONObject object) throws JSONException {

        User user = null;

        if (object == null) {
            return user;
        }

        String fullName = JSONSerializeHelper.getString(object, FULL_NAME);
        String icon = JSONSerializeHelper.getString(object, ICON);
        String roleName = JSONSerializeHelper.getString(object, ROLE);
        user = new User(fullName, icon, roleName);

        return user;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put(FULL_NAME, mFullName);
        obj.put(ICON, mIconURL);
        obj.put(ROLE, mRole);

        return obj;
    }
}
