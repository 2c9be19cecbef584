package com.sysabex.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonSerializable {
    JSONObject toJson() throws JSONException;
}
