/*
 * Serializable holder for a URL, a title and two flags, built either directly or from a JSON
 * object. fromJson reads the "url", "title" and "refresh" keys and uses the three-argument
 * constructor. The start-immediately flag is not read from JSON, so it stays false unless the
 * four-argument constructor or the setter sets it.
 */
package com.sysabex.service.utils;

import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlScheme implements Serializable {

    /**
     * A fixed serial UID keeps already serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -4511824838527574508L;

    private static final String TITLE = "title";

    /**
     * The JSON key for the reload flag is "refresh", not "reload".
     */
    private static final String RELOAD = "refresh";

    private static final String URL = "url";

    private String _url;

    private String _title;

    private boolean _needReload;

    private boolean _startImmediately = false;

    public UrlScheme(String url, String title, boolean needReload) {

        _url = url;

        _title = title;

        _needReload = needReload;
    }

    public UrlScheme(String url, String title, boolean needReload, boolean needStartImmediately) {

        this(url, title, needReload);

        _startImmediately = needStartImmediately;

    }

    public boolean getNeedStartImmediately() {
        return _startImmediately;
    }

    public void setNeedStartImmediately(boolean needStartImmediately) {
        _startImmediately = needStartImmediately;
    }

    public boolean getNeedReload() {
        return _needReload;
    }

    public String getUrl() {
        return _url;
    }

    public String getTitle() {
        return _title;
    }

    public static UrlScheme fromJson(JSONObject json) throws JSONException {

        String url = JSONSerializeHelper.getString(json, URL);

        String title = JSONSerializeHelper.getString(json, TITLE);

        // Only the integer 1 means reload; 0, 2 or any other value gives false.
        boolean needReload = JSONSerializeHelper.getInt(json, RELOAD) == 1 ? true : false;

        return new UrlScheme(url, title, needReload);

    }

}
