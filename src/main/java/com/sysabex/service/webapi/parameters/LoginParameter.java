/*
 * Builds the sign_in request from a Login model, using the base no-argument constructor and
 * setting the method field directly. The body is the login's JSON, or null when there is no login,
 * and no session key is given.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.models.Login;
import com.sysabex.service.webapi.components.RequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParameter extends RequestParameter {
    private Login mLogin;

    public LoginParameter(Login login) {
        mLogin = login;
        mMethod = ApiMethod.LOGIN;
    }

    @Override
    public String getSessionKey() {
        return null;
    }

    @Override
    protected JSONObject serialize() throws JSONException {
        return mLogin != null ? mLogin.toJson() : null;
    }
}
