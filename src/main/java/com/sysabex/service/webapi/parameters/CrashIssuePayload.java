/*
 * Holds the id, type and attachment file names from a server payload, as read for CachedParameter
 * responses. With a null object all fields keep their defaults and attachments stays null.
 * Otherwise missing keys give id 0, an empty type and an empty list. isIssue is true only for a
 * non-zero id with a non-empty type.
 */
package com.sysabex.service.webapi.parameters;

import android.text.TextUtils;

import com.sysabex.service.webapi.components.IPayload;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashIssuePayload implements IPayload {
    private int id;
    private String type;
    private List<String> attachments;

    public CrashIssuePayload(JSONObject jsObject) {
        if(jsObject != null) {
            this.id = jsObject.optInt("id");
            this.type = jsObject.optString("type");
            JSONArray jsFileNames = jsObject.optJSONArray("file_names");
            this.attachments = new ArrayList<String>();
            if (jsFileNames != null) {
                for (int i = 0; i < jsFileNames.length(); i++) {
                    attachments.add(jsFileNames.optString(i));
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public boolean isIssue() {
        return this.id != 0 && !TextUtils.isEmpty(this.type);
    }
}
