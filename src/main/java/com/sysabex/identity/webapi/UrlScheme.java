/*
 * Serializable description of a url to show, its title, a reload flag and a start-immediately
 * flag. fromJson reads one from the url_scheme object of a server reply, and Response.getResponse
 * builds one with only reload set.
 */
package com.sysabex.identity.webapi;

import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlScheme implements Serializable {

    /**
     * A fixed id keeps serialized instances readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -4511824838527574508L;
    private static final String URL = "url";
    private static final String TITLE = "title";

    /**
     * The JSON key for the reload flag is refresh.
     */
    private static final String RELOAD = "refresh";

    private String _url;
    private String _title;
    private boolean _needReload;
    /**
     * Starts false; the four-argument constructor and setNeedStartImmediately set it.
     */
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

    /**
     * Reads url, title and refresh. Only a refresh value of exactly 1 means reload: 1 gives true,
     * while 0 or 2 gives false. The start-immediately flag is not read, so it stays false.
     */
    public static UrlScheme fromJson(JSONObject jsUrlScheme) throws JSONException {
        String url = JSONSerializeHelper.getString(jsUrlScheme, URL);
        String title = JSONSerializeHelper.getString(jsUrlScheme, TITLE);
        Integer needReloadValue = JSONSerializeHelper.getInt(jsUrlScheme, RELOAD);
        boolean needReload = (needReloadValue == 1);
        return new UrlScheme(url, title, needReload);
    }

}
