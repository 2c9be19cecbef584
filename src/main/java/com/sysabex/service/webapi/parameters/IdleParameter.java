/*
 * Builds the idle request at normal priority with an access token and returns the given session
 * key. It is the only request here that passes true as the base flag.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.service.webapi.components.AccessTokenRequestParameter;

public class IdleParameter extends AccessTokenRequestParameter {
    private String mSessionKey;

    public IdleParameter(String accessToken, String sessionKey) {
        super(System.currentTimeMillis(), true, RequestPriority.NORMAL_LEVEL_PRIORITY, ApiMethod.IDLE, accessToken);
        mSessionKey = sessionKey;
    }

    @Override
    public String getSessionKey() {
        return mSessionKey;
    }
}
