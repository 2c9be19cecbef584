/*
 * Builds the JSON body of a login request, leaving out any value that is null or empty and always
 * adding "os_type": "android". For example, an empty identity version with a non-empty device
 * token gives only "device_token" and "os_type" besides the user object.
 */
package com.sysabex.common.models;

import android.text.TextUtils;

import com.sysabex.common.utils.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Login implements IJsonSerializable {
    private String email;
    private String password;
    private String identityVersion;
    private String deviceToken;

    public Login(String email, String password, String identityVersion, String deviceToken) {
        this.email = email;
        this.password = password;
        this.identityVersion = identityVersion;
        this.deviceToken = deviceToken;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Email and password are sent only as a pair: if either is null or empty, the whole "user"
        // object is left out.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            JSONObject objectUser = new JSONObject();
            objectUser.put("email", email);
            objectUser.put("password", password);
            jsonObject.put("user", objectUser);
        }

        if (!TextUtils.isEmpty(identityVersion)) {
            jsonObject.put("identity_version", identityVersion);
        }

        if (!TextUtils.isEmpty(deviceToken)) {
            jsonObject.put("device_token", deviceToken);
        }

        jsonObject.put("os_type", "android");

        return jsonObject;
    }
}
