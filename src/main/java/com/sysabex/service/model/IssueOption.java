/*
 * One selectable issue type or severity with id, title, icon and default flag. UtSpinner shows it
 * as a drawable item. It is converted to and from JSON under the keys id, n, i and default, and
 * toString gives the title used as the displayed text.
 */
package com.sysabex.service.model;

import android.text.TextUtils;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.views.UtSpinner;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represent option in dialog with issue type or severity
 */
public class IssueOption implements Serializable, UtSpinner.DrawableSpinnerItem, IJsonSerializable {

    private int mId;
    private String mTitle;
    private String mIcon;
    private boolean isDefault;

    public static final String ICON = "i";
    /**
     * Unlike the other keys this one is private, so outside code cannot build or read the title
     * key by name.
     */
    private static final String NAME = "n";
    public static final String ID = "id";
    public static final String DEFAULT = "default";

    public IssueOption(int id, String title, String icon, boolean isDefault) {
        this.mId = id;
        this.mTitle = title;
        this.mIcon = icon;
        this.isDefault = isDefault;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Shows the title, falling back to the class name, e.g. "class
     * com.sysabex.service.model.IssueOption", when the title is null or empty.
     */
    @Override
    public String toString() {
        String ret = getClass().toString();
        if (!TextUtils.isEmpty(mTitle)) {
            ret = mTitle;
        }
        return ret;
    }

    /**
     * Generate IssueOption object from json
     *
     * @param json source data
     * @return IssueOption
     */
    public static IssueOption fromJson(JSONObject json) {
        // Any exception from the helper reads is swallowed. Callers therefore get null both for
        // null input and for an object whose fields could not be read, and cannot tell the two
        // apart.
        IssueOption option = null;
        if (json != null) {
            try {
                int id = JSONSerializeHelper.getInt(json, ID);
                String title = JSONSerializeHelper.getString(json, NAME);
                String icon = JSONSerializeHelper.getString(json, ICON);
                boolean isDefault = JSONSerializeHelper.getBoolean(json, DEFAULT);
                option = new IssueOption(id, title, icon, isDefault);
            } catch (Exception ex) {
                // ignore
            }
        }
        return option;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Writes the same four keys fromJson reads. A null title or icon is left out, because
        // JSONObject.put with a null value removes the key.
        JSONObject object = new JSONObject();
        object.put(ID, mId);
        object.put(NAME, mTitle);
        object.put(ICON, mIcon);
        object.put(DEFAULT, isDefault);
        return object;
    }
}
