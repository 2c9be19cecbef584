/*
 * Organization title and icon URL, read from the JSON keys t and i. The Drawable img is attached
 * later through setImg. Because it is transient, Java serialization drops it and a deserialized
 * copy has img null until set again.
 */
package com.sysabex.service.model;

import android.graphics.drawable.Drawable;

import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class Organization implements Serializable {

    public static final String TITLE = "t";
    public static final String ICON = "i";

    private String title;
    private String icon;
    private transient Drawable img;

    public Organization(String title, String icon) {
        super();
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return icon;
    }

    public void setImg(Drawable img) {
        this.img = img;
    }

    public Drawable getImg() {
        return img;
    }

    /**
     * Returns null for null input. Unlike IssueOption.fromJson it does not catch helper
     * exceptions, so they reach the caller.
     */
    public static Organization fromJson(JSONObject json) throws Exception {
        Organization ret = null;
        if (json != null) {
            String title = JSONSerializeHelper.getString(json, TITLE);
            String image = JSONSerializeHelper.getString(json, ICON);
            ret = new Organization(title, image);
        }
        return ret;
    }
}
