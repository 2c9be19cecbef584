/*
 * Stores one pending web-API call in the requests table with its body, priority, creation time,
 * sending flag and failure count. It turns into a CachedParameter for sending. The full
 * constructor sets all but isSending and failCount, which start as false and 0.
 */
package com.sysabex.service.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sysabex.service.webapi.parameters.CachedParameter;

/**
 * Model class represent table "requests" in db
 */
@DatabaseTable(tableName = "requests")
public class CachedRequest extends BaseCachedRequest{

    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_FAIL_COUNT = "fail_count";
    public static final String COLUMN_IS_SENDING = "is_sending";

    @DatabaseField(canBeNull = true, columnName = COLUMN_BODY, dataType = DataType.STRING)
    private String mBody;
    /**
     * Priority is kept as a byte, so callers must narrow any int priority before building a
     * request.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_PRIORITY, dataType = DataType.BYTE)
    private byte mPriority;

    /**
     * No columnName is given, so ORMLite names this column after the field, mCreateAt.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.LONG)
    private long mCreateAt;

    /**
     * The field is named isSending and the column is_sending; queries must use COLUMN_IS_SENDING.
     */
    @DatabaseField(columnName = COLUMN_IS_SENDING)
    private boolean isSending;

    /**
     * Read-only here: no setter exists, so the count only changes through database updates.
     */
    @DatabaseField(columnName = COLUMN_FAIL_COUNT)
    private int failCount;

    public CachedRequest() {
    }

    public CachedRequest(String sessionKey, String method, String body, byte priority, long create) {
        super(sessionKey, method);
        this.mBody = body;
        this.mPriority = priority;
        this.mCreateAt = create;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public byte getPriority() {
        return mPriority;
    }

    public long getCreateAt() {
        return mCreateAt;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean isSending) {
        this.isSending = isSending;
    }

    /**
     * @return CachedParameter from this object
     */
    public CachedParameter getCachedParameter() {
        // Copies method, body and fail count, then the row id, which is 0 if the request was never
        // saved.
        CachedParameter cachedParameter = new CachedParameter(getMethod(), mBody, failCount);
        cachedParameter.setId(getId());
        return cachedParameter;
    }

    public int getFailCount() {
        return failCount;
    }
}
