/*
 * Row in issue_requests that adds an action ID and an issue ID to the shared request columns. Both
 * are set only through setters after construction and stay 0 until then.
 */
package com.sysabex.service.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "issue_requests")
public class IssueCrashRequest extends BaseCachedRequest {

    @DatabaseField(columnName = "action_id", dataType = DataType.LONG)
    private long actionId;
    @DatabaseField(columnName = "issue_id", dataType = DataType.INTEGER)
    private int issueId;

    public IssueCrashRequest() {
    }

    public IssueCrashRequest(String sessionKey, String method) {
        super(sessionKey, method);
    }

    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public int getIssueId() {
        return issueId;
    }

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }
}
