package com.sysabex.common.containers;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Extra key-value data a tested app sends with a crash or an issue.
 */
public class ExtraDataMap implements Serializable {
    private HashMap<String, String> mHashMap = new HashMap<String, String>();

    public HashMap<String, String> getHashMap() {
        return mHashMap;
    }

    public void setHashMap(HashMap<String, String> hashMap) {
        mHashMap = hashMap;
    }

    public void add(String key, String value) {
        mHashMap.put(key, value);
    }
}
