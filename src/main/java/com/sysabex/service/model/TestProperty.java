package com.sysabex.service.model;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A test priority of the test schema, with the short keys TestStatus uses.
 */
public class TestProperty implements IJsonSerializable {
    private static final String ID = "id";
    private static final String NAME = "n";
    private static final String COLOR = "c";

    private final int mId;
    private final String mName;
    private final String mColor;

    public TestProperty(int id, String name, String color) {
        mId = id;
        mName = name;
        mColor = color;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getColor() {
        return mColor;
    }

    public static TestProperty fromJson(JSONObject object) throws JSONException {
        return new TestProperty(JSONSerializeHelper.getInt(object, ID),
                JSONSerializeHelper.getString(object, NAME), JSONSerializeHelper.getString(object, COLOR));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ID, mId);
        object.put(NAME, mName);
        object.put(COLOR, mColor);
        return object;
    }
}
