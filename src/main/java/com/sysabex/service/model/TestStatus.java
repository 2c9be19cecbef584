/*
 * Holds one test status as it comes in compact JSON: a numeric id, a display name, a '#'-prefixed
 * hex color string, an icon and four flags. fromJson and toJson use the same short keys and store
 * each flag as 1 or 0. A status written by toJson therefore reads back with the same values,
 * except imageId, which neither method carries. getColorInt turns the color string into an Android
 * color int, and getDarkerColorInt derives a dimmed variant from that int.
 */
package com.sysabex.service.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TestStatus implements IJsonSerializable {
    /**
     * Short JSON keys shared by fromJson and toJson; changing one stops data already written under
     * the old key from being read.
     */
    private static String ID = "id";
    private static String NAME = "n";
    private static String COLOR = "c";
    private static String FILTER = "f";
    private static String SETTER = "s";
    private static String ISSUE = "is";
    private static String ICON = "i";
    private static String INTERMIDIATE = "int";

    private int mId;
    private String mName;
    private String mColor;
    private String mIcon;
    /**
     * Not set by the constructor and not carried in JSON; only setImageId changes it, so it starts
     * at 0.
     */
    private long imageId;
    private boolean mFilter;
    private boolean mSetter;
    private boolean mCanBeIssue;

    private boolean mIntermediate;

    public TestStatus(int id, String name, String color, String icon, boolean filter, boolean setter, boolean canBeIssue, boolean intermediate) {
        mId = id;
        mName = name;
        mColor = color;
        mFilter = filter;
        mCanBeIssue = canBeIssue;
        mSetter = setter;
        mIcon = icon;
        mIntermediate = intermediate;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    /**
     * Parses the hex digits after '#' and subtracts 0x1000000 to fill the alpha byte: "#FF0000"
     * parses to 16711680, minus 16777216 gives -65536, which is 0xFFFF0000, opaque red. A null,
     * empty or non-'#' string, or digits that fail to parse, give 0.
     */
    public int getColorInt() {
        int resultcolor = 0;
        if (!TextUtils.isEmpty(mColor) && mColor.charAt(0) == '#') {
            try {
                resultcolor = Integer.parseInt(mColor.substring(1, mColor.length()), 16) - 0x1000000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return resultcolor;
    }

    /**
     * Keeps alpha and scales each channel by 0.6, truncating: a red channel of 255 becomes 153. A
     * color of 0, which getColorInt also returns for a missing or bad string, is passed back
     * unchanged.
     */
    public int getDarkerColorInt() {
        int color = getColorInt();
        if (color != 0) {
            int a = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            return Color.argb(a, Math.max((int) (r * .6f), 0), Math.max((int) (g * .6f), 0), Math.max((int) (b * .6f), 0));
        } else {
            return color;
        }
    }

    public String getIcon() {
        return mIcon;
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public boolean isIntermediate() {
        return mIntermediate;
    }

    public boolean isCanBeIssue() {
        return mCanBeIssue;
    }

    public boolean isSetter() {
        return mSetter;
    }

    public boolean isFilter() {
        return mFilter;
    }

    /**
     * Reads each flag as an integer turned into a boolean, matching the 1 or 0 that toJson writes.
     */
    public static TestStatus fromJson(JSONObject object) throws JSONException {

        int id = JSONSerializeHelper.getInt(object, ID);
        String name = JSONSerializeHelper.getString(object, NAME);
        String color = JSONSerializeHelper.getString(object, COLOR);
        String icon = JSONSerializeHelper.getString(object, ICON);
        boolean filter = JSONSerializeHelper.getBooleanFromInt(object, FILTER);
        boolean setter = JSONSerializeHelper.getBooleanFromInt(object, SETTER);
        boolean canBeIssue = JSONSerializeHelper.getBooleanFromInt(object, ISSUE);
        boolean intermediate = JSONSerializeHelper.getBooleanFromInt(object, INTERMIDIATE);

        return new TestStatus(id, name, color, icon, filter, setter, canBeIssue, intermediate);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ID, mId);
        object.put(NAME, mName);
        object.put(COLOR, mColor);
        object.put(FILTER, mFilter ? 1 : 0);
        object.put(SETTER, mSetter ? 1 : 0);
        object.put(ISSUE, mCanBeIssue ? 1 : 0);
        object.put(INTERMIDIATE, mIntermediate ? 1 : 0);
        object.put(ICON, mIcon);
        return object;
    }

    @Override
    public String toString() {
        return mName;
    }

}
