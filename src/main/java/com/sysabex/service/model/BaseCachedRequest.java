/*
 * Columns shared by queued request tables: a generated integer id, an optional session key and a
 * required method name. Subclasses that carry @DatabaseTable get these columns in their own
 * tables.
 */
package com.sysabex.service.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public abstract class BaseCachedRequest {

    public static final String COLUMN_METHOD = "method";
    public static final String COLUMN_ID = "mId";
    public static final String COLUMN_SESSION_KEY = "session_key";

    /**
     * Stays 0 until ORMLite inserts the row and fills in the generated key.
     */
    @DatabaseField(generatedId = true)
    private int mId;
    @DatabaseField(columnName = COLUMN_SESSION_KEY, dataType = DataType.STRING)
    private String mSessionKey;
    @DatabaseField(canBeNull = false, columnName = COLUMN_METHOD, dataType = DataType.STRING)
    private String mMethod;

    public BaseCachedRequest() {
    }

    public BaseCachedRequest(String sessionKey, String method) {
        this.mSessionKey = sessionKey;
        this.mMethod = method;
    }

    public int getId() {
        return mId;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

}
