/*
 * Models an issue report: tracker and priority numbers, subject, description, attachment paths, a
 * requirement id, a test status and the device environment. isFull checks the text fields and
 * priority. clear resets the report fields, and copyFrom builds an issue with its own attachment
 * list. toJson writes tracker, priority, subject and description, plus the attachments as "files"
 * when there are any. The requirement id, test status, environment and attached flag are not
 * written.
 */
package com.sysabex.common.models;

import android.text.TextUtils;

import com.sysabex.common.utils.IJsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Issue implements Serializable, IJsonSerializable {

    private static final long serialVersionUID = 1L;
    private DeviceEnvironment mState;
    private Integer mTestStatusId;

    public Issue() {
    }

    public Issue(int tracker, int priority,
                 String subject, String description) {
        _tracker = tracker;
        _priority = priority;
        _subject = subject;
        _description = description;
    }

    /**
     * Keeps the given list itself rather than a copy, so a later clear() also empties the caller's
     * list.
     */
    public Issue(int tracker, int priority,
                 String subject, String description, List<String> attachments) {
        this(tracker, priority, subject, description);
        _attachments = attachments;
    }

    public DeviceEnvironment getState() {
        return mState;
    }

    public boolean isAttached() {
        return mIsAttached;
    }

    public void setAttached(boolean value) {
        mIsAttached = value;
    }

    public void setState(DeviceEnvironment state) {
        mState = state;
    }

    private Long _rid = null;
    private String _subject;
    private String _description;
    /**
     * Starts as true on every new issue; clear does not reset it, and a copy made by copyFrom
     * starts as true.
     */
    private boolean mIsAttached = true;
    private List<String> _attachments;
    private int _tracker;
    private int _priority;

    public void setRequirementId(Long rid) {
        _rid = rid;
    }

    public void setTracker(int tracker) {
        _tracker = tracker;
    }

    public void setPriority(int priority) {
        _priority = priority;
    }

    public void setSubject(String name) {
        _subject = name;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setAttachments(List<String> attachments) {
        _attachments = attachments;
    }

    public Long getRequirementId() {
        return _rid;
    }

    public int getIssueTypeId() {
        return _tracker;
    }

    public int getPriority() {
        return _priority;
    }

    /**
     * A null subject is replaced by "" in the field itself, so a later toJson writes "" instead of
     * omitting the key. The text is trimmed only in the returned value; the stored subject is not
     * trimmed.
     */
    public String getSummary() {
        if (_subject == null) {
            _subject = "";
        }
        return _subject.trim();
    }

    public boolean isSummaryEmpty() {
        return TextUtils.isEmpty(getSummary());
    }

    public String getDescription() {
        if (_description == null) {
            _description = "";
        }
        return _description.trim();
    }

    public boolean isDescriptionEmpty() {
        return TextUtils.isEmpty(getDescription());
    }

    public List<String> getAttachments() {
        return _attachments;
    }

    /**
     * Feedback reports need a non-blank description and a priority above 0; other reports need a
     * non-blank summary and description.
     */
    public boolean isFull(boolean isFeedbackReportType) {
        if (isFeedbackReportType) {
            // getTrimmedValue checks a null description without writing "" back into the field,
            // unlike getDescription.
            return (!TextUtils.isEmpty(getTrimmedValue(_description)) && _priority > 0);
        } else {
            return !isSummaryEmpty() && !isDescriptionEmpty();
        }
    }

    public static String getTrimmedValue(String data) {
        return (data != null) ? data.trim() : null;
    }


    public Integer getTestStatusId() {
        return mTestStatusId;
    }

    public void setTestStatusId(Integer testStatusId) {
        mTestStatusId = testStatusId;
    }

    /**
     * Empties the attachment list in place and blanks the text and numeric fields; the
     * environment, test status and attached flag keep their values.
     */
    public void clear() {

        if (_attachments != null) {
            _attachments.clear();
        }
        _subject = "";
        _description = "";
        _rid = null;
        _tracker = 0;
        _priority = 0;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tracker", _tracker);
            jsonObject.put("priority", _priority);
            jsonObject.put("subject", _subject);
            jsonObject.put("description", _description);
            // A null or empty list writes no "files" key. Subject and description are written as
            // stored, untrimmed.
            if ((_attachments != null) && (_attachments.size() != 0)) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < _attachments.size(); i++) {
                    jsonArray.put(_attachments.get(i));
                }
                jsonObject.put("files", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * A null source gives a new empty issue. The attachments are copied into a new ArrayList, so
     * clearing one issue leaves the other's list intact. The environment and attached flag are not
     * copied.
     */
    public static Issue copyFrom(Issue value) {
        Issue result = new Issue();
        if (value != null) {

            if (value._attachments != null) {
                result._attachments = new ArrayList<String>();
                result._attachments.addAll(value._attachments);
            }

            result._description = value._description;
            result._priority = value._priority;
            result._rid = value._rid;
            result._subject = value._subject;
            result._tracker = value._tracker;
            result.mTestStatusId = value.mTestStatusId;
        }
        return result;
    }

}
