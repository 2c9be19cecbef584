/*
 * Filter schema holding lists of test properties and test statuses, parsed from the JSON arrays p
 * and s. Two helpers pick out the statuses flagged as filters or as setters. A missing or empty
 * array becomes a null list, so getProperties and getStatuses may return null, while the two
 * helpers always return a new list that is empty when there are no statuses.
 */
package com.sysabex.service.model;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The filter structure
 */

public class TestSchema implements IJsonSerializable {

    private static final String PROPERTIES = "p";
    private static final String STATUSES = "s";

    private List<TestProperty> mProperties;
    private List<TestStatus> mStatuses;

    public TestSchema(List<TestProperty> properties, List<TestStatus> statuses) {
        this.mProperties = properties;
        this.mStatuses = statuses;
    }

    public List<TestProperty> getProperties() {
        return mProperties;
    }

    public List<TestStatus> getStatuses() {
        return mStatuses;
    }

    /**
     * Keeps the source order. For example, statuses A as filter, B as setter and C as both give
     * [A, C] here and [B, C] from getSetteredStatuses.
     */
    public List<TestStatus> getFilteredStatuses() {
        List<TestStatus> result = new ArrayList<>();
        if (mStatuses != null) {
            for (TestStatus status : mStatuses) {
                if (status.isFilter()) {
                    result.add(status);
                }
            }
        }
        return result;
    }

    public List<TestStatus> getSetteredStatuses() {
        List<TestStatus> result = new ArrayList<>();
        if (mStatuses != null) {
            for (TestStatus status : mStatuses) {
                if (status.isSetter()) {
                    result.add(status);
                }
            }
        }
        return result;
    }

    /**
     * Null input gives null. Otherwise both arrays are parsed, and an error in either aborts the
     * whole schema with JSONException.
     */
    public static TestSchema fromJson(JSONObject jsonObject) throws JSONException {
        TestSchema result = null;
        if (jsonObject == null) {
            result = null;
        } else {
            List<TestProperty> properties = parseProperties(
                    JSONSerializeHelper.getJSONArray(jsonObject, PROPERTIES));

            List<TestStatus> statuses = parseStatuses(
                    JSONSerializeHelper.getJSONArray(jsonObject, STATUSES));
            result = new TestSchema(properties, statuses);
        }
        return result;
    }

    private static List<TestProperty> parseProperties(JSONArray jsonArray) throws JSONException {
        List<TestProperty> result = null;
        // An empty array is treated like a missing one and gives null, not an empty list.
        if (jsonArray == null || jsonArray.length() == 0) {
            result = null;
        } else {
            result = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, so one bad
                // entry fails the whole parse.
                result.add(TestProperty.fromJson(jsonArray.getJSONObject(i)));
            }
        }
        return result;
    }

    private static List<TestStatus> parseStatuses(JSONArray jsonArray) throws JSONException {
        List<TestStatus> result = null;
        if (jsonArray == null || jsonArray.length() == 0) {
            result = null;
        } else {
            result = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element goes through TestStatus.fromJson. Whatever it returns, including
                // null, is added as is, so the list length always equals the array length.
                result.add(TestStatus.fromJson(jsonArray.getJSONObject(i)));
            }
        }
        return result;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Both lists are handed to putValue as raw Lists, so whether a null list produces a key is
        // decided by that helper.
        JSONSerializeHelper.putValue(json, PROPERTIES, (List) mProperties);
        JSONSerializeHelper.putValue(json, STATUSES, (List) mStatuses);
        return json;
    }
}
