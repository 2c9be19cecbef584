/*
 * Project title and icon URL, read from and written to JSON under the keys t and i. Because
 * fromJson and toJson use the same keys, a project survives a round trip. serialVersionUID is
 * pinned at 1, so the serialized class version stays the same while fields are unchanged.
 */
package com.sysabex.service.model;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Project implements Serializable, IJsonSerializable {

    private static final long serialVersionUID = 1L;

    public static final String TITLE = "t";
    public static final String ICON = "i";

    private String title;
    private String iconUrl;

    public Project(String title, String iconUrl) {
        super();
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Null input gives null. Exceptions thrown by the helper reads are not caught here and
     * propagate as the declared Exception.
     */
    public static Project fromJson(JSONObject json) throws Exception {
        Project ret = null;
        if (json != null) {
            String title = JSONSerializeHelper.getString(json, TITLE);
            String image = JSONSerializeHelper.getString(json, ICON);
            ret = new Project(title, image);
        }
        return ret;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put(TITLE, title);
        ret.put(ICON, iconUrl);
        return ret;
    }
}
