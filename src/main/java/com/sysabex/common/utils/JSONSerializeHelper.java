/*
 * Converts between plain Java maps and lists and org.json objects in both directions, and reads
 * typed fields with fixed fallbacks. serialize walks a map, sending nested lists to
 * createJSONArray and nested maps to the JSONObject constructor, and skips null values.
 * createJSONArray picks its strategy from the list's first element and recurses for maps and
 * lists. toMap and toList call each other to turn JSON back into maps and lists, and the getters
 * mostly use opt methods so a missing key gives a default instead of an exception.
 */
package com.sysabex.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONSerializeHelper {
	public static JSONObject serialize(Map<String, Object> data) {
		return createJsonObject(data);
	}

	private static JSONObject createJsonObject(Map<String, Object> data) {
		JSONObject body = new JSONObject();

		if (data != null) {
			for (String key : data.keySet()) {
				Object value = data.get(key);
				// A null entry is dropped, so the key is absent from the output rather than set to
				// JSONObject.NULL.
				if (value != null) {
					if (value instanceof List<?>) {
						JSONArray array = createJSONArray((List<?>) value);
						putValue(body, key, array);
					} else if (value instanceof Map<?, ?>) {
						// A nested map goes straight to the JSONObject constructor, not back
						// through createJsonObject, so lists inside it are not converted by
						// createJSONArray.
						JSONObject obj = new JSONObject((Map) value);
						putValue(body, key, obj);
					} else {
						putValue(body, key, value);
					}
				}
			}
		}

		return body;
	}

	private static JSONArray createJSONArray(List<?> list) {
		JSONArray array;
		if (list != null && !list.isEmpty()) {
			// Only the first element is inspected: the list is assumed to be all maps, all lists
			// or all plain values, and later elements are cast to match the first.
			if (list.get(0) instanceof Map<?, ?>) {
				array = new JSONArray();

				for(Object map : list){
					array.put(createJsonObject((Map) map));
				}

			} else if (list.get(0) instanceof List<?>) {
				array = new JSONArray();

				for(Object lst : list){
					array.put(createJSONArray((List<?>)lst));
				}
			} else {
				array = new JSONArray(list);
			}
		} else {
			// A null or empty list gives an empty array.
			array = new JSONArray();
		}
		return array;
	}

	/**
	 * This private overload takes plain values and catches JSONException, for example for a NaN
	 * double, leaving the key unset.
	 */
	private static void putValue(JSONObject body, String key, Object value) {
		try {
			body.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overload lets JSONException propagate and skips the key when the value is null.
	 */
	public static void putValue(JSONObject body, String key, IJsonSerializable value) throws JSONException {
		if (value != null) {
			body.put(key, value.toJson());
		}
	}

	/**
	 * A null list skips the key, while an empty list writes an empty array.
	 */
	public static void putValue(JSONObject body, String key, List<IJsonSerializable> array) throws JSONException {
		if (array != null) {
			JSONArray jsArray = new JSONArray();
			for (IJsonSerializable jsSerializable : array) {
				jsArray.put(jsSerializable.toJson());
			}
			body.put(key, jsArray);
		}
	}

	public static String getString(JSONObject json, String name)
			throws JSONException {
		// A missing key yields null instead of an empty string.
		return json.optString(name, null);
	}

	public static Long getLong(JSONObject json, String name) throws JSONException {
		// A missing or non-numeric value gives 0, so the boxed result is never null.
		return json.optLong(name);
	}

    public static JSONObject getJSONObject(JSONObject json, String name) throws JSONException {
        // An absent key or a JSON null returns null.
        if (!json.has(name) || json.isNull(name)) {
            return null;
        }

        JSONObject jsonObject = json.getJSONObject(name);
        // An empty object also returns null, and a value that is not an object makes getJSONObject
        // throw JSONException.
        if (jsonObject.length() > 0)
            return jsonObject;

        return null;
    }

	public static Integer getInt(JSONObject json, String name) throws JSONException {
		return json.optInt(name);
	}

	public static boolean getBooleanFromInt(JSONObject json, String name) throws JSONException {

		Integer value = getInt(json, name);
		// Any non-zero number is true, for example 2 gives true, while a missing key reads as 0
		// and gives false.
		return (value != null && value != 0);
	}

	public static JSONArray getJSONArray(JSONObject json, String name) throws JSONException {
		// Returns null when the key is missing or holds something other than an array.
		return json.optJSONArray(name);
	}

	public static Boolean getBoolean(JSONObject json, String name) throws JSONException {
		// A missing or non-boolean value gives false.
		return json.optBoolean(name);
	}

	public static Map toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keysItr = object.keys();
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			// JSONObject.NULL values are not arrays or objects, so they are stored in the map
			// unchanged.
			Object o = object.get(key);
			if (o instanceof JSONArray) {
				o = toList((JSONArray) o);
			} else if (o instanceof JSONObject) {
				o = toMap((JSONObject) o);
			}

			map.put(key, o);
		}
		return map;
	}

	public static List toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			// Recurses through toMap and toList, so nested arrays and objects come back as lists
			// and maps at every depth.
			Object o = array.get(i);
			if (o instanceof JSONArray) {
				o = toList((JSONArray) o);
			} else if (o instanceof JSONObject) {
				o = toMap((JSONObject) o);
			}
			list.add(o);
		}
		return list;
	}
}
