/*
 * One test case with server id, number, status, code, title, description, expected result and
 * priority. It moves to and from JSON with short keys and can appear in lists through IListItem.
 * Numeric fields default to -1, and getEmpty returns such a placeholder with all strings null.
 * Only status and description can be changed after construction.
 */
package com.sysabex.service.model;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class represent UberTest
 */
public class Test implements Serializable, IListItem, IJsonSerializable {

    private static final long serialVersionUID = 1L;

    public static final String RID = "rid";
    public static final String NUMBER = "n";
    public static final String STATUS = "s";
    public static final String CODE = "c";
    public static final String TITLE = "t";
    public static final String DESCRIPTION = "d";
    public static final String EXP_RESULT = "r";
    public static final String PRIORITY = "p";
    public static final String REFERENCE = "rf";

    /**
     * A boxed Long, so a caller can pass null. toJson then leaves out the rid key.
     */
    private Long mId = -1L;
    private int mNumber = -1;
    private int mStatus = -1;
    private String mCode;
    private String mTitle;
    private String mDescription;
    private String mExpResult;
    private int mPriority = -1;


    /**
     * Private so the no-arg form is reachable only through getEmpty, keeping the -1 defaults as
     * the mark of an empty test.
     */
    private Test() {

    }

    public Test(Long rid, int number, int status, String code, String title, String desc, String expResult, int priority) {
        this.mId = rid;
        this.mNumber = number;
        this.mStatus = status;
        this.mCode = code;
        this.mTitle = title;
        this.mDescription = desc;
        this.mExpResult = expResult;
        this.mPriority = priority;
    }

    /**
     * @return empty test object
     */
    public static Test getEmpty() {
        // Each call builds a new object, so setStatus or setDescription on one empty test never
        // affects another.
        return new Test();
    }

    public String getDescription() {
        return mDescription;
    }

    public String getExpResult() {
        return mExpResult;
    }

    public Long getId() {
        return mId;
    }

    public int getNumber() {
        return mNumber;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getCode() {
        return mCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setDescription(String desc) {
        this.mDescription = desc;
    }

    /**
     * Null input gives null. Any helper exception propagates through the declared Exception.
     */
    public static Test fromJson(JSONObject json) throws Exception {
        Test ret = null;
        if (json == null) {
            ret = null;
        } else {
            // The id travels under the key rid, not id, and is read as a Long to match the field.
            Long rid = JSONSerializeHelper.getLong(json, RID);
            int number = JSONSerializeHelper.getInt(json, NUMBER);
            int status = JSONSerializeHelper.getInt(json, STATUS);
            String code = JSONSerializeHelper.getString(json, CODE);
            String title = JSONSerializeHelper.getString(json, TITLE);
            String description = JSONSerializeHelper.getString(json, DESCRIPTION);
            String expResult = JSONSerializeHelper.getString(json, EXP_RESULT);
            int priority = JSONSerializeHelper.getInt(json, PRIORITY);
            ret = new Test(rid, number, status, code, title, description, expResult, priority);
        }
        return ret;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Example: getEmpty().toJson() gives {"rid":-1,"n":-1,"s":-1,"p":-1}. The four null
        // strings are dropped by JSONObject.put.
        json.put(RID, mId);
        json.put(NUMBER, mNumber);
        json.put(STATUS, mStatus);
        json.put(CODE, mCode);
        json.put(TITLE, mTitle);
        json.put(DESCRIPTION, mDescription);
        json.put(EXP_RESULT, mExpResult);
        json.put(PRIORITY, mPriority);
        return json;
    }
}
