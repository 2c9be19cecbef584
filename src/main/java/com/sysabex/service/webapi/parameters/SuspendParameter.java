/*
 * Builds the ApiMethod.SUSPEND request, which carries only the access token and base fields, at
 * TOP_LEVEL_PRIORITY with the true flag.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.service.webapi.components.AccessTokenRequestParameter;

public class SuspendParameter extends AccessTokenRequestParameter {


    public SuspendParameter(String accessToken) {
        super(System.currentTimeMillis(), true, RequestPriority.TOP_LEVEL_PRIORITY, ApiMethod.SUSPEND, accessToken);
    }

}
