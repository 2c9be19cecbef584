/*
 * Extends the single-requirement request with a status, so the body carries both "rid" from the
 * parent and "status". The ApiMethod comes from the parent constructor, so it stays REQUIREMENT,
 * and a successful reply is read as a RequirementPayload.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.webapi.components.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRequirementStatusParameter extends RequirementParameter {

	public int mStatus;
	
	public SetRequirementStatusParameter(final String accessToken, final Long rId, final int status) {
		super(accessToken, rId);
		
		mStatus = status;
	}

	@Override
	public JSONObject serialize() throws JSONException {
		// super.serialize supplies the token fields and "rid"; this override adds only "status".
		JSONObject jsParameter = super.serialize();
        try {
        	jsParameter.put("status", mStatus);
        } catch (JSONException jsonException){
        	jsonException.printStackTrace();
        }
        return jsParameter;
	}
	
	@Override
	protected Response parseResponse(final String response) throws Exception {
		Response resp = super.parseResponse(response);
		
		JSONObject obj = new JSONObject(response);
		
		RequirementPayload payload = resp.hasError() ? null: 
			new RequirementPayload(JSONSerializeHelper.getJSONObject(obj,"payload"));
		
		return new Response(resp.getResponseCode(),resp.getErrorMessage(),resp.getTimeStamp(),payload, resp.getUrlScheme());
	}
}
