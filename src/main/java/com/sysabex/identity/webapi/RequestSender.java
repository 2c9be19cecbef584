package com.sysabex.identity.webapi;

import com.sysabex.service.webapi.ServerConnector;

/**
 * Sends the hub's own requests through the service's connector.
 */
public final class RequestSender {

    /**
     * @param tag not used
     */
    public static String makeRequest(String url, String body, int method, Object tag) throws Exception {
        return ServerConnector.makeRequest(url, body, method);
    }

    private RequestSender() {
    }
}
