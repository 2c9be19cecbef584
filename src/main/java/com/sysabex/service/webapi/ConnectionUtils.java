/*
 * HTTP method codes for RESTClient.sendRequest, as distinct powers of two.
 */
package com.sysabex.service.webapi;

public final class ConnectionUtils {
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;
    public static final int METHOD_PUT = 4;
}
