/*
 * Base class for web API requests. A subclass names its method, builds a JSON body through
 * serialize, and says whether the request may be held pending. WebClient first asks getQueryString
 * for the relative path and getData for the body string, then passes the server's reply to
 * getResponse. getResponse parses that reply into a Response through parseResponse, which
 * subclasses can override.
 */
package com.sysabex.identity.webapi;

import android.text.TextUtils;

import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

public abstract class RequestParameter implements Serializable {

    protected static final String API_VERSION = "1_0";
    protected static final String API = "api/" + API_VERSION + "/";
    /**
     * Format for one cache-key fragment: name "id" with value 5 gives "id" : 5, followed by a
     * comma and a space.
     */
    protected static final String CACHE_PARAMETER = "\"%s\" : %s, ";
    /**
     * Selects the lib path form in getQueryString; nothing shown here sets it to true.
     */
    protected boolean mIsLibRequest = false;

    public abstract boolean canBePending();

    public abstract String getMethod();

    protected abstract JSONObject serialize();

    /**
     * The default key is empty; subclasses can build a key with addCacheParameter.
     */
    public String getCacheKey() {
        return "";
    }

    protected void addCacheParameter(StringBuilder builder, String name, Object value) {
        try {
            builder.append(String.format(CACHE_PARAMETER, name, value != null ? value.toString() : ""));

        } catch (Exception e) {
            // If formatting fails, the error is printed and the builder keeps what it already had.
            e.printStackTrace();
        }
    }

    /**
     * The reply must be a JSON object; a malformed string makes the JSONObject constructor throw,
     * and the exception reaches the caller. The base class never sets a payload.
     */
    protected Response parseResponse(String data) throws Exception {

        // set response code
        JSONObject jsData = new JSONObject(data);
        int responseCode = JSONSerializeHelper.getInt(jsData, "response_code");
        String errorMessage = JSONSerializeHelper.getString(jsData, "error");
        long ts = JSONSerializeHelper.getLong(jsData, "ts");

        JSONObject jsUrlScheme = JSONSerializeHelper.getJSONObject(jsData, "url_scheme");
        // url_scheme is optional; when it is absent, the response's scheme is null.
        UrlScheme urlScheme = jsUrlScheme != null ? UrlScheme.fromJson(jsUrlScheme) : null;

        return new Response(responseCode, errorMessage, ts, null, urlScheme);
    }

    public String getData() {
        JSONObject jsData = serialize();
        return jsData.toString();
    }

    public Response getResponse(String data) throws Exception {
        return parseResponse(data);
    }

    public String getQueryString() {

        String queryString = "";

        // Lib requests give api/1_0/lib/<method>, or an empty path when the method is empty; other
        // requests give api/1_0/<method>, e.g. api/1_0/update_push_token.
        if (mIsLibRequest) {
            String method = this.getMethod();

            if (!TextUtils.isEmpty(method)) {
                queryString = String.format("api/%s/lib/", RequestParameter.API_VERSION) + method;
            }
        } else {
            queryString = RequestParameter.API + this.getMethod();
        }

        return queryString;
    }
    
    protected String getLocalName() {
        // Returns the default locale's country code, e.g. US, not a language or display name.
        return Locale.getDefault().getCountry();
    }
}
