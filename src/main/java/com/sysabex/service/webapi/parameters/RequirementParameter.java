/*
 * Builds the access-token request for ApiMethod.REQUIREMENT. It adds the id in mRId to the
 * serialized body under "rid" and turns a successful reply into a RequirementPayload.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.webapi.components.AccessTokenRequestParameter;
import com.sysabex.service.webapi.components.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequirementParameter extends AccessTokenRequestParameter {

	public Long mRId;
	
	public RequirementParameter(final String accessToken, final Long rId) {
		// The request is stamped with the current time and given MIN_LEVEL_PRIORITY, and the false
		// flag is passed on to the base class.
		super(System.currentTimeMillis(), false, RequestPriority.MIN_LEVEL_PRIORITY, ApiMethod.REQUIREMENT, accessToken);
		
		mRId = rId;
	}
	
	@Override
	public JSONObject serialize() throws JSONException {
		JSONObject jsParameter = super.serialize();
        try {
        	jsParameter.put("rid", mRId);
        } catch (JSONException jsonException){
        	jsonException.printStackTrace();
        }
        return jsParameter;
	}
	
	@Override
	protected Response parseResponse(final String response) throws Exception {
		// The base class parses the common fields. The raw string is parsed again here to reach
		// the "payload" object, which is read only when the base response has no error, so an
		// error reply yields a null payload.
		Response resp = super.parseResponse(response);
		
		JSONObject obj = new JSONObject(response);
		
		RequirementPayload payload = resp.hasError() ? null: 
			new RequirementPayload(JSONSerializeHelper.getJSONObject(obj,"payload"));
		
		return new Response(resp.getResponseCode(),resp.getErrorMessage(),resp.getTimeStamp(),payload, resp.getUrlScheme());
	}
	
}
