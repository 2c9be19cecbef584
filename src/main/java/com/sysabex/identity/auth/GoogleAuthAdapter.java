/*
 * AuthSettings.getAdapter creates this for the google provider; it adds no behavior.
 */
package com.sysabex.identity.auth;

public class GoogleAuthAdapter extends AbstractAuthAdapter {

    public GoogleAuthAdapter() {
        super();
    }

}
