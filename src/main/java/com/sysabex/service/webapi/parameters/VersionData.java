/*
 * Builds the ApiMethod.HUB_VERSION request without an access token or session key. It sends the
 * given version string and reads the reply as a VersionPayload.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.webapi.components.RequestParameter;
import com.sysabex.service.webapi.components.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VersionData extends RequestParameter {

	private String mVersion;

	public VersionData(final String version) {
		super(System.currentTimeMillis(), false, RequestPriority.MIN_LEVEL_PRIORITY, ApiMethod.HUB_VERSION);
		
		mVersion = version;
	}
	
	@Override
	public String getSessionKey() {
		return null;
	}

	@Override
	protected JSONObject serialize() {
		// With no version there is no body at all: this returns null rather than an empty object.
		if (mVersion == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("version", mVersion);
		return JSONSerializeHelper.serialize(map);
	}

	@Override
	protected Response parseResponse(final String response) throws Exception {
		// The base parser is not used here. The reply is given a success code directly, and the
		// whole reply object, not a nested "payload", goes to VersionPayload.
		final Response resp = Response.getResponse(Response.RESPONSE_SUCCESS, "");
		final JSONObject obj = new JSONObject(response);
		resp.setPayload(resp.hasError() ? null : new VersionPayload(obj));

		return resp;
	}
}
