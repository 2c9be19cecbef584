/*
 * Builds the ApiMethod.UNIDLE request at NORMAL_LEVEL_PRIORITY, adding nothing to the base body;
 * its arguments take the access token first, unlike ResumeParameter.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.service.webapi.components.BaseAuthRequestParameter;

public class UnIdleParameter extends BaseAuthRequestParameter {

    public UnIdleParameter(String accessToken, String sessionKey) {
        super(System.currentTimeMillis(), sessionKey, true, RequestPriority.NORMAL_LEVEL_PRIORITY, ApiMethod.UNIDLE, accessToken);
    }

}
