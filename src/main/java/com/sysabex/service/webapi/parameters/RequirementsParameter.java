/*
 * Builds the access-token request for ApiMethod.REQUIREMENTS. It sends the page and status as
 * integers in the body and turns a successful reply into a RequirementsPayload holding one page of
 * requirements.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.webapi.components.AccessTokenRequestParameter;
import com.sysabex.service.webapi.components.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequirementsParameter extends AccessTokenRequestParameter {

	public int mPage;
	
	public int mStatus;
	
	public RequirementsParameter(final String accessToken, final int page, final int status) {
		super(System.currentTimeMillis(), false, RequestPriority.MIN_LEVEL_PRIORITY, ApiMethod.REQUIREMENTS, accessToken);
		
		mPage = page;
		mStatus = status;
	}
	
	@Override
	public JSONObject serialize() throws JSONException {
		final JSONObject jsonObject = super.serialize();
        try {
        	// A JSONException from either put is printed and swallowed, so the object the base
        	// class filled is still returned, possibly without these keys.
        	jsonObject.put("page", mPage);
        	jsonObject.put("status", mStatus);
        } catch (JSONException jsonException){
        	jsonException.printStackTrace();
        }
        return jsonObject;
	}
	
	@Override
	protected Response parseResponse(final String response) throws Exception {
		// An error reply yields a null payload; otherwise the "payload" object is re-read from the
		// raw string.
		Response resp = super.parseResponse(response);
		
		JSONObject obj = new JSONObject(response);
		
		RequirementsPayload payload = resp.hasError() ? null: 
			new RequirementsPayload(JSONSerializeHelper.getJSONObject(obj,"payload"));
		
		return new Response(resp.getResponseCode(),resp.getErrorMessage(),resp.getTimeStamp(),payload, resp.getUrlScheme());
	}
	
}
