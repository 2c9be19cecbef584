/*
 * Rebuilds a request from a stored method name and JSON body so it can be sent again. The
 * constructor restores the action id and, for issue bodies with a "files" list, adds an
 * "attachments" array built from those files. getData then returns the stored body text, and a
 * successful response payload is read as a CrashIssuePayload.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.models.AttachmentPair;
import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.webapi.components.RequestParameter;
import com.sysabex.service.webapi.components.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CachedParameter extends RequestParameter {
    private String mRequestBody;
    private String mMethod;

    /**
     * failedTransferCount goes to the base class; when the body cannot be parsed, the error is
     * logged and the body is kept unchanged.
     */
    public CachedParameter(String method, String body, int failedTransferCount) {
        super(failedTransferCount);
        mRequestBody = body;
        mMethod = method;
        try {
            JSONObject jsBody = new JSONObject(mRequestBody);
            // Copies the stored "aid" into the inherited action id field.
            if (jsBody.has("aid")) {
                mActionId = jsBody.getLong("aid");
            }

            if (jsBody.has("issue") && jsBody.optJSONObject("issue").has("files")) {
                JSONArray jsImages = jsBody.optJSONObject("issue").getJSONArray("files");
                JSONArray jsAttachments = new JSONArray();
                List<String> images = new ArrayList<String>();
                for (int i = 0; i < jsImages.length(); i++) {
                    images.add(jsImages.optString(i));
                }
                // Each pair becomes an object with its content under "file" and its name under
                // "name"; the original "files" list stays in the body.
                List<AttachmentPair> attachments = AttachmentHelper.getInstance().getAttachmentPairs(images);
                for(int i = 0; i < attachments.size(); i++) {
                    JSONObject attObject = new JSONObject();
                    attObject.put("file", attachments.get(i).getContent());
                    attObject.put("name", attachments.get(i).getName());
                    jsAttachments.put(attObject);
                }
                jsBody.optJSONObject("issue").put("attachments", jsAttachments);
                // The body is re-serialized only when attachments were added; otherwise the
                // original text is kept.
                mRequestBody = jsBody.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    /**
     * Parses the body on every call and returns null when the body is not valid JSON or has no
     * "access_token" string.
     */
    @Override
    public String getSessionKey() {
        String sessionKey = null;
        try {
            sessionKey = new JSONObject(mRequestBody).getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessionKey;
    }

    /**
     * Returns null because the text sent for this request is the stored string returned by
     * getData.
     */
    @Override
    protected JSONObject serialize() {
        return null;
    }

    @Override
    public String getData() {
        return mRequestBody;
    }

    @Override
    protected Response parseResponse(String value) throws Exception {
        Response response = super.parseResponse(value);
        JSONObject jsObject = new JSONObject(value);
        // The payload is null on an error response.
        response.setPayload(response.hasError() ? null : new CrashIssuePayload(JSONSerializeHelper.getJSONObject(jsObject, "payload")));
        return response;
    }
}
