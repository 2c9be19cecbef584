/*
 * Holds three URL strings, read from and written to a JSON object under the one-letter keys in the
 * private constants, so fromJson and toJson use the same shape.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Schemas implements Serializable, IJsonSerializable {

    private static final String INSTALL = "i";
    private static final String LOGOUT = "l";
    private static final String OPEN = "o";

    private String mLogoutUrl;
    private String mInstallUrl;
    private String mOpenUrl;

    public Schemas(String logoutUrl, String installUrl, String openUrl) {
        mLogoutUrl = logoutUrl;
        mInstallUrl = installUrl;
        mOpenUrl = openUrl;
    }

    public String getLogoutUrl() {
        return mLogoutUrl;
    }

    public String getInstallUrl() {
        return mInstallUrl;
    }

    public String getOpenUrl() {
        return mOpenUrl;
    }

    /**
     * A null object gives null instead of a Schemas, so holders such as ProfilePayload must allow
     * for a missing value. Each field is read through JSONSerializeHelper.getString.
     */
    public static Schemas fromJson(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }

        String logoutUrl = JSONSerializeHelper.getString(object, LOGOUT);
        String installUrl = JSONSerializeHelper.getString(object, INSTALL);
        String openUrl = JSONSerializeHelper.getString(object, OPEN);

        return new Schemas(logoutUrl, installUrl, openUrl);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();

        // org.json's put with a null value removes the key, so a null URL is left out of the
        // output rather than written.
        object.put(LOGOUT, mLogoutUrl);
        object.put(INSTALL, mInstallUrl);
        object.put(OPEN, mOpenUrl);

        return object;
    }
}
