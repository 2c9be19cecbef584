/*
 * Holds one page of requirements as a page size and a list of Test objects. These are either
 * parsed from a response's payload object or supplied directly by the second constructor.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.utils.JSONSerializeHelper;
import com.sysabex.service.model.Test;
import com.sysabex.service.webapi.components.IPayload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequirementsPayload implements IPayload, Serializable{

	private int _pageSize;
	private List<Test> _requirements;

	public RequirementsPayload(JSONObject payload) throws Exception{
		_pageSize = JSONSerializeHelper.getInt(payload,"page_size");
		_requirements = parseRequirementArray(JSONSerializeHelper.getJSONArray(payload,"requirements"));
	}
	
	public RequirementsPayload(int pageSize, List<Test> requirements) {
		_pageSize = pageSize;
		_requirements = requirements;
	}
	
	public int getPageSize() {
		return _pageSize;
	}

	public List<Test> getRequirements() {
		return _requirements;
	}

	/**
	 * Converts each array element with Test.fromJson, keeping array order. A null or empty array
	 * gives an empty list rather than null, so callers can iterate without a check. An element
	 * that is not a JSON object reaches Test.fromJson as null through optJSONObject.
	 */
	private List<Test> parseRequirementArray(JSONArray array) throws Exception{
		
		List<Test> requirements = new ArrayList<>();
		
		if (array != null){		
			if (array.length() != 0){	
				for(int i=0; i < array.length(); ++i){					
					Test requirement = Test.fromJson(array.optJSONObject(i));
					requirements.add(requirement);					
				}
			}		
		}
		
		return requirements;		
	}
	
}
