/*
 * Holds the method name that UpdatePushTokenParameter returns for its request path.
 */
package com.sysabex.identity.webapi;

public class ApiMethod {

    public static final String UPDATE_PUSH_TOKEN = "update_push_token";
}
