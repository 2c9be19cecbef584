/*
 * Empty base type returned by AuthSettings.getAdapter, with no state or behavior.
 */
package com.sysabex.identity.auth;

public class AbstractAuthAdapter {

    public AbstractAuthAdapter() {}

}
